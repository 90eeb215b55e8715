/*
 * Maps achievement ids to badge images and builds the badge grid in which earned badges show in
 * color and the rest stay grayed. Three static arrays run in parallel: index N of the gray array,
 * the color array and the name array all describe the same badge. The server-side achievement ids
 * are sparse (there are no cases for 6, 8 or 9), while grid positions run densely from 0 to 17.
 * The private position switch bridges the two. getAchievmentsArray uses it to swap gray entries
 * for color ones.
 */
package com.talrito.CalorieCount.v2.Controllers;

import com.talrito.CalorieCount.R;

public class AchievementController {
    /**
     * Default state of the grid, one grayed image per position 0 to 17. Positions 1 and 7 share
     * the trophy image. getAchievmentsArray copies this array and never writes to it directly.
     */
    private static int[] grayBadges = new int[]{
            R.drawable.badge_star_one_grayed_hires,
            R.drawable.badge_trophy_one_grayed_hires,
            R.drawable.badge_star_a_grayed_hires,
            R.drawable.badge_bubble_question_grayed_hires,
            R.drawable.badge_bubble_five_grayed_hires,
            R.drawable.badge_weight_grayed_hires,
            R.drawable.badge_glass_grayed_hires,
            R.drawable.badge_trophy_one_grayed_hires,
            R.drawable.badge_salt_grayed_hires,
            R.drawable.badge_apple_grayed_hires,
            R.drawable.badge_graduate_grayed_hires,
            R.drawable.badge_fish_grayed_hires,
            R.drawable.badge_camera_grayed_hires,
            R.drawable.badge_iron_grayed_hires,
            R.drawable.badge_sneaker_grayed_hires,
            R.drawable.badge_butterfly_grayed_hires,
            R.drawable.badge_flag_grayed_hires,
            R.drawable.badge_30day_grayed_hires
    };

    /**
     * Color counterparts of grayBadges at the same indexes, copied into the grid slot of each
     * earned achievement.
     */
    public static int[] colorBadges = new int[] {
            R.drawable.badge_star_one_hires,
            R.drawable.badge_trophy_one_hires,
            R.drawable.badge_star_a_hires,
            R.drawable.badge_bubble_question_hires,
            R.drawable.badge_bubble_five_hires,
            R.drawable.badge_weight_hires,
            R.drawable.badge_glass_hires,
            R.drawable.badge_trophy_one_hires,
            R.drawable.badge_salt_hires,
            R.drawable.badge_apple_hires,
            R.drawable.badge_graduate_hires,
            R.drawable.badge_fish_hires,
            R.drawable.badge_camera_hires,
            R.drawable.badge_iron_hires,
            R.drawable.badge_sneaker_hires,
            R.drawable.badge_butterfly_hires,
            R.drawable.badge_flag_hires,
            R.drawable.badge_30day_hires
    };

    /**
     * Human-readable requirement for each grid position, in the same index order as the two image
     * arrays; for example, index 12 is the profile picture badge and index 13 the Iron goal badge.
     */
    public static String[] badgeNames = new String[] {
            "Complete your first day",
            "Complete your first week",
            "Have a perfect day (10/14 greens for analysis)",
            "Post a comment when completing your day",
            "Post 5 comments on Calorie Camp reports",
            "Exercise 3 hours or more during one week",
            "Drink 8 cups of water 10 days in a row",
            "Have a perfect week (10/14 greens for 7 days straight)",
            "Stay below your sodium limit 10 out of 14 days",
            "Consume 30 servings of fruit over 30 days",
            "Attain a B+ or higher 20 out of 30 days",
            "Try 3 different kinds of fish",
            "Upload a profile picture",
            "Complete the Iron nutrient specific goal",
            "Run 30 miles within a month",
            "Give 30 likes and 20 comments",
            "Meet your weight target",
            "Log food for 30 days"
    };

    /**
     * Returns the non-hires drawable for an achievement id. Any id without a case, such as 6, 8, 9
     * or 0, keeps the initial value and so gets the same star image as id 1.
     */
    public static int getAchivementResourcesByAchivementId(int achivementId){
        int id = R.drawable.badge_star_one;
        switch (achivementId) {
            // First Day
            case 1:
                id = R.drawable.badge_star_one;
                break;
            // First Week
            case 2:
                id = R.drawable.badge_trophy_one;
                break;
            // Perfect Day
            case 3:
                id = R.drawable.badge_star_a;
                break;
            // One comment
            case 4:
                id = R.drawable.badge_bubble_question;
                break;
            // Five comments
            case 5:
                id = R.drawable.badge_bubble_five;
                break;
            // Three hour exercise
            case 7:
                id = R.drawable.badge_weight;
                break;
            // 8 glasses of water
            case 10:
                id = R.drawable.badge_glass;
                break;
            // perfect week
            case 11:
                id = R.drawable.badge_trophy_one;
                break;
            // salt
            case 12:
                id = R.drawable.badge_salt;
                break;
            case 13:
                id = R.drawable.badge_apple;
                break;
            case 14:
                id = R.drawable.badge_graduate;
                break;
            case 15:
                id = R.drawable.badge_fish;
                break;
            case 16:
                id = R.drawable.badge_iron;
                break;
            case 17:
                id = R.drawable.badge_camera;
                break;
            case 18:
                id = R.drawable.badge_sneaker;
                break;
            case 19:
                id = R.drawable.badge_butterfly;
                break;
            case 20:
                id = R.drawable.badge_flag;
                break;
            case 21:
                id = R.drawable.badge_30day;
                break;

        }
        return id;
    }

    /**
     * Translates a sparse achievement id into its dense grid index, returning -1 for any id
     * without a case so callers can skip it. Ids 16 and 17 map to 13 and 12 respectively, matching
     * the array order where camera sits at 12 and iron at 13.
     */
    private static int getAchivementPositionByAchivementId(int achivementId){
        int position = -1;
        switch (achivementId) {
            // First Day
            case 1:
                position = 0;
                break;
            // First Week
            case 2:
                position = 1;
                break;
            // Perfect Day
            case 3:
                position = 2;
                break;
            // One comment
            case 4:
                position = 3;
                break;
            // Five comments
            case 5:
                position = 4;
                break;
            // Three hour exercise
            case 7:
                position = 5;
                break;
            // 8 glasses of water
            case 10:
                position = 6;
                break;
            // perfect week
            case 11:
                position = 7;
                break;
            // salt
            case 12:
                position = 8;
                break;
            case 13:
                position = 9;
                break;
            case 14:
                position = 10;
                break;
            case 15:
                position = 11;
                break;
            case 16:
                position = 13;
                break;
            case 17:
                position = 12;
                break;
            case 18:
                position = 14;
                break;
            case 19:
                position = 15;
                break;
            case 20:
                position = 16;
                break;
            case 21:
                position = 17;
                break;

        }
        return position;
    }

    /**
     * Builds the displayed grid from the list of earned ids. A null list throws
     * NullPointerException on the length read, and an empty list yields an all-gray grid. For
     * example, input {1, 16} gives colorBadges[0] at position 0, colorBadges[13] at position 13,
     * and gray images everywhere else.
     */
    public static int[] getAchievmentsArray(int[] achievments){
        // clone() gives a fresh int copy, so coloring slots never alters the shared static gray
        // array seen by later calls.
        int[] ret = grayBadges.clone();
        for(int i = 0; i<achievments.length; i++){
             int position = getAchivementPositionByAchivementId(achievments[i]);
             // Unknown ids (-1) are ignored. A repeated id just writes the same color image to the
             // same slot again.
             if (position >= 0) {
                 ret[position] = colorBadges[position];
             }
        }
         return ret;
    }

}
