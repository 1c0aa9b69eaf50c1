/*
 * Shows a bottom sex picker from dialog_sex_picker. Its two option views pass a fixed string to
 * the listener set through setSelectListener and then close the dialog, while the cancel view only
 * closes it.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.library.base.BaseBottomDialog;
import com.lorvatix.business.R;

public class ChangeSexDialog extends BaseBottomDialog {
    private ISelectSexListener listener;

    public ChangeSexDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View view) {
        // Each option sends a literal value, 男 here and 女 below, so listeners receive exactly one
        // of these two strings.
        view.findViewById(R.id.tvMan).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelected("男");
            }
            dismissDialog();
        });
        view.findViewById(R.id.tvWoman).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelected("女");
            }
            dismissDialog();
        });
        view.findViewById(R.id.tvCancelChange).setOnClickListener(v -> {
            dismissDialog();
        });
    }

    public ChangeSexDialog setSelectListener(ISelectSexListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sex_picker;
    }

    public interface ISelectSexListener {
        void onSelected(String sex);
    }
}
