/*
 * Receives push SDK callbacks and turns them into app actions. Transparent messages are handled
 * only while logged in: they are parsed from the JSON payload, may play a voice prompt, and are
 * then routed by type to opening an order detail or the main screen, showing a new-order popup on
 * the current activity, or posting EventBus events by tag. Notification arrivals are mapped by
 * exact title to EventBus tags, and a new client ID is stored with its upload flag cleared. The
 * device-relevance dialog's confirmation posts to the same "deviceRelevance" tag as type-16
 * messages.
 */
package com.lorvatix.business.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.util.DensityUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.selvivex.library.utils.GsonUtils;
import com.selvivex.library.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.lorvatix.business.App;
import com.lorvatix.business.R;
import com.lorvatix.business.data.repository.LiveRepository;
import com.lorvatix.business.manager.AccountManager;
import com.lorvatix.business.module.SplashActivity;
import com.lorvatix.business.module.main.MainActivity;
import com.lorvatix.business.module.order.OrderDetailActivity;
import com.lorvatix.business.protocol.BaseProtocol;
import com.lorvatix.business.protocol.gtpush.GTDeviceRelevanceEntity;
import com.lorvatix.business.protocol.gtpush.GTMessageEntity;
import com.lorvatix.business.protocol.gtpush.GTOrderMessageEntity;
import com.lorvatix.business.utils.PlayerManager;
import com.lorvatix.business.widget.NewOrderPopup;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.simple.eventbus.EventBus;

public class GTPushService extends GTIntentService {

    /**
     * Cached across messages: it is created with the activity that is current at first use, then
     * reused even after the current activity changes.
     */
    private NewOrderPopup newOrderPopup;

    /**
     * If a popup is already on screen it is left as is, so a second new-order message arriving
     * meanwhile is dropped rather than queued or shown in place of the first.
     */
    private void showNewOrderPop(GTOrderMessageEntity entity) {
        if (newOrderPopup == null) {
            newOrderPopup = new NewOrderPopup(App.getCurrentActivity());
        }
        if (!newOrderPopup.isShowing()) {
            newOrderPopup.setData(entity);
            newOrderPopup.showPopupWindow();
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Messages that arrive while logged out are discarded before parsing, voice prompts
        // included.
        if (!AccountManager.getDefault().isLogin()) return;
        Log.d("GTMessage", new String(msg.getPayload()));

        // This first parse uses the raw class only to read the type and voice URL; each branch
        // below parses the same bytes again with a TypeToken so the payload gets its concrete
        // type.
        GTMessageEntity entity = GsonUtils.getDefault().fromJson(new String(msg.getPayload()), GTMessageEntity.class);
        // The voice prompt plays before routing, whatever the message type.
        if (entity.getVoiceUrl() != null && !entity.getVoiceUrl().isEmpty()) {
            PlayerManager.Companion.getDefault().play(entity.getVoiceUrl());
        }
        switch (entity.getType()) {
            case 0:
            case 2:
            case 21:
                // Types 0, 2 and 21 carry the order ID as a plain string payload and open its
                // detail screen; NEW_TASK is required because the activity is started from a
                // service, not from an activity.
                GTMessageEntity<String> followOrderEntity = new Gson().fromJson(new String(msg.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent followOrder = new Intent(this, OrderDetailActivity.class);
                followOrder.putExtra("orderId", followOrderEntity.getPayload().toString());
                followOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(followOrder);
                break;
            case 1:
                Intent orderIntent = new Intent(this, OrderDetailActivity.class);
                // messages with a voice prompt only play the sound
                if (entity.getVoiceUrl() == null) {
                    // Here the payload is an order object, and only its order ID is passed on to
                    // the detail screen.
                    GTMessageEntity<GTOrderMessageEntity> orderEntity = new Gson().fromJson(new String(msg.getPayload()), new TypeToken<GTMessageEntity<GTOrderMessageEntity>>() {
                    }.getType());
                    orderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    orderIntent.putExtra("orderId", orderEntity.getPayload().getOrderId());
                    startActivity(orderIntent);
                }
                break;
            case 10:
                // Subscribers are matched by the tag; the empty string is only the event object.
                EventBus.getDefault().post("", "orderTimeOut");
                break;
            case 16:
                GTMessageEntity<GTDeviceRelevanceEntity> gtMessageEntity = new Gson().fromJson(new String(msg.getPayload()), new TypeToken<GTMessageEntity<GTDeviceRelevanceEntity>>() {
                }.getType());
                // Subscribers on this tag receive a GTDeviceRelevanceEntity here but an Integer 0
                // from confirmRelevanceDevice, so they must accept both types.
                EventBus.getDefault().post(gtMessageEntity.getPayload(), "deviceRelevance");
                break;
            case 14:
                GTMessageEntity<GTOrderMessageEntity> gtOrderMessageEntity = new Gson().fromJson(new String(msg.getPayload()), new TypeToken<GTMessageEntity<GTOrderMessageEntity>>() {
                }.getType());
                // With no current activity the popup is skipped, not deferred.
                if (App.getCurrentActivity() != null) {
                    // While the splash screen is on top, the popup waits 2000 ms and then looks up
                    // the current activity again, so it appears on whatever screen follows the
                    // splash; runOnUiThread moves the popup work onto the main thread.
                    if (App.getCurrentActivity().getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())) {
                        new Handler().postDelayed(() -> App.getCurrentActivity().runOnUiThread(() -> showNewOrderPop(gtOrderMessageEntity.getPayload())), 2000);
                    } else {
                        App.getCurrentActivity().runOnUiThread(() -> showNewOrderPop(gtOrderMessageEntity.getPayload()));
                    }
                }
                break;
            case 3:
                // Type 3 only brings up the main screen; its payload is not read.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                // Types 6 to 9 take the same path as 0, 2 and 21: the string payload is used as
                // the order ID.
                GTMessageEntity<String> gtSimpleEntity = new Gson().fromJson(new String(msg.getPayload()), new TypeToken<GTMessageEntity<String>>() {
                }.getType());
                Intent orderDetailIntent = new Intent(this, OrderDetailActivity.class);
                orderDetailIntent.putExtra("orderId", gtSimpleEntity.getPayload().toString());
                orderDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(orderDetailIntent);
                break;
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.d(clientId);
        // The comparison and store run on an IO thread. Only a changed ID resets the upload flag,
        // so a repeated delivery of the same ID keeps the earlier upload state. The observer
        // ignores every event, errors included.
        Observable.<String>create(emitter -> {
            if (!TextUtils.equals(AccountManager.getDefault().getGtClientId(), clientId)) {
                AccountManager.getDefault().setGtClientId(clientId);
                AccountManager.getDefault().setGtClientIdUploadFlag(false);
            }
            emitter.onNext("");
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        // Titles are compared exactly against fixed strings, and each is mapped to its own
        // EventBus tag with the title as the event object; two titles share "orderStatusChanged",
        // and any other title posts nothing.
        if (TextUtils.equals(gtNotificationMessage.getTitle(), "订单支付成功")
                || TextUtils.equals(gtNotificationMessage.getTitle(), "用户订单取消")) {
            EventBus.getDefault().post(gtNotificationMessage.getTitle(), "orderStatusChanged");
        } else if (TextUtils.equals(gtNotificationMessage.getTitle(), "新订单提醒")) {
            EventBus.getDefault().post(gtNotificationMessage.getTitle(), "newOrder");
        } else if (TextUtils.equals(gtNotificationMessage.getTitle(), "设备审核")) {
            EventBus.getDefault().post(gtNotificationMessage.getTitle(), "tagDeviceAudit");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Logger.d("用户点击了推送消息");
    }

    /**
     * Builds a dialog that can only be closed with the confirm button, since both back-press and
     * outside-touch cancelling are off; confirming dismisses it and then calls
     * confirmRelevanceDevice with the given id.
     */
    private void showDeviceRelevanceDialog(String title, String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(App.getCurrentActivity());
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_revelance_device, null);
        builder.setView(view);
        AlertDialog deviceRelevanceDialog = builder.create();
        deviceRelevanceDialog.setCanceledOnTouchOutside(false);
        deviceRelevanceDialog.setCancelable(false);
        String text = title + "请求关联我的设备，进行施工过程管理。";
        Spannable spannable = new SpannableString(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(DensityUtil.sp2px(this, 16));
        // Only the leading title gets the 16sp size, converted to pixels; for a 4-character title
        // the span covers indices 0 to 4, and the fixed sentence after it keeps the layout's text
        // size.
        spannable.setSpan(span, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(spannable);
        Button btnSure = view.findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceRelevanceDialog.dismiss();
                confirmRelevanceDevice(id);
            }
        });
        deviceRelevanceDialog.show();
    }

    private void confirmRelevanceDevice(String id) {
        // No schedulers are set here, so callbacks run on whatever threads the returned observable
        // uses.
        LiveRepository.Companion.getDefault().confirmRelevanceDevice(id)
                .subscribe(new Observer<BaseProtocol<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseProtocol<Object> baseProtocol) {
                        // Any non-null response is treated as success and announced by posting 0
                        // on the same tag that type-16 messages use.
                        if (baseProtocol != null) {
                            ToastUtils.showShortToast(GTPushService.this, "关联成功");
                            EventBus.getDefault().post(0, "deviceRelevance");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows the throwable's message in a toast and posts
                        // nothing.
                        ToastUtils.showShortToast(GTPushService.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
