// Stand-in for calendarlibrary's (com.sunyuan) CalendarViewWrapper, which no registry here serves:
// collects the settings for a CalendarView and applies them in display().
package com.sunyuan.calendarlibrary;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

import java.util.Date;

public class CalendarViewWrapper {
    private final CalendarView mCalendarView;
    private Date mStart = new Date();
    private Date mEnd = new Date();
    private CalendarSelectDay<CalendarDay> mCalendarSelectDay;
    private SelectionMode mSelectionMode = SelectionMode.SINGLE;
    private OnCalendarSelectDayListener<CalendarDay> mListener;
    private boolean mStick;
    private boolean mShowMonthTitleView;
    private MonthTitleViewCallBack mMonthTitleViewCallBack;

    private CalendarViewWrapper(CalendarView calendarView) {
        mCalendarView = calendarView;
    }

    public static CalendarViewWrapper wrap(CalendarView calendarView) {
        return new CalendarViewWrapper(calendarView);
    }

    /** Days from start to end (both included) can be picked; whole months are shown. */
    public CalendarViewWrapper setDateRange(Date start, Date end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    /** The selection shown at first; null starts with none. */
    public CalendarViewWrapper setCalendarSelectDay(CalendarSelectDay<CalendarDay> calendarSelectDay) {
        mCalendarSelectDay = calendarSelectDay;
        return this;
    }

    public CalendarViewWrapper setSelectionMode(SelectionMode selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    public CalendarViewWrapper setOnCalendarSelectDayListener(OnCalendarSelectDayListener<CalendarDay> listener) {
        mListener = listener;
        return this;
    }

    /** Keeps the title of the month at the top pinned while the list scrolls. */
    public CalendarViewWrapper setStick(boolean stick) {
        mStick = stick;
        return this;
    }

    public CalendarViewWrapper setShowMonthTitleView(boolean show) {
        mShowMonthTitleView = show;
        return this;
    }

    public CalendarViewWrapper setMonthTitleViewCallBack(MonthTitleViewCallBack callBack) {
        mMonthTitleViewCallBack = callBack;
        return this;
    }

    public void display() {
        CalendarSelectDay<CalendarDay> selectDay = mCalendarSelectDay;
        if (selectDay == null) {
            selectDay = new CalendarSelectDay<>();
        }
        mCalendarView.setup(mStart, mEnd, selectDay, mSelectionMode, mListener,
                mStick, mShowMonthTitleView ? mMonthTitleViewCallBack : null);
    }
}
