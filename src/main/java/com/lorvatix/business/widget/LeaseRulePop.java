/*
 * Popup from dialog_lease_rule that scales in when shown and out when dismissed, and displays a
 * title and a body text set by the caller.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selvivex.library.widget.RxClick;
import com.lorvatix.business.R;

import razerdp.basepopup.BasePopupWindow;

public class LeaseRulePop extends BasePopupWindow {
    private TextView mTitle;
    private TextView mContent;

    public LeaseRulePop(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View contentView) {
        mTitle = contentView.findViewById(R.id.tvNewOrderTip);
        mContent = contentView.findViewById(R.id.tvOrderAdsTip);
        TextView textView = contentView.findViewById(R.id.tvCloseRulePop);
        // The close view may be absent from the layout, so the dismiss click is bound only when it
        // is found.
        if (textView != null) {
            RxClick.clicks(textView, view -> dismiss());
        }
    }

    /**
     * Call this only after onViewCreated has run, because mTitle and mContent are assigned there
     * and are null before. It returns this so calls can be chained.
     */
    public LeaseRulePop updateMessage(String title, String content) {
        mTitle.setText(title);
        mContent.setText(content);
        return this;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getDefaultScaleAnimation(true);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getDefaultScaleAnimation(false);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_lease_rule);
    }
}
