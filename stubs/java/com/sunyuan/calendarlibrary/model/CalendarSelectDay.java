// Stand-in for calendarlibrary's (com.sunyuan) selection model, which no registry here serves: the
// first and, in range mode, the last selected day.
package com.sunyuan.calendarlibrary.model;

public class CalendarSelectDay<K extends CalendarDay> {
    private K firstSelectDay;
    private K lastSelectDay;

    public K getFirstSelectDay() {
        return firstSelectDay;
    }

    public void setFirstSelectDay(K firstSelectDay) {
        this.firstSelectDay = firstSelectDay;
    }

    public K getLastSelectDay() {
        return lastSelectDay;
    }

    public void setLastSelectDay(K lastSelectDay) {
        this.lastSelectDay = lastSelectDay;
    }
}
