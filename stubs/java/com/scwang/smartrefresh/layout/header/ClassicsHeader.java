// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
// the pull-to-refresh header, a text line for the refresh state and, optionally, the time of the
// last finished refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Only text lines are shown here; the library's ClassicsHeader also shows an arrow and a progress
 * image beside the text.
 */
public class ClassicsHeader extends LinearLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISHED = 3;

    private final TextView title;
    private final TextView lastTime;
    private boolean enableLastTime = true;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(0xff666666);
        lastTime = new TextView(context);
        lastTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastTime.setTextColor(0xff999999);
        lastTime.setVisibility(GONE);
        addView(title);
        addView(lastTime);
        setState(STATE_PULL);
    }

    public void setEnableLastTime(boolean enabled) {
        enableLastTime = enabled;
        updateLastTimeVisibility();
    }

    /** Called by SmartRefreshLayout with one of the STATE_ values. */
    public void setState(int state) {
        switch (state) {
            case STATE_RELEASE:
                title.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                title.setText("正在刷新...");
                break;
            case STATE_FINISHED:
                title.setText("刷新完成");
                lastTime.setText("上次更新 " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
                updateLastTimeVisibility();
                break;
            default:
                title.setText("下拉可以刷新");
                break;
        }
    }

    private void updateLastTimeVisibility() {
        lastTime.setVisibility(enableLastTime && lastTime.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
