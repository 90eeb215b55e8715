/*
 * Public-field row of activity text, calories and time, which can be flagged as a header or a
 * footer.
 */
package com.talrito.CalorieCount.data;

public class CalCampActivityItem {
	public String text;
	public int calories;
	public String time;

	public Boolean isHeader = false;
	public Boolean isFooter = false;
}
