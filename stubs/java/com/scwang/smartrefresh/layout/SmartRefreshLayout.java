// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
// a layout around one content view (and a ClassicsHeader, added when the XML has none). Pulling
// down while the content is at its top, past the header's height, starts a refresh; dragging up
// while the content is at its end starts a load-more. finishRefresh / finishLoadMore end them.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_MS = 250;

    private final int touchSlop;
    private View header;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Only a ClassicsHeader child is taken as the header here; SmartRefreshLayout itself
            // accepts any child view that implements its RefreshHeader interface.
            if (getChildAt(i) instanceof ClassicsHeader) header = getChildAt(i);
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            // The header sits just above the top edge and comes into view as the content moves down.
            int h = header.getMeasuredHeight();
            header.layout(getPaddingLeft(), getPaddingTop() - h,
                    getPaddingLeft() + header.getMeasuredWidth(), getPaddingTop());
        }
        moveTo(offset);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /** Starts a refresh, header shown and listener called, after the given milliseconds. */
    @Override
    public void autoRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) startRefresh();
            }
        }, delayed);
    }

    @Override
    public void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        setHeaderState(ClassicsHeader.STATE_FINISHED);
        // The header starts closing at once, unlike the library's ClassicsHeader, which keeps its
        // finished text shown for a short moment before closing.
        animateTo(0);
    }

    @Override
    public void finishLoadMore() {
        // Only the flag is cleared here: this stub has no footer view, while the library shows a
        // load-more footer that this call closes.
        loading = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (startsPull(dy)) {
                    beginDrag();
                    return true;
                }
                checkLoadMore(dy);
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture to watch for a pull.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging) {
                    if (!startsPull(dy)) {
                        checkLoadMore(dy);
                        return true;
                    }
                    beginDrag();
                }
                moveTo(Math.max(0, (dy - touchSlop) * DRAG_RATE));
                setHeaderState(offset >= headerHeight() ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (headerHeight() > 0 && offset >= headerHeight()) {
                        startRefresh();
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startsPull(float dy) {
        View content = content();
        return dy > touchSlop && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    private void beginDrag() {
        dragging = true;
        if (animator != null) animator.cancel();
        setHeaderState(ClassicsHeader.STATE_PULL);
    }

    private void checkLoadMore(float dy) {
        View content = content();
        if (dy < -touchSlop && enableLoadMore && !loading && !refreshing && loadMoreListener != null
                && content != null && !content.canScrollVertically(1)) {
            // Load-more starts here with no footer shown or pulled into view, unlike the library,
            // which shows its footer during load-more.
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderState(ClassicsHeader.STATE_REFRESHING);
        animateTo(headerHeight());
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void setHeaderState(int state) {
        if (header instanceof ClassicsHeader) ((ClassicsHeader) header).setState(state);
    }

    private void moveTo(float value) {
        offset = value;
        View content = content();
        if (content != null) content.setTranslationY(value);
        if (header != null) header.setTranslationY(value);
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
