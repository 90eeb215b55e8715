/*
 * Formats and converts numbers for display: lists of numbers as strings, whole-plus-fraction
 * portions, and rounding to one or zero decimals. getFraction maps a value's decimal part to an
 * index into fractions, and getFractionNumber maps that index back to its exact value, so all
 * three must keep the same order.
 */
package com.talrito.CalorieCount.v2.Utilities;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class NumberUtility {
    /**
     * Uses the default locale's symbols, unlike roundOneDecimals.
     */
    public static DecimalFormat DisplayDecimalFormat = new DecimalFormat("#.#");
    public static String[] fractions = {"", "1/8", "1/4", "1/3", "3/8", "1/2", "5/8", "2/3", "3/4", "7/8"};
    public static DecimalFormat AnalysisDisplayDecimalFormat = new DecimalFormat("#");
    public static int[] PIE_CHART_COLOR_ARRAY = new int[] {
            Color.parseColor("#78C042"),
            Color.parseColor("#27BCEA"),
            Color.parseColor("#FEAA02"),
            Color.parseColor("#079EDB"),
            Color.parseColor("#F3F9EF")
    };

    /**
     * Both ends are inclusive, so (1, 3) gives "1", "2", "3"; a start greater than finish gives an
     * empty list.
     */
    public static ArrayList<String> getStringArrayOfNumbers(int start, int finish) {
        ArrayList<String> retval = new ArrayList<String>();
        for (int i = start; i <= finish; i++) {
            retval.add(Integer.toString(i));
        }

        return retval;
    }

    /**
     * Truncates the decimal part to whole hundredths and picks the range whose upper bound reaches
     * it. For 2.3 the part is 0.2999…, which is 29 hundredths, within 26 to 33, giving 3, which is
     * "1/3". Whole numbers and parts above 87 hundredths give 0, and floor keeps a negative
     * input's part within [0, 1).
     */
    public static int getFraction(double wholenumber) {
        int ret;
        double num = wholenumber - Math.floor(wholenumber);
        int decimals = Double.valueOf(100 * num).intValue();

        if (decimals == 0)
            ret = 0;
        else if (decimals > 0 && decimals <= 12)
            ret = 1;
        else if (decimals > 12 && decimals <= 25)
            ret = 2;
        else if (decimals > 25 && decimals <= 33)
            ret = 3;
        else if (decimals > 33 && decimals <= 37)
            ret = 4;
        else if (decimals > 37 && decimals <= 50)
            ret = 5;
        else if (decimals > 50 && decimals <= 62)
            ret = 6;
        else if (decimals > 62 && decimals <= 66)
            ret = 7;
        else if (decimals > 66 && decimals <= 75)
            ret = 8;
        else if (decimals > 75 && decimals <= 87)
            ret = 9;
        else
            ret = 0;

        return ret;
    }

    /**
     * Maps an index from getFraction back to its exact value; any index outside 0 to 9 yields 1.0.
     */
    public static double getFractionNumber(int fractionposition) {
        double ret;

        switch (fractionposition) {
            case 0:
                ret = 0.0;
                break;
            case 1:
                ret = 0.125;
                break;
            case 2:
                ret = 0.250;
                break;
            case 3:
                ret = 1.0 / 3.0;
                break;
            case 4:
                ret = 0.375;
                break;
            case 5:
                ret = 0.5;
                break;
            case 6:
                ret = 0.625;
                break;
            case 7:
                ret = 2.0 / 3.0;
                break;
            case 8:
                ret = 0.75;
                break;
            case 9:
                ret = 0.875;
                break;
            default:
                ret = 1.0;
        }

        return ret;
    }

    /**
     * Formats to at most one decimal with DecimalFormat's default half-even rounding and parses
     * the result back, so 2.25 gives 2.2; output that will not parse returns 0.0.
     */
    public static double roundOneDecimals(double d) {
        double ret = 0.0;

        try {
            // fixed symbols so the output always parses back with a '.' separator
            DecimalFormat twoDForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            ret = Double.valueOf(twoDForm.format(d));
        }
        catch (java.lang.NumberFormatException e) {}

        return ret;
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3.0 and -2.5 gives -2.0.
     */
    public static double roundZeroDecimals(double d)
    {
        return Math.round(d);
    }
}
