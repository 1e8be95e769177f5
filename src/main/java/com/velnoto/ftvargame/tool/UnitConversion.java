/*
 * Shows scores below one million as plain digits and larger ones in millions with at most one
 * decimal, so 1000000 becomes "1M".
 */
package com.velnoto.ftvargame.tool;

import java.text.DecimalFormat;

/**
 * 數字轉成顯示文字
 */
public class UnitConversion {

    /**
     * 2018 → "2018"，2500000 → "2.5M"
     */
    public static String to_M(int number) {
        if (number < 1000000) {
            return String.valueOf(number);
        }
        return new DecimalFormat("0.#").format(number / 1000000.0) + "M";
    }
}
