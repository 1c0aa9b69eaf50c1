/*
 * Password login screen: it checks the phone number and password, requests the device location,
 * calls LoginRepository.login, and passes the response data with the username to
 * LoginManager.loginEaseMob. The screen also clears the account field, opens the reset-password
 * flow, and switches the password field between masked and plain text. The isPasswordShow flag
 * holds which way the next switch goes. Errors from the location or login chain go to
 * showAPIError. onLoginSuc dismisses the global loading view, shows a toast and opens MainActivity
 * on the UI thread.
 */
package com.lorvatix.business.module.user

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.LoginRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.LoginManager
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.utils.DYAnalyticsHelper
import com.lorvatix.business.widget.loading.GlobalLoading

/**
 * 密码登录界面
 * */
class PasswordLoginActivity : BaseDefaultActivity() {

    /**
     * While true, the next tap on the eye button shows the password as plain text. The flag flips
     * after every tap that finds a non-blank password.
     */
    private var isPasswordShow = true

    companion object {
        /**
         * Opens this screen from any Context by setting the target class on a new Intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent().setClass(context, PasswordLoginActivity::class.java))
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_password_login
    }

    override fun getData() {

    }

    override fun initViews() {
        //清除输入框
        RxClick.clicks(findViewById<ImageView>(R.id.ivClearMobile), object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.etAccount).setText("")
            }
        })

        //忘记密码
        RxClick.clicks(findViewById<TextView>(R.id.tvForgetPassword), object : OnClickListener {
            override fun onClick(v: View?) {
                start(ResetPassword1Activity())
            }
        })

        RxClick.clicks(findViewById<Button>(R.id.btnLogin), object : OnClickListener {
            override fun onClick(v: View?) {
                // Both fields are read only when the button is clicked. The checks below run in
                // order, and the first one that fails shows a toast and stops without a network
                // call.
                val username = StringUtil.getTxtString(findViewById<EditText>(R.id.etAccount))
                val password = StringUtil.getTxtString(findViewById<EditText>(R.id.etPassword))
                if (TextUtils.isEmpty(username)) {
                    showToast(getString(R.string.mobile_not_allow_empty))
                    return
                }

                if (!StringUtil.isMobilePhone(username)) {
                    showToast(getString(R.string.mobile_not_correct))
                    return
                }

                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码")
                    return
                }

                // Length must be 6 to 18 inclusive. For example, "abc12" (5 chars) and a 19-char
                // string are both rejected before StringUtil.checkisLN and checkBothHave run.
                if (password.length < 6 || password.length > 18 || !StringUtil.checkisLN(password) || !StringUtil.checkBothHave(password)) {
                    showToast("密码仅支持6-18位数字+字母组合")
                    return
                }

                login(username, password)
            }
        })

        //显示/隐藏 密码
        RxClick.clicks(findViewById<FrameLayout>(R.id.layoutShowPwd), object : OnClickListener {
            override fun onClick(v: View?) {
                val txtString = StringUtil.getTxtString(findViewById<EditText>(R.id.etPassword))
                // An empty or blank field makes the tap do nothing, so neither the icon nor
                // isPasswordShow changes.
                if (txtString.isNullOrBlank()) {
                    return
                }
                if (isPasswordShow) {
                    findViewById<EditText>(R.id.etPassword).transformationMethod = HideReturnsTransformationMethod
                            .getInstance()// 设置成明文显示
                    findViewById<ImageView>(R.id.ivShowPwd).setImageResource(R.drawable.eye_open)
                } else {
                    findViewById<EditText>(R.id.etPassword).transformationMethod = PasswordTransformationMethod
                            .getInstance()// 设置成密文显示
                    findViewById<ImageView>(R.id.ivShowPwd).setImageResource(R.drawable.eye_close)
                }
                isPasswordShow = !isPasswordShow // 状态取反
                findViewById<EditText>(R.id.etPassword).requestFocus()// 焦点移动到最后
                // The cursor goes after the last character, using the length read before the
                // switch.
                findViewById<EditText>(R.id.etPassword).setSelection(txtString.length)
            }
        })


    }

    /**
     * 登陆
     * */
    private fun login(username: String, password: String) {
        // Same chain as the captcha login, but it uses LoginRepository.login with the username and
        // password. Because the !! sits inside the flatMap lambda, a null repository becomes an
        // error delivered to showAPIError.
        addDisposable(LocationHelper.requestLocation().flatMap { location ->
            LoginRepository.getDefault()!!.login(username, password, DYAnalyticsHelper.getDeviceId(this),
                DYAnalyticsHelper.getOaid(this), DYAnalyticsHelper.getAndroidId(this), location)
        }.subscribe({ LoginManager.getDefault().loginEaseMob(it.data, username) }, { showAPIError(it) }))
    }


    private fun onLoginSuc() {
        // The work is posted to the UI thread, so this method may be called from a background
        // thread.
        runOnUiThread {
            GlobalLoading.getDefault().dismiss()
            showToast("登录成功")
            start(MainActivity())
        }
    }

    override fun isRegisterEventBus(): Boolean {
        // This screen does not register with the event bus.
        return false
    }
}
