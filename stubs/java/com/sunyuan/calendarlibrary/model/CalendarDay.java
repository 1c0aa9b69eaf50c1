// Stand-in for calendarlibrary's (com.sunyuan) day model, which no registry here serves: one date,
// month 0-based (January is 0), as java.util.Calendar counts.
package com.sunyuan.calendarlibrary.model;

import java.io.Serializable;

/**
 * Equality compares year, month and day; the hash packs them as year*10000 + month*100 + day.
 */
public class CalendarDay implements Serializable {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
