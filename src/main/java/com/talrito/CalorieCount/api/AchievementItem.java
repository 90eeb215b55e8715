/*
 * Serializable holder for one achievement badge: its id, description and four image URLs, from
 * which getImageUrl picks one by badge type.
 */
package com.talrito.CalorieCount.api;

import java.io.Serializable;

public class AchievementItem implements Serializable {

    private static final long serialVersionUID = 2743960700729045012L;

    public int Id;
    public String Image;
    public String ImageGray;
    public String ImageHD;
    public String ImageHDGray;
    public String Description;
    
	/**
	 * Starts from Image, so a null badge type returns the regular image URL.
	 */
	public String getImageUrl(BadgeType badgeType) {
		String url = Image;
		if (badgeType == BadgeType.Regular) {
			url = Image;
		}
		else if (badgeType == BadgeType.RegularGray) {
			url = ImageGray;
		}
		else if (badgeType == BadgeType.HD) {
			url = ImageHD;
		}
		else if (badgeType == BadgeType.HDGray) {
			url = ImageHDGray;
		}
		return url;
	}
	
	
	public enum BadgeType {
    	Regular,
    	RegularGray,
    	HD,
    	HDGray
    }
}
