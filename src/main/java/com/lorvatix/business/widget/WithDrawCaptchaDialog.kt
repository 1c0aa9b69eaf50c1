/*
 * Shows a withdrawal dialog that cannot be cancelled, where the user enters a captcha and confirms
 * a pending payment. showTradeCaptcha builds the view and fills in the bank info, phone number,
 * amount and fee. It then wires three clicks: close, request a new code, and confirm. A successful
 * new request calls WalletRepository.withDraw again and replaces the order and trade numbers that
 * confirm later sends to payConfirm. The countdown in initTimer gates new requests, and each new
 * dialog overwrites the shared timer, gate flag and captcha held in the companion object.
 */
package com.lorvatix.business.widget

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnInputCaptchaCallBack

/**
 * The private constructor leaves the companion's showTradeCaptcha as the only way to open the
 * dialog.
 */
class WithDrawCaptchaDialog private constructor() {

    companion object {

        /**
         * The countdown, the request gate and the entered code live in the companion object, so
         * every dialog shown through it shares them; a new dialog starts with no code.
         */
        private var timer: CountDownTimer? = null

        /**
         * Set true only when a countdown finishes; initTimer sets it back to false each time it
         * starts a countdown.
         */
        private var isCanGetCaptcha = false

        /**
         * Filled only when AutoInputView reports a completed input. It is cleared for each new
         * dialog and after a failed confirm, and confirm refuses to send while it is empty.
         */
        private var captcha = ""

        fun showTradeCaptcha(context: Context, bankInfo: String, bankId: String, mobile: String, amount: String, bizOrderNo: String, tradeNo: String, serviceFree: Double, onCallBack: OnInputCaptchaCallBack?) {
            // Held as vars because a successful new request replaces them, and the confirm handler
            // reads them at click time, so confirm sends the latest order and trade numbers.
            var mBizOrderNo = bizOrderNo
            var mTradeNo = tradeNo
            val dialog = AlertDialog.Builder(context).create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()

            val view = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_captcha, null)
            dialog.window?.setContentView(view)
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the input view inside
            // the AlertDialog.
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

            val inputView = view.findViewById<AutoInputView>(R.id.inputView)
            val layoutFree = view.findViewById<FrameLayout>(R.id.layoutFree)
            val tvMethod = view.findViewById<TextView>(R.id.tvMethod)
            val tvMobile = view.findViewById<TextView>(R.id.tvMobile)
            val btnGetCaptcha = view.findViewById<Button>(R.id.btnGetCaptcha)
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            val layoutCloseTradePwd = view.findViewById<FrameLayout>(R.id.layoutCloseTradePwd)
            val tvServiceFree = view.findViewById<TextView>(R.id.tvServiceFree)
            val tvTradeAmount = view.findViewById<TextView>(R.id.tvTradeAmount)

            if (!TextUtils.isEmpty(bankInfo)) {
                tvMethod.text = bankInfo
            }

            val hideMobile = StringUtil.formatMobileNumber(mobile)
            // The literal word mobile in the HTML template is replaced by the formatted number, so
            // it shows inside the middle colored span.
            tvMobile.text = Html.fromHtml("<font color=#777777>已向你</font><font color=#05A7E8>mobile</font><font color=#777777>的手机号</font>".replace("mobile", hideMobile))

            //提现金额
            tvTradeAmount.text = "￥${NumberUtils.formatDecimal(amount.toDouble(), 2)}"

            //手续费
            if (serviceFree != 0.0) {
                tvServiceFree.text = "￥${NumberUtils.formatDecimal(serviceFree, 2)}"
            } else {
                layoutFree.visibility = View.GONE
            }

            //弹软键盘
            inputView.requestFocus()

            //验证码改变回调
            captcha = ""
            inputView.setInputListener(object : AutoInputView.InputListener {
                override fun onInputCompleted(text: String) {
                    captcha = text
                }
            })

            //初始化验证码倒计时按钮
            initTimer(btnGetCaptcha)

            //关闭
            RxClick.clicks(layoutCloseTradePwd, object : OnClickListener {
                override fun onClick(v: View) {
                    dialog.dismiss()
                    // Cancelling stops onTick and onFinish from writing to the button of a
                    // dismissed dialog.
                    timer?.cancel()
                }
            })

            //获取验证码
            RxClick.clicks(btnGetCaptcha, object : OnClickListener {
                override fun onClick(v: View) {
                    // Clicks while a countdown runs are ignored without any message.
                    if (isCanGetCaptcha) {
                        WalletRepository.default?.withDraw(amount.toDouble(), bankId)?.subscribe({
                            mBizOrderNo = it.data.bizOrderNo
                            // A null or blank tradeNo is stored as an empty string.
                            mTradeNo = if (it.data.tradeNo.isNullOrBlank()) "" else it.data.tradeNo
                            // The countdown restarts only on success; after an error the gate
                            // stays open, so the user can request again at once.
                            initTimer(btnGetCaptcha)
                        }, {
                            showAPIError(context as Activity, it)
                        })
                    }
                }
            })

            //确定
            RxClick.clicks(btnConfirm, object : OnClickListener {
                override fun onClick(v: View) {
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.showShortToast(context, "请输入验证码")
                        return
                    }
                    // Sends the order and trade numbers current at click time, which may come from
                    // a later withDraw response.
                    WalletRepository.default?.payConfirm(mBizOrderNo, captcha, mTradeNo, 3)?.subscribe({
                        inputView.setText("")
                        dialog.dismiss()
                        timer?.cancel()
                        onCallBack?.onCallBack("success")
                    }, {
                        inputView.setText("")
                        // After a failure both the view and the stored code are cleared, so a full
                        // new code must be entered.
                        captcha = ""
                        showAPIError(context as Activity, it)
                    })
                }
            })
        }

        private fun initTimer(button: Button) {
            // A running countdown blocks new captcha requests until it finishes
            timer?.cancel()
            isCanGetCaptcha = false
            // The countdown lasts 60 000 ms and ticks every 1 000 ms. Integer division shows whole
            // seconds left, so 59 400 ms remaining shows 59.
            timer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onFinish() {
                    button.text = "重新获取"
                    // The gate reopens only here, once the full minute has passed.
                    isCanGetCaptcha = true
                }

                override fun onTick(millisUntilFinished: Long) {
                    button.text = "" + millisUntilFinished / 1000
                }
            }
            timer?.start()
        }

    }
}
