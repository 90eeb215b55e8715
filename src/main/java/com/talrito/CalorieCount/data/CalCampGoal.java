/*
 * Serializable goal record holding text, a task value, a completed flag that stays null until set,
 * and two day counts.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;

public class CalCampGoal implements Serializable {
	private static final long serialVersionUID = 7320537420277138406L;
	
	public String text;
	public String taskValue;
	public Boolean completed;
	public int dayCount;
	public int dayCompletedCount;
}
