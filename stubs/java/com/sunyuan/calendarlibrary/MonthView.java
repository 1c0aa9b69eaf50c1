// Part of the calendarlibrary (com.sunyuan) stand-in: draws one month as a 7-column grid, starting
// on Sunday, and reports taps on selectable days to its CalendarView.
package com.sunyuan.calendarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

import java.util.Calendar;

/**
 * Lays out the month set by setMonth as rows of seven cells starting on Sunday, each 48dp high. A
 * month whose day 1 falls in column 3, with 31 days, needs (3+31+6)/7 = 5 rows. Each draw reads
 * the host's selection: the first and last selected days get a filled circle, and the days between
 * them get a band. A tap that moves less than the touch slop is mapped to a day by dayAt, and only
 * a selectable day reaches the host's onDayClick.
 */
class MonthView extends View {
    private static final int COLOR_SELECTED = 0xFF2F7BFF;
    private static final int COLOR_IN_RANGE = 0x332F7BFF;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFCCCCCC;

    private final CalendarView mHost;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRowHeight;
    private final int mTouchSlop;
    private int mYear;
    private int mMonth;
    // Column of day 1 (0 = Sunday) and the number of days in the month.
    private int mOffset;
    private int mDayCount;
    private float mDownX;
    private float mDownY;

    MonthView(Context context, CalendarView host) {
        super(context);
        mHost = host;
        mRowHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** month is 0-based, as java.util.Calendar counts. */
    void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        mOffset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mDayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        requestLayout();
        invalidate();
    }

    private int rows() {
        return (mOffset + mDayCount + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * mRowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float radius = Math.min(cellWidth, mRowHeight) / 2f - 2;
        CalendarSelectDay<CalendarDay> selectDay = mHost.getSelectDay();
        int firstKey = selectDay.getFirstSelectDay() == null ? -1 : CalendarView.key(selectDay.getFirstSelectDay());
        int lastKey = selectDay.getLastSelectDay() == null ? -1 : CalendarView.key(selectDay.getLastSelectDay());
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();

        for (int day = 1; day <= mDayCount; day++) {
            int cell = mOffset + day - 1;
            float left = (cell % 7) * cellWidth;
            float top = (cell / 7) * mRowHeight;
            float cx = left + cellWidth / 2f;
            float cy = top + mRowHeight / 2f;
            int key = CalendarView.key(mYear, mMonth, day);
            boolean selected = key == firstKey || key == lastKey;

            if (lastKey != -1 && key >= firstKey && key <= lastKey && firstKey != lastKey) {
                // Band between the two ends; at an end it covers only the half toward the other end.
                float bandLeft = key == firstKey ? cx : left;
                float bandRight = key == lastKey ? cx : left + cellWidth;
                mFillPaint.setColor(COLOR_IN_RANGE);
                canvas.drawRect(bandLeft, cy - radius, bandRight, cy + radius, mFillPaint);
            }
            if (selected) {
                mFillPaint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, radius, mFillPaint);
                mTextPaint.setColor(0xFFFFFFFF);
            } else {
                mTextPaint.setColor(mHost.isSelectable(key) ? COLOR_TEXT : COLOR_DISABLED);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    performClick();
                    int day = dayAt(event.getX(), event.getY());
                    if (day > 0 && mHost.isSelectable(CalendarView.key(mYear, mMonth, day))) {
                        mHost.onDayClick(new CalendarDay(mYear, mMonth, day));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** The day under the point, or 0 for an empty cell. */
    private int dayAt(float x, float y) {
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = (int) (y / mRowHeight);
        int day = row * 7 + column - mOffset + 1;
        return day >= 1 && day <= mDayCount ? day : 0;
    }
}
