/*
 * Bottom-anchored popup with a single delete action that reports the tap to an
 * OnMenuClickedListener and then closes.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.selvivex.library.widget.RxClick;
import com.lorvatix.business.R;

import razerdp.basepopup.BasePopupWindow;

public class OrderMenuPopup extends BasePopupWindow {
    private OnMenuClickedListener mListener;

    public OrderMenuPopup(Context context, OnMenuClickedListener listener) {
        super(context);
        this.setPopupGravity(Gravity.BOTTOM);
        this.mListener = listener;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.layout_delete_menu);
    }

    @Override
    public void onViewCreated(View contentView) {
        // The whole content view is the tap target. The listener is called without a null check,
        // so the constructor must receive a non-null one.
        RxClick.clicks(contentView, view -> {
            mListener.onDeleteClicked();
            dismiss();
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Show and dismiss swap their from and to values and use the same 260 duration, so closing
        // reverses opening.
        return getTranslateVerticalAnimation(-1, 0, 260);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0, -1, 260);
    }

    public interface OnMenuClickedListener {
        void onDeleteClicked();
    }
}
