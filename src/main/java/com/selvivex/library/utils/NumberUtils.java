package com.selvivex.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money and number texts.
 */
public class NumberUtils {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /** The value with the given number of decimals, rounded half up: (3.456, 2) -> "3.46". */
    public static String formatDecimal(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** As above for a number in a text; an empty or unreadable text counts as 0. */
    public static String formatDecimal(String value, int scale) {
        double number;
        try {
            number = value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        return formatDecimal(number, scale);
    }

    /** 0 (Sunday) to 6 (Saturday) as the Chinese weekday character. */
    public static String weekTOChinese(int week) {
        return WEEK[((week % 7) + 7) % 7];
    }

    /** 13812345678 -> 138****5678. */
    public static String phoneDesensitization(String phone) {
        return StringUtil.formatMobileNumber(phone);
    }
}
