/*
 * Shows one order's details and completes the order once the code typed into pwdInputFiled is
 * complete. getData calls getOrderInfo, which fills the views and stores phoneNum and
 * huanXinUserId. The call and message buttons read those two fields, so before the detail response
 * arrives they act on empty or null values. When input is complete, startOrFinishOrder is sent
 * with the order id and the entered text. On success the activity goes to MainActivity and
 * finishes.
 */
package com.lorvatix.business.module.order

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.os.Handler
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnPermissionCallback
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_confirm_order_new.*

/**
 * @description : 确认完成
 */
class ConfirmOrderActivity : BaseDefaultActivity() {

    // Read from the launch intent on first use; a missing extra becomes an empty string, which is
    // passed unchanged to both repository calls.
    private val orderIdValue by lazy { intent.getStringExtra(INTENT_EXTRA_ORDER_ID) ?: "" }
    private var phoneNum: String = ""
    // Stays null until the order detail arrives; the message button refuses to open a chat while
    // it is null or blank.
    private var huanXinUserId: String? = null

    override fun getLayoutResID() = R.layout.activity_confirm_order_new

    override fun isRegisterEventBus() = false

    override fun initViews() {
        titleBar.setTitleBarElevation(0F)
        RxClick.clicks(findViewById<TextView>(R.id.ivCall), object : OnClickListener {
            override fun onClick(view: View) {
                // Permission is requested on every tap; phoneNum is still "" if the detail request
                // has not yet succeeded.
                RxPermissions(this@ConfirmOrderActivity).request(Manifest.permission.CALL_PHONE)
                        .subscribe {
                            if (it) {
                                AppUtils.call(this@ConfirmOrderActivity, phoneNum)
                            } else {
                                showToast("请打开拨号权限")
                            }
                        }
            }
        })
        RxClick.clicks(findViewById<TextView>(R.id.ivMessage), object : OnClickListener {
            override fun onClick(view: View) {
                // Checked before asking for chat permissions, so no permission prompt appears when
                // there is no contact.
                if (huanXinUserId.isNullOrBlank()) {
                    showToast("未找到联系人信息！")
                    return
                }
                ChatUtils.getInstance().requestPermission(object : OnPermissionCallback {
                    override fun onCallback(isGranted: Boolean) {
                        if (isGranted) {
                            // The chat name comes from textClient as displayed, which getOrderInfo
                            // sets from realName.
                            ChatUtils.getInstance().chat(this@ConfirmOrderActivity, textClient.text.toString(), huanXinUserId)
                        } else {
                            showToast("请允许使用相关权限")
                        }
                    }
                })
            }
        })
        pwdInputFiled.setInputListener(object : AutoInputView.InputListener {
            override fun onInputCompleted(result: String) {
                // Sends the field's full text rather than the result argument; if
                // OrderRepository.default is null the safe-call chain makes no request.
                addDisposable(OrderRepository.default?.startOrFinishOrder(getOrderId(), pwdInputFiled.text.toString())?.subscribe({
                    showToast("订单已完成")
                    start(MainActivity())
                    finishActivity()
                }) {
                    showAPIError(it)
                })
            }
        })
        // A touch schedules a focus request 700 ms later, made only if the field has no focus
        // then; returning false lets the view still handle the touch.
        pwdInputFiled.setOnTouchListener { _, _ ->
            Handler().postDelayed({ if (!pwdInputFiled.isFocused) pwdInputFiled.requestFocus() }, 700)
            return@setOnTouchListener false
        }
    }

    override fun getData() {
        getOrderInfo()
    }

    private fun getOrderInfo() {
        addDisposable(OrderRepository.default?.getOffOrderDetail(getOrderId())?.subscribe({
            // A response with null data leaves every view and both contact fields unchanged.
            it.data?.let {
                phoneNum = it.phone
                tvDuration.text = "${it.timeDesc}"
                textClient.text = "${it.realName}"
                tvStartTime.text = "${it.startTime}"
                tvEndTime.text = "${it.endTime}"
                tvPayMoney.text = "${it.orderAmount}"
                tvMyIncome.text = "${it.incomeAmount}"
                tvPayBack.text = "${it.refundAmount}"
                huanXinUserId = it.easemobUserName
                GlideUtils.loadAvatar(this, it.headUrl, ivAvatar)
            }
        }, {
            showAPIError(it)
        }))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed on ACTION_DOWN, so it never reaches super and cannot close this
        // screen; all other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun getOrderId() = orderIdValue

    companion object {
        private const val INTENT_EXTRA_ORDER_ID = "intent_extra_order_id"

        /**
         * Sets the order id extra that orderIdValue reads.
         */
        @JvmStatic
        fun start(context: Context, orderId: String) {
            context.startActivity(Intent(context, ConfirmOrderActivity::class.java)
                    .putExtra(INTENT_EXTRA_ORDER_ID, orderId))
        }
    }

}
