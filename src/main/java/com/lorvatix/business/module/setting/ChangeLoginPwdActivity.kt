/*
 * Lets the user change the login password. The button handler validates the three inputs locally,
 * and then changePassword calls the repository. On success the account is cleared, and after a
 * short delay the app goes to login and posts signOut and changeLoginPassSuc so other screens
 * close. Failures go to showAPIError.
 */
package com.lorvatix.business.module.setting

import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.selvivex.library.ext.disableIfNoInput
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.library.manager.ActivityStackManager
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.utils.ActivityUtil
import io.reactivex.functions.Consumer
import org.simple.eventbus.EventBus

class ChangeLoginPwdActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_change_login_pwd
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        val btnChangePwd = findViewById<Button>(R.id.btnChangePwd)
        btnChangePwd.disableIfNoInput(
            findViewById<EditText>(R.id.etOldPwd),
            findViewById<EditText>(R.id.etNewPwd1),
            findViewById<EditText>(R.id.etNewPwd2)
        )
        RxClick.clicks(btnChangePwd, object : OnClickListener {
            override fun onClick(view: View?) {
                var oldPwd = StringUtil.getTxtString(findViewById<EditText>(R.id.etOldPwd))
                var newPwd1 = StringUtil.getTxtString(findViewById<EditText>(R.id.etNewPwd1))
                var newPwd2 = StringUtil.getTxtString(findViewById<EditText>(R.id.etNewPwd2))
                // Checks run in order and stop at the first failure: old password present, new
                // password present and at least 6 characters, confirmation present and at least 6
                // characters, then both new entries equal. Example: old "abc" with new "12345"
                // stops at the first length check.
                if (oldPwd == null || oldPwd.isNullOrBlank()) {
                    showToast("请填写旧密码")
                    return
                }
                if (newPwd1 == null || newPwd1.isNullOrBlank()) {
                    showToast("请输入6-18位字母、数字密码")
                    return
                }
                if (newPwd1.length < 6) {
                    showToast("新密码必须为6-18位字母、数字格式")
                    return
                }
                if (newPwd2 == null || newPwd2.isNullOrBlank()) {
                    showToast("请再次输入6-18位字母、数字密码")
                    return
                }
                if (newPwd2.length < 6) {
                    showToast("新密码必须为6-18位字母、数字格式")
                    return
                }
                // Equality is compared only after both lengths pass, so a short confirmation
                // reports its length rather than a mismatch.
                if (newPwd1 != newPwd2) {
                    showToast("新密码两次输入不一致")
                    return
                }
                changePassword(oldPwd, newPwd1, newPwd2)
            }
        })
    }

    private fun changePassword(oldPwd: String, newPwd1: String, newPwd2: String) {
        // The subscription is handed to addDisposable. The response body is ignored, and success
        // alone triggers the logout flow.
        addDisposable(
            UserRepository.getDefault()?.changePassword(oldPwd, newPwd1, newPwd2)
                ?.subscribe(Consumer { t: BaseProtocol<Any> ->
                    showToast("密码修改成功，请重新登录")
                    // Account info is cleared right away, before the delayed navigation to
                    // LoginActivity.
                    AccountManager.getDefault().cleanAccountInfo()
                    // A handler whose callback returns false runs the steps below 860 ms after the
                    // success toast is shown.
                    WeakRefHandler(Handler.Callback { false }).postDelayed(
                        {
                            ActivityUtil.startWithLoginState(
                                this,
                                LoginActivity()
                            )
                            // signOut is posted before changeLoginPassSuc. The latter is the tag
                            // AccountSafetyActivity subscribes to in order to finish itself.
                            EventBus.getDefault().post("", "signOut")
                            EventBus.getDefault().post("", "changeLoginPassSuc")
                            ActivityStackManager.getAppManager()
                                .finishActivityForModifyPassword()
                        },
                        860
                    )

                }, Consumer { t: Throwable ->
                    showAPIError(this, t)
                })
        )
    }

    override fun getData() {

    }
}
