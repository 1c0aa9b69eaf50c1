/*
 * Runs the wallet-opening step. On load, addMember is called and its success leads to an SMS code
 * request, and so does the "重复开通钱包功能" error. The user types the code, and a successful bindMobile
 * sets hasOpened and moves on to SignActivity. The code button is driven by a 60-second
 * CountDownTimer kept in timer. The timer and compositeDisposable are both released in onDestroy.
 * The side drawer shows the account's real name and a settings entry, and it is sized to half the
 * screen width.
 */
package com.lorvatix.business.module.settleflow

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.module.wallet.SignActivity
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_open_wallet.*

@Suppress("UNCHECKED_CAST")
open class OpenWalletActivity : BaseDefaultActivity() {
    // Holds the running countdown so initTimer can cancel a previous one and onDestroy can stop it
    // once the screen is gone.
    private var timer: CountDownTimer? = null
    // Holds the SMS code request subscriptions; onDestroy disposes them all at once.
    private val compositeDisposable = CompositeDisposable()
    override fun getLayoutResID(): Int = R.layout.activity_open_wallet
    override fun isRegisterEventBus(): Boolean = false

    private fun initTimer() {
        // 60-second countdown ticking every second; the button stays disabled until onFinish
        // re-enables it. A running countdown is cancelled first, so only the latest one runs.
        timer?.cancel()
        timer = object : CountDownTimer(60*1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: with 42,500 ms left the label reads 再次发送(42), because the integer
                // division drops the fraction.
                btnGetSmsCode.text = "再次发送(${millisUntilFinished / 1000})"
            }
            override fun onFinish() {
                btnGetSmsCode.text = "再次发送"
                btnGetSmsCode.setTextColor(resources.getColor(R.color.white))
                btnGetSmsCode.isEnabled = true
            }
        }
        timer?.start()
    }

    // Becomes true after bindMobile succeeds. From then on, the open button skips the captcha
    // check and goes straight to SignActivity without binding again.
    var hasOpened = false

    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer?.cancel()
        }
        compositeDisposable.dispose()
    }

    // Only starts member creation. The first SMS code is requested from the result of that call,
    // not from here.
    override fun getData() {
        openTongLianMember()
    }

    override fun initViews() {
        initDrawerLayout()
        // The forced non-null throws if no account is loaded when the views are set up.
        tvPhoneNum.text = AccountManager.getDefault()!!.mobile
        RxClick.clicks(btnGetSmsCode, OnClickListener {
            // Disabled before the request so repeated taps cannot send several codes; the timer's
            // onFinish, or a failed request, turns it back on.
            btnGetSmsCode.isEnabled = false
            getSmsCode()
        })
        RxClick.clicks(btnOpenWallet, OnClickListener {
            if (this.hasOpened) {
                start(SignActivity())
            } else {
                // Only a null or blank code is rejected here. Whether the code is correct is
                // decided by the bindMobile response.
                val captcha = StringUtil.getTxtString(pwdInputFiled)
                if (captcha.isNullOrBlank()) {
                    showToast("请输入验证码")
                    return@OnClickListener
                }
                // If the repository is null, the tap does nothing and no message is shown.
                WalletRepository.getDefault()?.let {
                    // userId is forced non-null, so a missing account or id throws here instead of
                    // reaching the request.
                    it.bindMobile(AccountManager.getDefault()?.userId!!, captcha)?.subscribe(Consumer<BaseProtocol<Any>> {
                        hasOpened = true
                        start(SignActivity())
                    }, Consumer {
                        showAPIError(it)
                    })
                }
            }
        })
    }

    private fun getSmsCode() {
        // The subscription is added to the local composite, which onDestroy disposes; the
        // forced non-null throws if the repository or request is null.
        compositeDisposable.add(WalletRepository.getDefault()?.sendCaptcha()?.subscribe(Consumer {
            initTimer()
        }, Consumer {
            btnGetSmsCode.isEnabled = true
            showAPIError(it)
        })!!
        )
    }

    private fun initDrawerLayout() {
        RxClick.clicks(ivDrawer, OnClickListener { drawerLayout.openDrawer(Gravity.START) })
        val headerView = navigationView.getHeaderView(0)
        val layoutNavSetting = headerView.findViewById<LinearLayout>(R.id.layoutNavSetting)
        val layoutDevice = headerView.findViewById<LinearLayout>(R.id.layoutDevice)
        val tvDate = headerView.findViewById<TextView>(R.id.tvDate)
        val tvNavUserName = headerView.findViewById<TextView>(R.id.tvNavUserName)
        tvDate?.text = "待录入"
        tvNavUserName.text = AccountManager.getDefault().realName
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
        // The cast assumes navigationView sits directly inside a DrawerLayout; otherwise a
        // ClassCastException is thrown.
        val lp = navigationView.layoutParams as DrawerLayout.LayoutParams
        lp.width = w
        navigationView.layoutParams = lp
    }

    private fun openTongLianMember() {
        // Treats the server's "重复开通钱包功能" message like success, so a user who already has a member
        // record still gets a code. Any other error is shown and no code is sent.
        addDisposable(WalletRepository.getDefault()?.addMember(this)?.subscribe(Consumer<BaseProtocol<Any>> {
            getSmsCode()
        }, Consumer {
            if (TextUtils.equals(it.message, "重复开通钱包功能")) {
                getSmsCode()
            } else {
                showAPIError(it)
            }
        })
        )
    }
}
