/*
 * Lets the user bind a mobile number to an account by requesting an SMS code and then submitting
 * the number, the code, the "code" intent extra and the device's coordinates. initViews attaches
 * the text watchers first and then the two click handlers. The submit chain waits for a location
 * before calling bindMobile. A successful reply that carries a token is passed to
 * LoginManager.loginEaseMob. The timer field is shared by initTimer and onDestroy, and every
 * subscription is handed to the base activity's addDisposable.
 */
package com.lorvatix.business.module.user

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.LoginManager

import kotlinx.android.synthetic.main.activity_bind_mobile.*

class BindMobileActivity : BaseDefaultActivity() {
    // Held so onDestroy can cancel a running countdown; each successful SMS send cancels the
    // previous one and starts it again.
    private var timer: CountDownTimer? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_bind_mobile
    }

    override fun initViews() {

        // Read once here and captured by the submit handler, which passes it to bindMobile.
        val code = intent?.getStringExtra("code")

        addTextChangeListener()

        RxClick.clicks(tvGetBindCaptcha, object : OnClickListener {
            override fun onClick(view: View?) {
                val mobile = StringUtil.getTxtString(etBindMobile)

                // Only a minimum length is checked, so 12 characters pass here, but the submit
                // button is enabled only at exactly 11.
                if (mobile.isNullOrBlank() || mobile.length < 11) {
                    showToast("请输入11位手机号")
                    return
                }

                getCaptcha(mobile)
            }
        })

        RxClick.clicks(btnBindMobile, object : OnClickListener {
            override fun onClick(view: View?) {
                val mobile = StringUtil.getTxtString(etBindMobile)
                val captcha = StringUtil.getTxtString(etBindCaptcha)

                // bindMobile is called only after requestLocation emits, with latitude and
                // longitude turned into strings. A location failure reaches the same error handler
                // as an API failure.
                val disposable = LocationHelper.requestLocation().flatMap { location ->
                    UserRepository.getDefault()?.bindMobile(code!!, mobile!!, captcha!!, location.latitude.toString(), location.longitude.toString())
                }.subscribe(
                        {
                            val loginData = it.data
                            if (loginData != null) {
                                // Without a non-blank token nothing follows the successful reply.
                                if (!loginData.token.isNullOrBlank()) {
                                    LoginManager.getDefault().loginEaseMob(loginData, loginData.phone)
                                }

                            }
                        },
                        {
                            showAPIError(this@BindMobileActivity, it)
                        }
                )

                addDisposable(disposable)
            }

        })
    }

    private fun initTimer() {
        // The button stays disabled for the whole countdown. Cancelling first keeps two timers
        // from writing to the same view.
        tvGetBindCaptcha?.isEnabled = false
        timer?.cancel()
        // 60 000 ms in 1 000 ms ticks. A tick at 59 999 ms shows "59s", because the integer
        // division truncates.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (tvGetBindCaptcha != null) {
                    tvGetBindCaptcha?.text = "${millisUntilFinished / 1000}s"
                }
            }

            // The button is enabled again only here, together with the resend text.
            override fun onFinish() {
                if (tvGetBindCaptcha != null) {
                    tvGetBindCaptcha?.isEnabled = true
                }
                if (tvGetBindCaptcha != null) {
                    tvGetBindCaptcha?.text = "重新发送"
                }
            }
        }
        timer?.start()
    }

    private fun getCaptcha(mobile: String) {
        val disposable = UserRepository.getDefault()?.sendSMS(mobile, 3)
                ?.subscribe(
                        {
                            // The countdown starts only after the send succeeds. A failed send
                            // leaves the button enabled so the user can retry at once.
                            initTimer()
                            showToast("验证码已发送")
                        },
                        {
                            showAPIError(this@BindMobileActivity, it)
                        }
                )

        addDisposable(disposable)
    }

    override fun getData() {
    }

    override fun isRegisterEventBus(): Boolean {
        return false;
    }

    private fun addTextChangeListener() {
        // These flags are captured by both watchers, so each watcher sees the other field's last
        // state. They start true, which keeps the button disabled until both fields are valid.
        var isMobileEmpty = true
        var isCaptchaEmpty = true

        etBindMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // "Empty" here means anything other than exactly 11 characters. For example, 10
                // digits gives true and the button stays disabled.
                isMobileEmpty = s == null || s.isBlank() || s.length != 11
                btnBindMobile.isEnabled = !isMobileEmpty && !isCaptchaEmpty
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        etBindCaptcha.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The captcha must be exactly 6 characters. 5 or 7 characters keep the button
                // disabled.
                isCaptchaEmpty = s == null || s.isBlank() || s.length != 6
                btnBindMobile.isEnabled = !isMobileEmpty && !isCaptchaEmpty
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching views after the activity is destroyed.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }
}
