package com.selvivex.library.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.selvivex.library.R;

/**
 * A sheet at the bottom of the screen. Its view is inflated from getLayoutId() and handed to
 * initView when the dialog is made, so a subclass may fill it before showDialog().
 */
public abstract class BaseBottomDialog {
    private final Dialog dialog;

    public BaseBottomDialog(Context context) {
        dialog = new Dialog(context, R.style.BottomDialog);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        initView(view);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
