/*
 * Binds each order record to an item_order row in a list. It fills the masked customer name, the
 * masked phone, the address and the rented hours, wires three click handlers, then styles the
 * status label and shows or hides the call and chat buttons by order status. The main button
 * branches on status 3 and a write-off flag: it either stores the order id in a shared App field
 * and posts an EventBus event tagged getCode, or it opens the live screen. Every other status
 * opens the detail screen. The chat and call buttons each request a runtime permission before
 * acting.
 */
package com.lorvatix.business.adpter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvivex.library.utils.NumberUtils;
import com.selvivex.library.utils.StringUtil;
import com.selvivex.library.utils.TimeUtils;
import com.selvivex.library.utils.ToastUtils;
import com.lorvatix.business.App;
import com.lorvatix.business.R;
import com.lorvatix.business.interfaces.OnPermissionCallback;
import com.lorvatix.business.module.order.LiveActivity;
import com.lorvatix.business.module.order.OrderDetailActivity;
import com.lorvatix.business.protocol.OrderDetailProtocol;
import com.lorvatix.business.utils.AppUtils;
import com.lorvatix.business.utils.ChatUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.simple.eventbus.EventBus;

public class OrderAdapter extends BaseQuickAdapter<OrderDetailProtocol> {
    /**
     * Kept for RxPermissions, which needs an Activity, and for toasts, colour lookups and starting
     * chat. Screen navigation instead uses the adapter's own mContext.
     */
    private Activity context;

    public OrderAdapter(Activity context, List<OrderDetailProtocol> data) {
        // R.layout.item_order is inflated for each row, and convert then fills it.
        super(R.layout.item_order, data);
        this.context = context;
    }

    @Override
    public void setNewData(List<OrderDetailProtocol> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderDetailProtocol item) {
        holder.setText(R.id.tv_project_address, "项目地址：" + item.getFullAddress());

        holder.setText(R.id.tv_name, "客户：" + StringUtil.nameFormat(item.getRealName()));
        holder.setText(R.id.tv_contact, "联系方式：" + NumberUtils.phoneDesensitization(item.getPhone()));
        // The stored count is divided by 60 twice to give hours. With an integer type, 5400
        // becomes 90 and then 1, so any remainder is dropped.
        holder.setText(R.id.tv_time, "使用时长：" + item.getRentHours() / 60 / 60 + "小时");
        // Listeners are set again on every bind, so a recycled row's handlers always refer to the
        // item currently bound to it.
        holder.getView(R.id.btnNext).setOnClickListener(v -> {
            if (item.getOrderStatus() == 3) { //进行中
                if (item.getNeedWriteOff()){  //需要核销
                    // The order id goes into a shared App-level holder before the post, so
                    // whichever subscriber handles the getCode tag can read which order to write
                    // off. The posted payload itself is only an empty string.
                    App.needWriteOffOrderId.set(item.getOrderId());
                    EventBus.getDefault().post("","getCode");
                }else {
                    LiveActivity.start(mContext,item.getOrderId());
                }
            } else { //其他状态跳转到详情
                // Every status other than 3 ends here, including pending and cancelled orders. The
                // detail screen receives the id under the orderId key.
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", item.getOrderId());
                mContext.startActivity(intent);
            }

        });

        holder.getView(R.id.tv_im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a null chat user name is rejected here. An empty string still goes on to
                // the permission request.
                if (item.getEaseMobUserName() == null){
                    Toast.makeText(context, "未找到联系人信息！", Toast.LENGTH_SHORT).show();
                    return;
                }//申请相关权限
                // Chat opens only when the callback reports grant as true. A refusal shows a toast
                // and does nothing more.
                ChatUtils.getInstance().requestPermission(new OnPermissionCallback() {
                    @Override
                    public void onCallback(boolean grant) {
                        if (grant){
                            ChatUtils.getInstance().chat(context,item.getRealName(),item.getEaseMobUserName());
                        }else {
                            ToastUtils.showShortToast(mContext,"请允许使用相关权限");
                        }
                    }
                });

            }
        });
        holder.getView(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new RxPermissions is built from the held Activity on each click, and request
                // emits one Boolean for CALL_PHONE.
                RxPermissions rxPermissions = new RxPermissions(context);
                rxPermissions.request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Observer<Boolean>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean hasPermission) {
                                if (hasPermission) {
                                    // Dials the raw phone number, not the masked one shown in the
                                    // row.
                                    AppUtils.call(context, item.getPhone());
                                } else {
                                    ToastUtils.showShortToast(context, "请打开拨号权限");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {


                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        // Besides the label, each branch sets the visibility of the call and chat buttons, and
        // they are shown only for statuses 3 and 4. A status outside 1 to 6 changes neither the
        // label nor the buttons, so the row keeps whatever its previous bind set.
        switch (item.getOrderStatus()) {
            case 1: //待接单
                holder.setVisible(R.id.tv_call, false);
                holder.setVisible(R.id.tv_im, false);

                TextView tvState=holder.getView(R.id.tv_order_status);
                tvState.setTextColor(ContextCompat.getColor(context, R.color.colorFF4D4D));
                // The pending label has two lines: the status name and getCountDownTimer formatted
                // by TimeUtils.formatMsToTime. It is computed once per bind, so it changes only
                // when the row is bound again.
                tvState.setText("待接单\n" + TimeUtils.formatMsToTime(item.getCountDownTimer()));
                break;

            // Status 6 falls through into the accepted branch, so it shows the same label and
            // colour as status 2.
            case 6:
            case 2://已接单
                holder.setVisible(R.id.tv_call, false);
                holder.setVisible(R.id.tv_im, false);
                holder.setText(R.id.tv_order_status, "已接单");
                TextView tvState1=holder.getView(R.id.tv_order_status);
                tvState1.setTextColor(ContextCompat.getColor(context, R.color.colorffa21f));
                break;

            case 3://进行中
                holder.setVisible(R.id.tv_call, true);
                holder.setVisible(R.id.tv_im, true);
                holder.setText(R.id.tv_order_status, "进行中");
                TextView tv4=holder.getView(R.id.tv_order_status);
                tv4.setTextColor(ContextCompat.getColor(context, R.color.color05A7E8));
                break;
            case 4://已完成
                holder.setVisible(R.id.tv_call, true);
                holder.setVisible(R.id.tv_im, true);
                holder.setText(R.id.tv_order_status, "已完成");
                TextView tv5=holder.getView(R.id.tv_order_status);
                tv5.setTextColor(ContextCompat.getColor(context, R.color.color777777));
                break;
            case 5://已取消
                holder.setVisible(R.id.tv_call, false);
                holder.setVisible(R.id.tv_im, false);
                holder.setText(R.id.tv_order_status, "已取消");
                TextView tv6=holder.getView(R.id.tv_order_status);
                tv6.setTextColor(ContextCompat.getColor(context, R.color.color777777));
                break;

        }
    }
}
