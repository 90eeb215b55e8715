/*
 * Holds one tagged object with its serving, activity and tag values, all set field by field; only
 * the id, name and activity met have getters. It is not Serializable, so TattooDB.put logs and
 * skips it.
 */
package com.talrito.CalorieCount.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * A food or activity the user tagged (e.g. as a favourite).
 */
public class ObjectData
{
	private String objectType;
	public void setObjectType(String objectType) { this.objectType = objectType; }

	private String objectId;
	public String getObjectId() { return this.objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }

	private String objectName;
	public String getObjectName() { return this.objectName; }
	public void setObjectName(String objectName) { this.objectName = objectName; }

	private String notes;
	public void setNotes(String notes) { this.notes = notes; }

	private String servingDesc;
	public void setServingDesc(String servingDesc) { this.servingDesc = servingDesc; }

	private int servingGrams;
	public void setServingGrams(int servingGrams) { this.servingGrams = servingGrams; }

	private int activityMins;
	public void setActivityMins(int activityMins) { this.activityMins = activityMins; }

	/**
	 * An int, so a fractional met is lost here, unlike the double in ActivityData.
	 */
	private int activityMet;
	public int getActivityMet() { return this.activityMet; }
	public void setActivityMet(int activityMet) { this.activityMet = activityMet; }

	private Date dateAdded;
	public void setDateAdded(Date dateAdded) { this.dateAdded = dateAdded; }

	/**
	 * setTags keeps the list it is given, so later changes by the caller show through.
	 */
	private ArrayList<String> tags;
	public void setTags(ArrayList<String> tags) { this.tags = tags; }
}
