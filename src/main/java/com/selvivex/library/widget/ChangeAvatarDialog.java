/*
 * Shows a bottom dialog from dialog_change_avatar with three entries: take a photo, choose from
 * the gallery, and cancel. initView binds the taps: the first two call the matching method of the
 * listener given to setChoiceListener, and all three close the dialog.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.view.View;

import com.selvivex.library.R;
import com.selvivex.library.base.BaseBottomDialog;

/**
 * The sheet that asks where a new avatar comes from: the camera or the gallery.
 */
public class ChangeAvatarDialog extends BaseBottomDialog {
    private IChoicePictureListener listener;

    public ChangeAvatarDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_change_avatar;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.tvTakePhoto).setOnClickListener(v -> {
            if (listener != null) {
                listener.onTakePhoto();
            }
            // The listener runs before the dialog closes; with no listener set, the tap only
            // closes it.
            dismissDialog();
        });
        view.findViewById(R.id.tvChoiceFromGallery).setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoiceFromGallery();
            }
            dismissDialog();
        });
        view.findViewById(R.id.tvCancelChange).setOnClickListener(v -> dismissDialog());
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ChangeAvatarDialog setChoiceListener(IChoicePictureListener listener) {
        this.listener = listener;
        return this;
    }

    public interface IChoicePictureListener {
        void onChoiceFromGallery();

        void onTakePhoto();
    }
}
