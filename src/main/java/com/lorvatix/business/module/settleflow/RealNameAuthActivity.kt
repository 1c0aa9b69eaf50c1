/*
 * Collects a real name and an ID number and rejects either one if it is empty. It then submits
 * both through UserRepository.authRealName. If the response data reports a passing status, the
 * screen opens OpenWalletActivity and finishes itself; otherwise the returned msg is shown and the
 * form stays. The back key exits the whole application through ActivityStackManager rather than
 * returning to an earlier screen. The drawer is set up the same way as on the wallet screen, minus
 * the user name.
 */
package com.lorvatix.business.module.settleflow

import android.text.InputFilter
import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.protocol.AuthRealNameProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.utils.FilterUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_real_name_auth.*

class RealNameAuthActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_real_name_auth
    override fun isRegisterEventBus(): Boolean = false
    // Only the down press of back is consumed, and it calls exitApplication. The up event and all
    // other keys fall through to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    ActivityStackManager.getAppManager().exitApplication(this)
                    return true;
                }
                return super.onKeyDown(keyCode, event)
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }
    override fun getData() {
    }

    override fun initViews() {
        initDrawerLayout()
        // The FilterUtils filter runs first, then the name is capped at 10 characters. Assigning
        // filters replaces any filters the field already had.
        etRealName.filters = arrayOf(FilterUtils.getFilter(this), InputFilter.LengthFilter(10))
        RxClick.clicks(btnPersonalAuth, OnClickListener {
            val realName = StringUtil.getTxtString(etRealName)
            // Only an empty string is rejected here. The ID number's format is not checked on this
            // screen at all.
            if (realName.isEmpty()) {
                showToast("请输入真实姓名")
                return@OnClickListener
            }
            val identifyCode = StringUtil.getTxtString(etIdNumber)
            if (identifyCode.isEmpty()) {
                showToast("请输入身份证号码")
                return@OnClickListener
            }
            // addDisposable ties the request to the base activity, so its handlers are attached to
            // this screen's lifetime there.
            addDisposable(UserRepository.getDefault()?.authRealName(identifyCode, realName)
                ?.subscribe(Consumer<BaseProtocol<AuthRealNameProtocol>> {
                    // A call that returns without error can still fail this check. When status is
                    // false, the server's msg is toasted and the user stays on the form to correct
                    // it.
                    if (it.data.isStatus()) {
                        showToast("认证通过")
                        start(OpenWalletActivity())
                        finishActivity()
                    } else {
                        showToast(it.data.msg)
                    }
                }, Consumer {
                    showAPIError(it)
                }))
        })
    }

    private fun initDrawerLayout() {
        RxClick.clicks(ivDrawer, OnClickListener { drawerLayout.openDrawer(Gravity.START) })
        val headerView = navigationView.getHeaderView(0)
        val layoutNavSetting = headerView.findViewById<LinearLayout>(R.id.layoutNavSetting)
        val layoutDevice = headerView.findViewById<LinearLayout>(R.id.layoutDevice)
        val tvDate = headerView.findViewById<TextView>(R.id.tvDate)
        tvDate?.text = "待录入"
        RxClick.clicks(layoutNavSetting, OnClickListener {
            start(SettingActivity())
            drawerLayout.closeDrawer(GravityCompat.START)
        })
        RxClick.clicks(layoutDevice, OnClickListener {
            //设备录入
            drawerLayout.closeDrawer(GravityCompat.START)
        })
        // the drawer takes half of the screen width
        val w = ScreenUtils.getScreenWidth(this) / 2
        // Same cast as on the wallet screen: navigationView's parent must be a DrawerLayout. Half
        // of the screen width is then written back as its width.
        val lp = navigationView.layoutParams as DrawerLayout.LayoutParams
        lp.width = w
        navigationView.layoutParams = lp
    }
}
