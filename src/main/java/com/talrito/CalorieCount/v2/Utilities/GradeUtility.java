/*
 * Colors a grade label's background by the first letter group it finds, checking A or B, then C or
 * D, then F, so "AF" gets the A/B color; matching is case-sensitive and s must not be null.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.widget.TextView;

import com.talrito.CalorieCount.R;

public class GradeUtility {

    public static void bindGradeColor(String s, TextView txtGrade) {
        if (s.contains("A") || s.contains("B"))
            txtGrade.setBackgroundResource(R.color.grade_ab);
        else if (s.contains("C") || s.contains("D"))
            txtGrade.setBackgroundResource(R.color.grade_cd);
        else if (s.contains("F"))
            txtGrade.setBackgroundResource(R.color.grade_f);
        else if (!StringUtil.isEmptyOrNull(s))
            txtGrade.setBackgroundResource(R.color.cc_lessimportant);
    }
}
