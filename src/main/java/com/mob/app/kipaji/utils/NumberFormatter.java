package com.mob.app.kipaji.utils;

import java.text.DecimalFormat;

public class NumberFormatter {

    public NumberFormatter(){}

    /**
     * This method will help to place the comma separators for numbers
     * @param number, the number that need to get the separators.
     * @return the formatted number with separators (e.g. 300,000)
     */
    public String addCommas(int number){
        // Groups digits by three, e.g. 300000 gives "300,000" and 1234567 gives "1,234,567".
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        return formatter.format(number);
    }

    public String addCommas(double number){
        // Keeps at most one decimal with DecimalFormat's default rounding, e.g. 1234.56 gives
        // "1,234.6" and 1234.0 gives "1,234".
        DecimalFormat formatter = new DecimalFormat("#,###.#");

        return formatter.format(number);
    }

    /**
     * This method will help to format number.
     * @param returnValue, the number detail that needs to be formatted
     * @return the non-formatted number (e.g from 300,000 to 300000)
     */
    public String removeCommas(String returnValue){
        // Only ',' is stripped. Separators from a locale that uses another symbol stay in. A null
        // argument throws.
        returnValue = returnValue.replace(",", "");

        return returnValue;
    }
}
