/*
 * Collects a real name and an ID card number, sends them to the user repository for verification,
 * and on a passing result opens LiveMainActivity and closes itself. The title bar's back button is
 * hidden and the hardware back key exits the whole application, so this screen offers no path back
 * to an earlier page.
 */
package com.lorvatix.business.module.live

import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.AuthRealNameProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.utils.FilterUtils
import io.reactivex.functions.Consumer

class RealNameActivity : BaseDefaultActivity() {
    /**
     * 获得页面布局
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_real_name
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        findViewById<TitleBar>(R.id.tbRealName).hideOrShowBackButton(false)

        // 限制姓名输入
        val etRealName = findViewById<EditText>(R.id.etRealName)
        // The name field gets the FilterUtils filter plus a 10-character cap; assigning the array
        // replaces any filters set in the layout.
        val filter = FilterUtils.getFilter(this)
        val filters = arrayOf(filter, InputFilter.LengthFilter(10))
        etRealName.filters = filters

        RxClick.clicks(findViewById<Button>(R.id.btnPersonalAuth),object : OnClickListener {
            override fun onClick(view: View) {
                val name = StringUtil.getTxtString(findViewById<EditText>(R.id.etRealName))
                // Checks run in order, name before ID number, so an empty name is reported even
                // when both fields are empty; neither value is checked for format here.
                if (name.isEmpty()) {
                    showToast("请输入真实姓名")
                    return
                }

                val cardNumber = StringUtil.getTxtString(findViewById<EditText>(R.id.etIdNumber))

                if (cardNumber.isEmpty()) {
                    showToast("请输入身份证号码")
                    return
                }

                // The subscription is handed to addDisposable; the outcome depends on
                // data.isStatus rather than on the request completing, and a refused verification
                // shows the server's msg while staying on this screen.
                addDisposable(
                    UserRepository.default?.authRealName(cardNumber, name)?.subscribe(
                        Consumer<BaseProtocol<AuthRealNameProtocol>?> { response ->
                            if (response.data.isStatus) {
                                showToast("认证通过")
                                start(LiveMainActivity())
                                finishActivity()
                            } else {
                                showToast(response.data.msg)
                            }
                        },
                        Consumer { throwable -> showAPIError(this@RealNameActivity, throwable) }
                    )
                )
            }

        })

    }

    override fun getData() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {


        // Only the key press, not its release, triggers the exit; returning true consumes the
        // event so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {// 按下返回键时退出应用
            ActivityStackManager.getAppManager().exitApplication(this)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
