/*
 * First step of a three-screen password reset: it checks the typed mobile number, asks
 * UserRepository to send an SMS code, and on success opens ResetPassword2Activity with the number
 * in a "mobile" extra. It registers on the event bus so that it closes itself when the last step
 * posts the "resetPasswordSuc" tag.
 */
package com.lorvatix.business.module.user

import android.os.Bundle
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
import kotlinx.android.synthetic.main.activity_reset_password_1.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class ResetPassword1Activity : BaseDefaultActivity() {
    override fun getData() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_reset_password_1
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {

        RxClick.clicks(btnGetCaptcha, object : OnClickListener{
            override fun onClick(view: View?) {
                val mobile = StringUtil.getTxtString(etRegisterMobile)
                // A blank field stops here with a toast, so isMobilePhone only ever sees non-blank
                // text.
                if ( mobile.isNullOrBlank()){
                    showToast("请填写手机号")
                    return
                }
                if (!StringUtil.isMobilePhone(mobile)){
                    showToast(getString(R.string.mobile_not_correct))
                    return
                }
                // If UserRepository.default is null, the ?. chain skips the request with no
                // message. The 2 is the same value the later steps pass to check and initPassword.
                UserRepository.default?.sendSMS(mobile, 2)?.subscribe(Consumer {
                    val bundle = Bundle()
                    bundle.putString("mobile", mobile)
                    // The next screen opens only inside the success callback, so a failed send
                    // keeps the user here with the API error shown.
                    ActivityUtils.startActivity(this@ResetPassword1Activity, ResetPassword2Activity(), bundle)
                }, Consumer { error ->
                    showAPIError(this@ResetPassword1Activity, error)
                })
            }

        })
    }

    /**
     * Closes this screen once step three posts "resetPasswordSuc".
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "resetPasswordSuc")
    fun onReceive(obj: Any) {
        finishActivity()
    }

}
