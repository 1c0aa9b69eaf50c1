package com.lorvatix.business.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表右侧的索引条：定位、历史（有历史记录时）、热门，然后 A-Z 和 #。
 * 按下或滑动时选中一项：浮层 TextView 显示该项，并回调监听；抬起后浮层隐藏。
 */
public class SideIndexBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_TEXT = Color.parseColor("#666666");
    private static final int COLOR_TEXT_SELECTED = Color.parseColor("#1683FF");
    private static final int COLOR_TOUCHED_BACKGROUND = Color.parseColor("#1A000000");

    private final List<String> indexItems = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;

    private int currentIndex = -1;
    private float itemHeight;
    private TextView overlayTextView;
    private OnIndexTouchedChangedListener onIndexChangedListener;

    /**
     * The head entries match the sections the city list starts with: "定位" always, "历史" only
     * when a history section exists, then "热门".
     */
    public SideIndexBar(Context context, boolean hasHistory) {
        super(context);
        indexItems.add("定位");
        if (hasHistory) {
            indexItems.add("历史");
        }
        indexItems.add("热门");
        for (String letter : LETTERS) {
            indexItems.add(letter);
        }
        maxTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The view shown in the middle of the screen while an entry is touched.
     */
    public SideIndexBar setOverlayTextView(TextView overlay) {
        this.overlayTextView = overlay;
        return this;
    }

    public void setOnIndexChangedListener(OnIndexTouchedChangedListener listener) {
        this.onIndexChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int available = h - getPaddingTop() - getPaddingBottom();
        itemHeight = indexItems.isEmpty() ? 0 : available / (float) indexItems.size();
        // Two-character head entries must fit the bar's width as well as one row's height.
        int width = w - getPaddingLeft() - getPaddingRight();
        paint.setTextSize(Math.min(maxTextSize, Math.min(itemHeight * 0.8f, width / 2.4f)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0) return;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexItems.size(); i++) {
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            float baseline = centerY - (fm.ascent + fm.descent) / 2f;
            paint.setColor(i == currentIndex ? COLOR_TEXT_SELECTED : COLOR_TEXT);
            canvas.drawText(indexItems.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(COLOR_TOUCHED_BACKGROUND);
                getParent().requestDisallowInterceptTouchEvent(true);
                selectAt(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                selectAt(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                currentIndex = -1;
                if (overlayTextView != null) {
                    overlayTextView.setVisibility(GONE);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void selectAt(float y) {
        if (itemHeight <= 0) return;
        int index = (int) ((y - getPaddingTop()) / itemHeight);
        index = Math.max(0, Math.min(indexItems.size() - 1, index));
        if (index == currentIndex) return;
        currentIndex = index;
        String item = indexItems.get(index);
        if (overlayTextView != null) {
            overlayTextView.setText(item);
            overlayTextView.setVisibility(VISIBLE);
        }
        if (onIndexChangedListener != null) {
            onIndexChangedListener.onIndexChanged(item, index);
        }
        invalidate();
    }

    public interface OnIndexTouchedChangedListener {
        /**
         * @param index    the entry's text: "定位", "历史", "热门", a letter or "#"
         * @param position the entry's place in the bar
         */
        void onIndexChanged(String index, int position);
    }
}
