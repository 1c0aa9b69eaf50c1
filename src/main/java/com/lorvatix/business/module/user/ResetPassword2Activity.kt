/*
 * Second reset step: it shows where the code went, runs a 60-second resend countdown, and checks
 * the entered code with UserRepository.check before passing mobile and captcha on to
 * ResetPassword3Activity. The "mobile" extra from step one feeds both the resend call and the
 * check call. A successful resend restarts the countdown through initTimer, and onDestroy cancels
 * whichever timer was stored last. Like step one, it listens for "resetPasswordSuc", so it closes
 * after step three succeeds.
 */
package com.lorvatix.business.module.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_reset_password_2.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ResetPassword2Activity : BaseDefaultActivity() {
    override fun getData() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_reset_password_2
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        val mobile = intent?.getStringExtra("mobile")
        tvMobile.text = "验证码已发送至 +86 $mobile"
        // The countdown starts on entry because step one already sent a code, so resend stays
        // disabled for the first minute.
        initTimer()
        RxClick.clicks(btnGetCaptchaAgain, object : OnClickListener{
            override fun onClick(view: View?) {
                UserRepository.default?.sendSMS(mobile!!, 2)?.subscribe(Consumer {
                    initTimer()
                }, Consumer { error ->
                    showAPIError(this@ResetPassword2Activity, error)
                })
            }
        })

        RxClick.clicks(btnResetPassword, object : OnClickListener{
            override fun onClick(view: View?) {
                var captcha = StringUtil.getTxtString(etCaptcha)
                // Only emptiness and length are checked here. For example, "12345" (5 characters)
                // is rejected locally, while any 6-character text goes to the server.
                if (TextUtils.isEmpty(captcha) || captcha.length != 6){
                    showToast("请输入正确的验证码")
                    return
                }
                UserRepository.default?.check(mobile!!, captcha, 2)
                        ?.subscribe(Consumer {

                            // Both values are passed on because step three sends the captcha again
                            // to initPassword.
                            var bundle = Bundle()
                            bundle.putString("mobile", mobile)
                            bundle.putString("captcha", captcha)
                            ActivityUtils.startActivity(this@ResetPassword2Activity, ResetPassword3Activity(), bundle)
                        }, Consumer { error ->
                            showAPIError(this@ResetPassword2Activity, error)
                        })
            }
        })
    }

    /**
     * Holds the latest countdown so that onDestroy can cancel it.
     */
    private var timer: CountDownTimer? = null
    fun initTimer() {
        // The button is disabled before the timer starts, so it cannot be pressed again until
        // onFinish.
        btnGetCaptchaAgain?.isEnabled = false

        // Ticks every 1000 ms for 60 000 ms. onTick shows whole seconds left, so 59 400 ms
        // remaining displays as 59.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnGetCaptchaAgain?.text = "" + millisUntilFinished / 1000
            }

            override fun onFinish() {

                // Because the button is re-enabled only here, a resend is possible at most once
                // per countdown.
                btnGetCaptchaAgain?.isEnabled = true
                btnGetCaptchaAgain?.text = "重新获取"
            }
        }
        timer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        timer?.cancel()
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "resetPasswordSuc")
    fun onReceive(obj: Any) {
        finishActivity()
    }
}
