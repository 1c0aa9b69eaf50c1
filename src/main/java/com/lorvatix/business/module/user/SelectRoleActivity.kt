/*
 * Lets the user pick a role. Tapping the business layout saves the role through UserRepository,
 * then opens RealNameAuthActivity and closes this screen. The other layout only shows a fixed
 * toast, and getData loads nothing.
 */
package com.lorvatix.business.module.user

import android.os.Handler
import android.widget.FrameLayout
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import io.reactivex.functions.Consumer

class SelectRoleActivity : BaseDefaultActivity() {

    override fun initViews() {
        RxClick.clicks(findViewById<FrameLayout>(R.id.layoutBusiness), OnClickListener { setRole() })
        RxClick.clicks(findViewById<FrameLayout>(R.id.layoutNotOpen), OnClickListener { showToast("开发中，敬请期待") })
    }

    private fun setRole() {
        // Sends an empty string, 2, an empty string and true. If getDefault() returns null, the
        // call chain is skipped and null goes to addDisposable. On success, navigation waits 860
        // ms. The handler's callback returns false, so it handles no messages itself.
        addDisposable(
            UserRepository.getDefault()?.updateUserInfo("", 2, "", true)
                ?.subscribe(Consumer {
                    WeakRefHandler(Handler.Callback { false }).postDelayed({
                        start(RealNameAuthActivity())
                        finishActivity()
                    }, 860)
                }, Consumer {
                    // On failure the error is shown and the user stays on this screen.
                    showAPIError(this, it)
                })
        )
    }

    override fun getData() {
    }

    override fun getLayoutResID() = R.layout.activity_select_role

    override fun isRegisterEventBus() = false
}
