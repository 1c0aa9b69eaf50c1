/*
 * Popup from dialog_wallet_more, placed with bottom gravity and sliding vertically. Its whole
 * content view acts as one button: a tap opens BankCardActivity with enterFrom set to 1 and then
 * closes the popup.
 */
package com.lorvatix.business.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.widget.RxClick;
import com.lorvatix.business.R;
import com.lorvatix.business.module.wallet.BankCardActivity;

import razerdp.basepopup.BasePopupWindow;

/**
 * 描述：钱包中的更多选项
 */
public class MoreOptionPopup extends BasePopupWindow {

    public MoreOptionPopup(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public void onViewCreated(View view) {
        RxClick.clicks(view, v -> {
            //启动银行卡界面
            Bundle bundle = new Bundle();
            bundle.putInt("enterFrom", 1);
            // The view's context is cast to Activity, so the popup must be built with an Activity
            // context or the tap throws ClassCastException.
            ActivityUtils.Companion.startActivity((Activity) view.getContext(), new BankCardActivity(), bundle);
            dismiss();
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Runs from -1 to 0 over 200 ms, and the dismiss animation below runs the same path in
        // reverse.
        return getTranslateVerticalAnimation(-1f, 0f, 200);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0f, -1f, 200);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_wallet_more);
    }
}
