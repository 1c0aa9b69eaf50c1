/*
 * Final reset step: it checks a new password, submits it with the mobile and captcha carried over
 * from step two, and on success ends the reset flow and the current login. It does not register
 * for events itself. Instead it posts the "resetPasswordSuc" tag that steps one and two listen
 * for. A second click handler toggles whether the password field shows plain text and keeps the
 * cursor at the end. Both handlers share the password local and reread it from the field on each
 * click.
 */
package com.lorvatix.business.module.user

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.utils.ActivityUtil
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_reset_password_3.*
import org.simple.eventbus.EventBus

class ResetPassword3Activity : BaseDefaultActivity() {
    override fun getData() {

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_reset_password_3
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    /**
     * True means the next tap on the eye icon switches the field to plain text and shows the
     * open-eye image.
     */
    private var isPasswordShow = true

    override fun initViews() {
        val mobile = intent?.getStringExtra("mobile")
        val captcha = intent?.getStringExtra("captcha")
        var password: String = ""

        RxClick.clicks(btnSetNewPwd, object : OnClickListener{
            override fun onClick(view: View?) {
                password = StringUtil.getTxtString(etNewPassword)
                if (password.isNullOrBlank()){
                    showToast("请填写新密码")
                    return
                }

                // The length must be 6 to 18 inclusive, and both StringUtil checks must pass. For
                // example, the 5-character "abc12" fails on length before either check runs.
                if (password.length < 6 || password.length > 18 || !StringUtil.checkisLN(password) || !StringUtil.checkBothHave(password)) {
                    showToast("密码仅支持6-18位数字+字母组合")
                    return
                }

                // Missing extras are sent as empty strings rather than stopping the request. The
                // subscription is handed to addDisposable.
                addDisposable(UserRepository.default?.initPassword(mobile ?: "", password, captcha ?: "", 2)
                        ?.subscribe(Consumer {
                            // Posted before anything else so that steps one and two, which are
                            // subscribed on the main thread, finish themselves.
                            EventBus.getDefault().post("", "resetPasswordSuc")
                            showToast("密码重置成功")
                            // The stored account info is cleared before LoginActivity is started.
                            AccountManager.getDefault().cleanAccountInfo()
                            ActivityUtil.startWithLoginState(this@ResetPassword3Activity, LoginActivity())
                            ActivityStackManager.getAppManager().finishActivityForModifyPassword()
                        }, Consumer { error ->
                            showAPIError(this@ResetPassword3Activity, error)
                        }))
            }
        })

        RxClick.clicks(ivShowPassword, object : OnClickListener{
            override fun onClick(view: View?) {
                password = StringUtil.getTxtString(etNewPassword)
                // Nothing toggles while the field is blank, so the icon and the flag stay as they
                // are.
                if (password.isNullOrBlank())
                    return
                if (isPasswordShow) {
                    ivShowPassword.setImageResource(R.drawable.eye_open)
                    etNewPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    ivShowPassword.setImageResource(R.drawable.eye_close)
                    etNewPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                isPasswordShow = !isPasswordShow
                etNewPassword.requestFocus()
                // After the transformation changes, focusing the field and setting the selection
                // to the text length put the cursor back at the end.
                etNewPassword.setSelection(password.length)
            }
        })
    }
}
