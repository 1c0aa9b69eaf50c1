/*
 * Shows an incoming push order in a popup and lets the user grab it. onViewCreated binds the text
 * views and click handlers, and setData fills those views from a GTOrderMessageEntity and keeps
 * it. The start button later reads that kept entity to call OrderRepository.grabOrder. A
 * successful grab plays an audio prompt and opens OrderDetailActivity for the order id, while a
 * failure shows a toast.
 */
package com.lorvatix.business.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivex.library.utils.ToastUtils;
import com.selvivex.library.widget.RxClick;
import com.lorvatix.business.App;
import com.lorvatix.business.R;
import com.lorvatix.business.data.HttpExtensionKt;
import com.lorvatix.business.data.repository.OrderRepository;
import com.lorvatix.business.module.order.OrderDetailActivity;
import com.lorvatix.business.protocol.BaseProtocol;
import com.lorvatix.business.protocol.gtpush.GTOrderMessageEntity;
import com.lorvatix.business.utils.PlayerManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import razerdp.basepopup.BasePopupWindow;

public class NewOrderPopup extends BasePopupWindow {

    private Context context;
    private TextView tvAddress;
    private TextView tvRemark;

    private TextView tvDistance;
    private TextView tvHour;
    private TextView tvLeaseType;
    private TextView tvPayType;

    private TextView tvLeaseAmount;
    private TextView tvGoods;

    /**
     * The order last passed to setData; the start button takes the order id from it and does
     * nothing while it is still null.
     */
    GTOrderMessageEntity orderEntity;

    public NewOrderPopup(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The views are assigned only in onViewCreated, so this relies on that having run first. A
     * null entity is ignored and leaves the previous order and text in place.
     */
    public void setData(GTOrderMessageEntity entity) {
        if (entity == null) return;

        this.orderEntity = entity;
        tvAddress.setText(entity.getFullAddress());
        tvDistance.setText(orderEntity.getDistance());
        tvRemark.setText(entity.getRemark());
        tvHour.setText(orderEntity.getQuantityDesc());
        tvLeaseType.setText(entity.getOrderType());
        tvPayType.setText(entity.getPayType());
        tvLeaseAmount.setText(entity.getAmount());
        tvGoods.setText(entity.getGoods());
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
        return createPopupById(R.layout.dialog_new_order);
    }

    @Override
    public void onViewCreated(View contentView) {
        ImageView ivClose = contentView.findViewById(R.id.iv_close_order_dialog);
        // The close icon is null-checked, so a layout without it skips this binding instead of
        // failing.
        if (ivClose != null) {
            RxClick.clicks(ivClose, view -> dismiss());
        }

        tvAddress = contentView.findViewById(R.id.tvOrderAds);
        tvHour = contentView.findViewById(R.id.tvOrderWokLong);
        tvDistance = contentView.findViewById(R.id.tvOrderDistance);
        tvRemark = contentView.findViewById(R.id.tvRemark);
        tvLeaseType = contentView.findViewById(R.id.tvLeaseType);
        tvPayType = contentView.findViewById(R.id.tvPayType);
        tvGoods = contentView.findViewById(R.id.tvGoods);
        tvLeaseAmount = contentView.findViewById(R.id.tvLeaseAmount);
        Button btnStartOrder = contentView.findViewById(R.id.btnStartOrder);

        RxClick.clicks(btnStartOrder, view -> {
            // The popup closes before the request is sent, so the grab result is reported by
            // sound, a new screen or a toast rather than in this view.
            dismiss();

            if (orderEntity == null) return;

            // Asks the server to grab this order, passing true as the second argument; only the
            // result and error callbacks do anything.
            new OrderRepository()
                    .grabOrder(orderEntity.getOrderId(), true)
                    .subscribe(new Observer<BaseProtocol<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseProtocol<Object> objectBaseProtocol) {
                            // On success, plays an audio clip through PlayerManager's default
                            // instance and then opens the detail screen for the same order id.
                            PlayerManager.Companion.getDefault()
                                    .play("https://speech-cdn.example/third/speech/20090217447674040320.mp3");

                            Intent intent = new Intent(contentView.getContext(), OrderDetailActivity.class);
                            intent.putExtra("orderId", orderEntity.getOrderId());
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's
                            // context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contentView.getContext().startActivity(intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // interceptError turns the throwable into the message shown, using the
                            // current activity from App.
                            ToastUtils.showShortToast(contentView.getContext(),
                                    HttpExtensionKt.interceptError(e, App.getCurrentActivity()));
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        });
    }
}
