/*
 * Captcha login screen: it shows the phone number passed in the "mobile" intent extra, then lets
 * the user resend the code or log in once the code box is filled. A 60-second countdown in the
 * shared timer field keeps the resend button disabled. A successful resend restarts that
 * countdown. A completed code first requests the device location, then calls loginSMS, and the
 * result goes to LoginManager.loginEaseMob. The timer is cancelled in onDestroy.
 */
package com.lorvatix.business.module.user

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.TextView

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.manager.LoginManager
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.utils.DYAnalyticsHelper

import io.reactivex.functions.Consumer

/**
 * 验证码登录界面
 * */
class InputCaptchaActivity : BaseDefaultActivity() {

    /**
     * HTML template for the phone number line. initViews swaps the literal word "mobile" for the
     * real number, which keeps the grey prefix and the dark number in their own font colours.
     */
    private var loginMobileStr = "<font color=#777777>验证码已发送到 </font><font color=#303030>+86 mobile</font>"
    private var timer: CountDownTimer? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_input_captcha
    }

    override fun getData() {

    }

    override fun initViews() {
        val mobile = intent?.getStringExtra("mobile")
        // The "mobile" extra must be present, because mobile!! throws if it is missing.
        findViewById<TextView>(R.id.tvLoginMobile).text = Html.fromHtml(loginMobileStr.replace("mobile", mobile!!))
        // The countdown starts as soon as the screen opens, so the resend button is disabled for
        // the first 60 seconds.
        initTimer()

        RxClick.clicks(findViewById<TextView>(R.id.tvSendCaptcha), object : OnClickListener{
            override fun onClick(v: View?) {
                getCaptcha(mobile)
            }
        })

        findViewById<AutoInputView>(R.id.etLoginCaptcha).setInputListener(object : AutoInputView.InputListener {
            override fun onInputCompleted(code: String?) {
                login(mobile, code!!)
            }
        })
    }

    private fun initTimer() {
        findViewById<TextView>(R.id.tvSendCaptcha)?.isEnabled = false
        // Runs for 60000 ms and ticks every 1000 ms. With 45300 ms left, integer division shows
        // "重新发送 45s".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tvSendCaptcha).setTextColor(Color.parseColor("#777777"))
                findViewById<TextView>(R.id.tvSendCaptcha)?.text = "重新发送 " + millisUntilFinished / 1000 + "s"
            }

            // When the countdown ends, the resend button is enabled again and turns blue.
            override fun onFinish() {
                findViewById<TextView>(R.id.tvSendCaptcha)?.isEnabled = true
                findViewById<TextView>(R.id.tvSendCaptcha).setTextColor(Color.parseColor("#38B5E7"))
                findViewById<TextView>(R.id.tvSendCaptcha)?.text = "重新发送"
            }
        }
        timer?.start()
    }

    /**
     * 获取验证码
     * */
    private fun getCaptcha(mobile: String) {
        // The countdown restarts only after the server accepts the request. A failure goes to
        // showAPIError and leaves the button as it is.
        addDisposable(UserRepository.getDefault()?.sendSMS(mobile, 0)?.subscribe(Consumer<BaseProtocol<*>> {
            initTimer()
            showToast("验证码已发送")
        }, Consumer<Throwable> { throwable -> showAPIError(throwable) }))
    }

    /**
     * 登陆
     * */
    private fun login(mobile: String, captcha: String) {
        // The location is requested first and flatMapped into loginSMS with the device, OAID and
        // Android IDs. On success the response data and mobile number go to loginEaseMob. Any
        // error goes to showAPIError.
        addDisposable(LocationHelper.requestLocation().flatMap { location ->
            UserRepository.getDefault().loginSMS(mobile, captcha, DYAnalyticsHelper.getDeviceId(this),
                DYAnalyticsHelper.getOaid(this), DYAnalyticsHelper.getAndroidId(this), location)
        }.subscribe({ LoginManager.getDefault().loginEaseMob(it.data, mobile) }, { showAPIError(it) }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no tick touches this activity's views after it is destroyed.
        timer?.cancel()
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }
}
