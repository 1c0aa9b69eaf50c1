/*
 * Builds a dialog that cannot be cancelled, where the user types an SMS captcha to finish binding
 * a bank card. On show, it puts the formatted mobile number into a coloured HTML line, starts a
 * 60-second countdown that blocks resending, and records whatever the input field reports. After
 * the countdown ends, the resend button asks for a new captcha and replaces the card type and
 * trance number that confirm later sends. Confirm posts the bind request. Success dismisses the
 * dialog, stops the timer and calls back with "success", while failure empties the input so the
 * user can try again.
 */
package com.lorvatix.business.widget

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GsonUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnInputCaptchaCallBack
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.BindCardCaptchaProtocol
import io.reactivex.functions.Consumer

/**
 * Shows the bank-card captcha dialog. All state lives in the companion object, so every dialog
 * shown shares one timer, one captcha and one resend flag; each dialog starts with no captcha.
 */
class BindCardCaptchaDialog private constructor() {
    companion object {
        /**
         * Starts false and turns true only in onFinish, and initTimer resets it to false, so
         * resend clicks are ignored while a countdown runs.
         */
        private var isCanGetCaptcha = false
        /**
         * initTimer cancels whatever timer is stored here before replacing it, so only the newest
         * countdown keeps updating a button.
         */
        private var timer: CountDownTimer? = null

        /**
         * 展示验证码弹窗
         */
        fun showCaptchaDialog(context: Context,
                              name: String,
                              bankName: String,
                              bankNumber: String,
                              cardType: Int,
                              tranceNum: String,
                              mobile: String,
                              idNumber: String,
                              captchaCallBack: OnInputCaptchaCallBack?) {
            // The click lambdas capture these copies of the caller's values, and a successful
            // resend overwrites them so confirm sends the newest card type and trance number.
            var mCardType = cardType
            var mTranceNum = tranceNum
            val builder = AlertDialog.Builder(context)
            val alertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.setCancelable(false)
            // The window content is set only after show(), because the dialog's own creation would
            // otherwise replace a custom view set earlier.
            alertDialog.show()
            val customView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_bank_card_captcha, null)
            alertDialog.window?.setContentView(customView)
            // Clearing this flag lets the soft keyboard open for the input field inside an
            // AlertDialog.
            alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val pwdInputFiled = customView.findViewById<AutoInputView>(R.id.pwdInputFiled)
            val tvMobile = customView.findViewById<TextView>(R.id.tvMobile)
            val btnGetCaptcha = customView.findViewById<Button>(R.id.btnGetCaptcha)
            val btnConfirm = customView.findViewById<Button>(R.id.btnConfirm)
            val closeLayout = customView.findViewById<FrameLayout>(R.id.layoutCloseTradePwd)
            val formatMobile = StringUtil.formatMobileNumber(mobile)
            val source = "<font color=#777777>已向你</font><font color=#05A7E8>mobile</font><font color=#777777>的手机号</font>"
            // The placeholder word "mobile" inside the blue font tag is swapped for the formatted
            // number, so only the number is drawn in blue between grey text.
            val result = source.replace("mobile", formatMobile)
            tvMobile.text = Html.fromHtml(result)
            // The countdown starts as soon as the dialog opens, so resend stays disabled for the
            // first minute.
            initTimer(btnGetCaptcha)

            //输入框获取焦点并记录输入的验证码
            pwdInputFiled.requestFocus()
            // Because captcha is shared, it is emptied here and whenever the field is cleared, so
            // no earlier code is sent for this one.
            captcha = ""
            pwdInputFiled.setInputListener { inputText -> captcha = inputText }

            //关闭按钮
            RxClick.clicks(closeLayout, OnClickListener { _ ->
                alertDialog.dismiss()
                // Cancelling stops the ticks from writing to this closed dialog's button, and
                // isCanGetCaptcha stays false until the next initTimer.
                timer?.cancel()
            })

            //重新获取验证码
            RxClick.clicks(btnGetCaptcha, OnClickListener { _ ->
                if (isCanGetCaptcha) {
                    // Spaces are stripped from the card number, so "6222 0200" is sent as
                    // "62220200". If getDefault() returns null, no request is made.
                    val request = WalletRepository.getDefault()
                        ?.sendBindCardCaptcha(bankNumber.replace(" ", ""), name, mobile, idNumber)
                    request?.subscribe(Consumer { response: BaseProtocol<String> ->
                        initTimer(btnGetCaptcha)
                        val bindCardCaptchaProtocol = GsonUtils.parseJsonWithGson(response.data, BindCardCaptchaProtocol::class.java) as BindCardCaptchaProtocol
                        mCardType = bindCardCaptchaProtocol.cardType.toInt()
                        mTranceNum = bindCardCaptchaProtocol.tranceNum
                    }, Consumer { throwable -> showAPIError((context as Activity), throwable) })
                }
            })

            //绑定银行卡
            RxClick.clicks(btnConfirm, OnClickListener { _ ->
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.showShortToast(context, "请输入验证码")
                    return@OnClickListener
                }
                // A null repository means the confirm click sends nothing and the dialog stays
                // open.
                val request = WalletRepository.getDefault()
                    ?.bindBankCard(mCardType,
                        bankNumber.replace(" ", ""),
                        bankName,
                        idNumber,
                        mTranceNum,
                        captcha,
                        mobile)
                request?.subscribe(Consumer { _ ->
                    pwdInputFiled.setText("")
                    alertDialog.dismiss()
                    timer?.cancel()
                    // The callback always receives the literal "success", and only after the
                    // dialog and timer are shut down.
                    captchaCallBack?.onCallBack("success")
                }, Consumer { throwable ->
                    pwdInputFiled.setText("")
                    // The shared captcha is emptied along with the field, so the next confirm
                    // shows the empty-captcha toast until new digits arrive.
                    captcha = ""
                    showAPIError((context as Activity), throwable)
                })
            })
        }

        /**
         * Holds the last text from the input listener. Confirm checks it and sends it as the code.
         */
        private var captcha: String = ""
        private fun initTimer(btnGetCaptcha: Button) {
            timer?.cancel()
            isCanGetCaptcha = false
            // Runs for 60000 ms in total and ticks every 1000 ms.
            timer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division drops the fraction, so 59400 ms left shows "59".
                    val seconds = millisUntilFinished / 1000
                    btnGetCaptcha.text = "$seconds"
                }

                override fun onFinish() {
                    isCanGetCaptcha = true
                    // Turns resend back on and puts the retry label on the button.
                    btnGetCaptcha.text = "重新获取"
                }
            }
            timer?.start()
        }
    }

}
