package com.selvivex.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration texts. Durations are in seconds.
 */
public class TimeUtils {

    /** 3725 -> "01:02:05"; hours go past 24. */
    public static String formatMsToTime(long seconds) {
        // Negative input clamps to zero, giving "00:00:00"; 90000 gives "25:00:00".
        long s = Math.max(seconds, 0);
        // Locale.CHINA keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    /** 125 -> "02:05" (minutes and seconds), for short countdowns. */
    public static String formatMsToHM(long seconds) {
        // Minutes are not capped at 59: 3725 gives "62:05".
        long s = Math.max(seconds, 0);
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }

    /** 3725 -> "1小时2分5秒"; leading zero units are left out. */
    public static String formatMsToHMS(long seconds) {
        long s = Math.max(seconds, 0);
        long hours = s / 3600;
        long minutes = s % 3600 / 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        // Minutes show whenever hours do: 3605 gives "1小时0分5秒", and 0 gives "0秒".
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append("分");
        }
        return text.append(s % 60).append("秒").toString();
    }

    /** 3725 -> "1小时2分". */
    public static String formatHMToTime(long seconds) {
        long s = Math.max(seconds, 0);
        // Seconds are dropped, not rounded: 59 gives "0小时0分".
        return s / 3600 + "小时" + s % 3600 / 60 + "分";
    }

    /** A time in milliseconds, given as text, in the pattern; an unreadable text gives "". */
    public static String formatMils(String millis, String pattern) {
        // Null text, a non-number or a bad pattern all end in a RuntimeException and give "".
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A month's first day in milliseconds -> "2026年12月". */
    public static String millToDate(long millis) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(millis));
    }

    /** "2026-1-5" -> "2026-01-05"; an unreadable text is returned as it is. */
    public static String formatYmd(String date) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        // Strict parsing: "2026-2-30" fails and comes back unchanged; a null date comes back null.
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** How long ago a time in milliseconds was: 刚刚, x分钟前, x小时前, x天前, or the date. */
    public static String CalculateTime(long millis) {
        // A time in the future makes this negative and gives "刚刚".
        long ago = (System.currentTimeMillis() - millis) / 1000;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        } else if (ago < 86400 * 30) {
            return ago / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
