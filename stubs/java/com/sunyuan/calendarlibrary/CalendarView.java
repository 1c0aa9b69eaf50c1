// Stand-in for calendarlibrary's (com.sunyuan) CalendarView, which no registry here serves: a
// week bar over a scrolling list of month grids; taps select days (see CalendarViewWrapper).
package com.sunyuan.calendarlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sunyuan.calendarlibrary.model.CalendarDay;
import com.sunyuan.calendarlibrary.model.CalendarSelectDay;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final FrameLayout mStickyHolder;
    private final MonthAdapter mAdapter = new MonthAdapter();

    // First month shown, and the number of months.
    private int mStartYear;
    private int mStartMonth;
    private int mMonthCount;
    // Days outside [mMinKey, mMaxKey] cannot be picked; keys come from key(int, int, int).
    private int mMinKey;
    private int mMaxKey;
    private CalendarSelectDay<CalendarDay> mSelectDay = new CalendarSelectDay<>();
    private SelectionMode mSelectionMode = SelectionMode.SINGLE;
    private OnCalendarSelectDayListener<CalendarDay> mListener;
    private boolean mStick;
    private MonthTitleViewCallBack mTitleCallBack;
    private int mStickyPosition = RecyclerView.NO_POSITION;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout weekBar = new LinearLayout(context);
        for (String weekDay : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setText(weekDay);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tv.setTextColor(0xFF666666);
            tv.setPadding(0, dp(8), 0, dp(8));
            weekBar.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout listArea = new FrameLayout(context);
        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateSticky();
            }
        });
        listArea.addView(mRecyclerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mStickyHolder = new FrameLayout(context);
        mStickyHolder.setBackgroundColor(0xFFFFFFFF);
        mStickyHolder.setVisibility(GONE);
        listArea.addView(mStickyHolder, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(listArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Applies the settings of a CalendarViewWrapper; titleCallBack is null when no titles are shown. */
    void setup(Date start, Date end, CalendarSelectDay<CalendarDay> selectDay, SelectionMode mode,
               OnCalendarSelectDayListener<CalendarDay> listener, boolean stick,
               MonthTitleViewCallBack titleCallBack) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        mStartYear = c.get(Calendar.YEAR);
        mStartMonth = c.get(Calendar.MONTH);
        mMinKey = key(mStartYear, mStartMonth, c.get(Calendar.DAY_OF_MONTH));
        c.setTime(end);
        int endYear = c.get(Calendar.YEAR);
        int endMonth = c.get(Calendar.MONTH);
        mMaxKey = key(endYear, endMonth, c.get(Calendar.DAY_OF_MONTH));
        mMonthCount = Math.max(0, (endYear - mStartYear) * 12 + endMonth - mStartMonth + 1);

        mSelectDay = selectDay;
        mSelectionMode = mode;
        mListener = listener;
        mStick = stick;
        mTitleCallBack = titleCallBack;
        mStickyPosition = RecyclerView.NO_POSITION;
        mStickyHolder.removeAllViews();
        mAdapter.notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                updateSticky();
            }
        });
    }

    boolean isSelectable(int key) {
        return key >= mMinKey && key <= mMaxKey;
    }

    CalendarSelectDay<CalendarDay> getSelectDay() {
        return mSelectDay;
    }

    void onDayClick(CalendarDay day) {
        CalendarDay first = mSelectDay.getFirstSelectDay();
        if (mSelectionMode == SelectionMode.RANGE && first != null
                && mSelectDay.getLastSelectDay() == null && key(day) >= key(first)) {
            mSelectDay.setLastSelectDay(day);
        } else {
            mSelectDay.setFirstSelectDay(day);
            mSelectDay.setLastSelectDay(null);
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ((MonthHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))).monthView.invalidate();
        }
        if (mListener != null) {
            mListener.onCalendarSelectDay(mSelectDay);
        }
    }

    /** Shows the title of the first visible month pinned at the top, pushed up by the next one. */
    private void updateSticky() {
        int position = mLayoutManager.findFirstVisibleItemPosition();
        if (!mStick || mTitleCallBack == null || position == RecyclerView.NO_POSITION) {
            mStickyHolder.setVisibility(GONE);
            return;
        }
        if (position != mStickyPosition) {
            mStickyPosition = position;
            mStickyHolder.removeAllViews();
            mStickyHolder.addView(mTitleCallBack.getMonthTitleView(position, monthDate(position)),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        mStickyHolder.setVisibility(VISIBLE);
        View next = mLayoutManager.findViewByPosition(position + 1);
        int height = mStickyHolder.getHeight();
        if (next != null && height > 0 && next.getTop() < height) {
            mStickyHolder.setTranslationY(next.getTop() - height);
        } else {
            mStickyHolder.setTranslationY(0);
        }
    }

    private Date monthDate(int position) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mStartYear, mStartMonth + position, 1);
        return c.getTime();
    }

    static int key(int year, int month, int day) {
        return (year * 100 + month) * 100 + day;
    }

    static int key(CalendarDay day) {
        return key(day.getYear(), day.getMonth(), day.getDay());
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static class MonthHolder extends RecyclerView.ViewHolder {
        final FrameLayout titleHolder;
        final MonthView monthView;

        MonthHolder(LinearLayout itemView, FrameLayout titleHolder, MonthView monthView) {
            super(itemView);
            this.titleHolder = titleHolder;
            this.monthView = monthView;
        }
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthHolder> {
        @NonNull
        @Override
        public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(VERTICAL);
            item.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            FrameLayout titleHolder = new FrameLayout(parent.getContext());
            item.addView(titleHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            MonthView monthView = new MonthView(parent.getContext(), CalendarView.this);
            item.addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new MonthHolder(item, titleHolder, monthView);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
            holder.titleHolder.removeAllViews();
            if (mTitleCallBack != null) {
                holder.titleHolder.addView(mTitleCallBack.getMonthTitleView(position, monthDate(position)),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            Calendar c = Calendar.getInstance();
            c.setTime(monthDate(position));
            holder.monthView.setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        }

        @Override
        public int getItemCount() {
            return mMonthCount;
        }
    }
}
