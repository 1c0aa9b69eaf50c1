// Stand-in for calendarlibrary's (com.sunyuan) selection listener, which no registry here serves:
// called after each tap that changes the selection.
package com.sunyuan.calendarlibrary;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

public interface OnCalendarSelectDayListener<K extends CalendarDay> {
    void onCalendarSelectDay(CalendarSelectDay<K> calendarSelectDay);
}
