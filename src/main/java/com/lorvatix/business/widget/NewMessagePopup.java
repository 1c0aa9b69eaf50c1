package com.lorvatix.business.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivex.library.utils.GlideUtils;
import com.lorvatix.business.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;

import java.util.concurrent.TimeUnit;

import razerdp.basepopup.BasePopupWindow;

/**
 * 描述：新消息弹框
 */
public class NewMessagePopup extends BasePopupWindow {
    private ImageView ivNewMsgAvatar;
    private TextView tvNewMsgNickName;

    public NewMessagePopup(Context context) {
        super(context);
    }

    @Override
    public void onViewCreated(View contentView) {
        ivNewMsgAvatar = contentView.findViewById(R.id.ivNewMsgAvatar);
        tvNewMsgNickName = contentView.findViewById(R.id.tvNewMsgNickName);
    }


    @Override
    protected Animation onCreateShowAnimation() {
        return getTranslateVerticalAnimation(-1f, 0f, 200);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getTranslateVerticalAnimation(0f, -1f, 200);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_new_message);
    }

    /**
     * 设置弹框信息
     *
     * @param context  上下文
     * @param headUrl  头像地址
     * @param nickname 昵称
     */
    public void setData(Context context, String headUrl, String nickname) {
        // An empty or null nickname keeps whatever text the view already shows.
        if (tvNewMsgNickName != null && nickname != null && !nickname.isEmpty()) {
            tvNewMsgNickName.setText(nickname);
        }
        if (ivNewMsgAvatar != null) {
            // The default avatar is passed for GlideUtils to use when headUrl does not give an
            // image.
            GlideUtils.load(context, headUrl, ivNewMsgAvatar, R.drawable.ease_default_avatar);
        }
        // Each call starts its own 2000 ms timer and none is cancelled, so calling again soon
        // after can close the newer popup early, and dismiss may run after the popup is already
        // gone.
        // The timer ends on a background thread; the popup is closed on the main thread.
        Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Long>() {
            @Override
            public void onNext(Long aLong) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Dismissal happens only on completion; onNext and onError do nothing.
                NewMessagePopup.this.dismiss();
            }
        });
    }
}
