/*
 * Resets a password through a phone verification code. The code field's listener checks the phone
 * number, requests a code through CommonRepository and starts the field's timer on success. Submit
 * checks phone, code and password in turn, calls LoginRepository.findPsw and closes the screen on
 * success. Every failure is shown through showAPIError.
 */
package com.lorvatix.business.module.user

import android.text.TextUtils
import android.view.View

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.CommonRepository
import com.lorvatix.business.data.repository.LoginRepository
import com.lorvatix.business.data.showAPIError

import kotlinx.android.synthetic.main.activity_find_password.*

class FindPasswordActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_find_password;
    }

    override fun initViews() {

        // Uses the same two phone checks as submit, so no code is requested for an empty or
        // malformed number.
        etVerifyCode.setCodeListener(View.OnClickListener {
            if (TextUtils.isEmpty(etPhoneNum.text)) {
                showToast(getString(R.string.mobile_not_allow_empty))
                return@OnClickListener
            }
            if (!StringUtil.isMobilePhone(etPhoneNum.text)) {
                showToast(getString(R.string.mobile_not_correct))
                return@OnClickListener
            }
            // If getDefault() returns null, the safe calls hand null to addDisposable and no
            // request is made.
            addDisposable(CommonRepository.getDefault()?.getCode(etPhoneNum.text, 2)?.subscribe({
                // The widget's timer starts only after a successful send.
                etVerifyCode.timerStart()
                showToast(getString(R.string.mobile_code_send_success))
            }, {
                showAPIError(this@FindPasswordActivity, it)
            }))
        })

        RxClick.clicks(layoutFinish, object : OnClickListener {
            override fun onClick(view: View?) {
                // Closes the screen without submitting.
                finishActivity(this@FindPasswordActivity)
            }

        })

        RxClick.clicks(btnSubmit, object : OnClickListener {
            override fun onClick(view: View) {
                // The checks run in order, and the first failure shows its message and returns. An
                // empty phone shows only mobile_not_allow_empty.
                if (TextUtils.isEmpty(etPhoneNum.text)) {
                    showToast(getString(R.string.mobile_not_allow_empty))
                    return
                }
                if (!StringUtil.isMobilePhone(etPhoneNum.text)) {
                    showToast(getString(R.string.mobile_not_correct))
                    return
                }
                // The code must be exactly 6 characters.
                if (TextUtils.isEmpty(etVerifyCode.text) || etVerifyCode.text.length != 6) {
                    showToast(getString(R.string.mobile_code_not_correct))
                    return
                }
                // The password is only checked for being non-empty. Length and content are not
                // checked.
                if (TextUtils.isEmpty(etPassword.text)) {
                    showToast(getString(R.string.password_not_allow_empty))
                    return
                }
                addDisposable(LoginRepository.getDefault()?.findPsw(etPhoneNum.text, etVerifyCode.text, etPassword.text)?.subscribe(
                        {
                            showToast("设置成功")
                            // The screen closes only on success. After an error the entered fields
                            // remain for another attempt.
                            finishActivity(this@FindPasswordActivity)
                        },
                        {
                            showAPIError(this@FindPasswordActivity, it)
                        }
                ))
            }
        })
    }

    override fun getData() {
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }
}
