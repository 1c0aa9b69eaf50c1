/*
 * Decides which screen follows app launch. initViews continues straight to onNext once the user
 * agreement is marked as read; otherwise an AgreementDialog must be confirmed first, and
 * cancelling it exits the app. onNext posts an agreement event, waits DELAY_TIME, then routes. On
 * first launch it opens GuideActivity; on later launches it calls LoginManager if logged in, or
 * opens LoginActivity otherwise. getData starts GlobalLoadingService apart from this flow.
 */
package com.lorvatix.business.module

import android.content.Intent
import android.graphics.Color
import android.os.Handler

import com.blankj.utilcode.util.BarUtils
import com.selvivex.library.WebActivity
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.LoginManager
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.widget.AgreementDialog
import com.lorvatix.business.widget.loading.GlobalLoadingService

import org.simple.eventbus.EventBus

class SplashActivity : BaseDefaultActivity() {

    companion object {
        /**
         * Milliseconds the splash stays up after onNext before routing, here 1.5 seconds.
         */
        private const val DELAY_TIME = 1500L
    }

    override fun getStatusBarColor(): Int {
        BarUtils.setStatusBarLightMode(this, false)
        // A transparent bar lets the splash layout show through the status bar area.
        return Color.TRANSPARENT
    }

    override fun getLayoutResID(): Int = R.layout.activity_splash

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        // In this file only onConfirmClick sets this flag, so the dialog path runs until the user
        // confirms once.
        if(AccountManager.getDefault().isReadUserAgreement()) {
            onNext()
        }else {
            showAgreementDialog()
        }
    }

    private fun showAgreementDialog() {
        val dialog = AgreementDialog(this)
        dialog.listener = object : AgreementDialog.OnAgreementListener {
            override fun onAgreementClick(url: String, title: String) {
                // Agreement links open in WebActivity on top of the splash, and the dialog's
                // listener remains in place.
                WebActivity.start(this@SplashActivity, url, title)
            }

            override fun onCancelClick() {
                // Declining the agreement exits the whole application rather than only closing
                // this screen.
                ActivityStackManager.getAppManager().exitApplication(this@SplashActivity)
            }

            override fun onConfirmClick() {
                // Acceptance is stored before onNext, so the check in initViews can take the
                // direct path on later launches.
                AccountManager.getDefault().setReadUserAgreement(true)
                onNext()
            }
        }
        dialog.show()
    }

    private fun onNext() {
        // The payload is empty; only subscribers registered under this tag receive it, and this
        // activity does not register with EventBus.
        EventBus.getDefault().post("", "tag_user_agree_agreement")

        val handler = Handler()
        handler.postDelayed(
            Runnable {
                // The default true makes a missing key count as a first run. The flag is cleared
                // before the guide starts, so only that launch shows it.
                if (SharePreferenceUtils.getBoolean(this@SplashActivity, "isFirstOpen", true)) {
                    //第一次运行
                    SharePreferenceUtils.putBoolean(this@SplashActivity, "isFirstOpen", false)
                    ActivityUtils.startActivity(this@SplashActivity, GuideActivity())
                    finishActivity(this@SplashActivity)
                } else {
                    //不是第一次运行
                    if (isLogin()) {
                        // On this branch the splash is not finished here; the next screen is left
                        // to checkDeviceRelevanceStatus.
                        LoginManager.getDefault().checkDeviceRelevanceStatus()
                    } else {
                        ActivityUtils.startActivity(this@SplashActivity, LoginActivity())
                        finishActivity(this@SplashActivity)
                    }
                }
            }, DELAY_TIME
        )
    }


    override fun getData() {
        // Runs independently of the agreement and routing flow in initViews.
        startService(Intent(this, GlobalLoadingService::class.java))
    }
}
