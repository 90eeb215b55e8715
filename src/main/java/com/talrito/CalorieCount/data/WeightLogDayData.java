package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of the weight log; Serializable, as the log cache stores its days in TattooDB.
 */
public class WeightLogDayData implements Serializable
{
	private static final long serialVersionUID = 6613780542278465118L;

	private Date date;
	public Date getDate() { return this.date; }
	public void setDate(Date date) { this.date = date; }

	private double weight;
	public double getWeight() { return this.weight; }
	public void setWeight(double weight) { this.weight = weight; }

	private double trend;
	public void setTrend(double trend) { this.trend = trend; }

	private String comments;
	public void setComments(String comments) { this.comments = comments; }
}
