/*
 * Shows a bottom dialog built from dialog_bankcard_option with three tappable views: two report to
 * the callback set through setChoiceListener, and the third only closes the dialog. Every tap
 * closes the dialog whether or not a callback is set.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.library.base.BaseBottomDialog;
import com.lorvatix.business.R;

/**
 * 描述：银行卡选项
 */
public class BandCardOptDialog extends BaseBottomDialog {
    private OnSelectCallBack listener;

    public BandCardOptDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        // Tapping tvTakePhoto calls onSetDefault, and the callback runs before the dialog closes.
        view.findViewById(R.id.tvTakePhoto).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSetDefault();
            }
            dismissDialog();
        });

        view.findViewById(R.id.tvChoiceFromGallery).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete();
            }
            dismissDialog();
        });

        view.findViewById(R.id.tvCancelChange).setOnClickListener(v -> {
            dismissDialog();
        });
    }

    /**
     * The field is read at tap time, so the callback can be set before or after the view is built;
     * a later call replaces the earlier one.
     */
    public BandCardOptDialog setChoiceListener(OnSelectCallBack listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bankcard_option;
    }


    public interface OnSelectCallBack {
        void onSetDefault();

        void onDelete();
    }
}
