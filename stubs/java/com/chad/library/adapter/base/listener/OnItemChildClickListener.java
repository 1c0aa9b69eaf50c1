// Stand-in for BaseRecyclerViewAdapterHelper 1.x (com.chad.library), which no registry here
// serves: added with RecyclerView.addOnItemTouchListener, it reports taps on the row children
// that BaseViewHolder.addOnClickListener named, with the row's position in its BaseQuickAdapter.
package com.chad.library.adapter.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Watches single taps only and reports the first registered child under the tap, giving no
 * pressed-state feedback, where the library's listener also marks the touched child as pressed.
 */
public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector detector;

    public abstract void SimpleOnItemChildClick(BaseQuickAdapter<?> adapter, View view, int position);

    /** Called for each tap on a registered child; by default passes it to SimpleOnItemChildClick. */
    public void onItemChildClick(BaseQuickAdapter<?> adapter, View view, int position) {
        SimpleOnItemChildClick(adapter, view, position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    dispatchTap(event);
                    return false;
                }
            });
        }
        detector.onTouchEvent(e);
        // The gesture is only watched; the rows keep handling it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void dispatchTap(MotionEvent e) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return;
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(row);
        if (!(vh instanceof BaseViewHolder) || !(vh.getBindingAdapter() instanceof BaseQuickAdapter)) return;
        int position = vh.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        BaseViewHolder holder = (BaseViewHolder) vh;
        int[] rvOnScreen = new int[2];
        recyclerView.getLocationOnScreen(rvOnScreen);
        float x = rvOnScreen[0] + e.getX();
        float y = rvOnScreen[1] + e.getY();
        for (int id : holder.getChildClickViewIds()) {
            View child = holder.getView(id);
            if (child != null && child.isShown() && contains(child, x, y)) {
                onItemChildClick((BaseQuickAdapter<?>) vh.getBindingAdapter(), child, position);
                return;
            }
        }
    }

    private static boolean contains(View view, float x, float y) {
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        return x >= onScreen[0] && x < onScreen[0] + view.getWidth()
                && y >= onScreen[1] && y < onScreen[1] + view.getHeight();
    }
}
