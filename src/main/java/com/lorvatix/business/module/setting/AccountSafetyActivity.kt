/*
 * Shows the account's formatted ID number and sends taps to the password-change and user-info
 * screens. It subscribes on the event bus to the changeLoginPassSuc tag, which
 * ChangeLoginPwdActivity posts after a successful change, and then finishes itself.
 */
package com.lorvatix.business.module.setting

import android.view.View
import com.allen.library.SuperTextView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.user.UserInfoActivity
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class AccountSafetyActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_account_safety
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        // The right-hand text is the ID number from AccountManager, passed through
        // StringUtil.formatIdCard.
        findViewById<SuperTextView>(R.id.stvIdCard).setRightString(StringUtil.formatIdCard(AccountManager.getDefault().idNumber))
        RxClick.clicks(findViewById<SuperTextView>(R.id.stvChangeLoginPwd), object : OnClickListener {
            override fun onClick(view: View?) {
                start(ChangeLoginPwdActivity())
            }
        })
        RxClick.clicks(findViewById<SuperTextView>(R.id.stvIdCard), object : OnClickListener {
            override fun onClick(view: View?) {
                start(UserInfoActivity())
            }
        })
    }

    /**
     * 登录密码修改成功后关闭本页
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "changeLoginPassSuc")
    fun onAuthSuc(event: Any) {
        finishActivity()
    }

    /**
     * Nothing is loaded here; the screen only reads account data already held in AccountManager.
     */
    override fun getData() {

    }
}
