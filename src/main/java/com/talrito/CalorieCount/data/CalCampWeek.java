/*
 * Holds one week of data: an id, a number and description, day reports, goals, achievements,
 * member details, and links to other weeks.
 */
package com.talrito.CalorieCount.data;

public class CalCampWeek {
	public String id;
	public int number;
	public String description;
	/**
	 * Copies each other week's description into an array of the same length, keeping their order;
	 * otherWeeks must be non-null, or this throws a NullPointerException.
	 */
	public String[] getWeekDescriptions() {
		String[] d = new String[otherWeeks.length];
		for (int i = 0; i < otherWeeks.length; i++) {
			d[i] = otherWeeks[i].description;
		}
		return d;
	}
	public CalCampWeek[] otherWeeks;
	public CalCampReportItem[] days;
	public CalCampGoal[] goals;
	public int achievementCount;
	public int[] achievements;
	public int followerCount;
	public String memberid;
	public int availablePointCount;
	public String avatarUrl;
	public String memberName;
	public int weekNumber;
}
