/*
 * Serializable base for posted items, holding the author's id, name and avatar URL, the post time
 * and the text; CalCampReportItem extends it.
 */
package com.talrito.CalorieCount.data;

import java.io.Serializable;
import java.util.Date;

public class CalCampPostBase implements Serializable {
	private static final long serialVersionUID = -1336257282728314355L;
	
	public String avatarUrl;
	public String memberId;
	public String memberName;
	public Date postedTime;
	public String text;
}
