/*
 * Holds only an array of comments, each a CalCampPostBase, which stays null until assigned.
 */
package com.talrito.CalorieCount.data;

public class CalCampReportSocialDetail {

	public CalCampPostBase[] comments;
	
}
