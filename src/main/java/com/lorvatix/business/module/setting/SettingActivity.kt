/*
 * Builds a settings screen that shows the version and cache size, opens web pages, toggles push
 * notifications and signs the user out. initViews fills the views from AccountManager and attaches
 * listeners, and registerClicks adds the Rx click handlers. Either push switch sends both flags to
 * SettingRepository, and they are written back to AccountManager only on a non-empty reply.
 * Sign-out waits for a confirmation dialog, then runs server sign-out, IM logout, local account
 * clearing, an EventBus "signOut" post and a jump to LoginActivity. The screen also installs a
 * stored update apk on a returned activity result and closes itself on a password-change event.
 */
package com.lorvatix.business.module.setting

import android.content.Intent
import android.view.View
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.jakewharton.rxbinding2.view.RxView
import com.selvivex.library.WebActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.CacheUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.bean.PushSetRequest
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.SettingRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.VersionManager
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.utils.ActivityUtil
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_setting.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class SettingActivity : BaseDefaultActivity() {

    override fun getData() {}

    override fun initViews() {

        registerClicks()

        stvCheckVersion.setRightString("2.01.00")

        // The cache size label comes from CacheUtils and is refreshed through setCacheSize after
        // the cache is cleared.
        stvCleanCache.setRightString(CacheUtils.getTotalCacheSize(this))

        // INVISIBLE rather than GONE keeps the button's space in the layout when nobody is logged
        // in, and signOut hides it the same way.
        btnLoginOut.visibility = if (isLogin()) View.VISIBLE else View.INVISIBLE

        stvYszc?.setOnClickListener {
            WebActivity.start(this, "https://www.portal.example:8090/protocol/secret", getString(R.string.kb_privacyclause))
        }
        stvUseragreement?.setOnClickListener {
            WebActivity.start(this, "https://www.portal.example:8090/protocol/customerService", getString(R.string.kb_useragreement))
        }

        // The switches are set from the stored flags before their listeners are attached, so these
        // setChecked calls do not trigger updatePushSetting.
        val isAllNotify = AccountManager.getDefault().allNotify()
        switchAll.setChecked(isAllNotify)
        val isInfoNotify = AccountManager.getDefault().infoNotify()
        switchNews.setChecked(isInfoNotify)
        // Either switch sends the current state of both, so each request carries allNotify and
        // infoNotify together.
        switchAll.setOnCheckedChangeListener { _, _ -> updatePushSetting() }
        switchNews.setOnCheckedChangeListener { _, _ -> updatePushSetting() }
    }

    private fun updatePushSetting() {
        val isAllNotify = switchAll.isChecked()
        val isInfoNotify = switchNews.isChecked()
        val request = PushSetRequest().apply {
            allNotify=isAllNotify
            infoNotify=isInfoNotify
        }
        // The stored flags change only when the response and its data are non-null. On error,
        // showAPIError reports the failure, and AccountManager keeps its previous values while the
        // switches show the new state.
        SettingRepository.getDefault()?.updatePushSetting(request)
                ?.subscribe({
                    if (it == null || it.data == null) return@subscribe
                    AccountManager.getDefault().setInfoNotify(isInfoNotify)
                    AccountManager.getDefault().setAllNotify(isAllNotify)
                }, {
                    showAPIError(it)
                })
    }

    private fun registerClicks() {
        RxView.clicks(stvAccountSafety)
                .subscribe {
                    ActivityUtil.startWithLoginState(this, AccountSafetyActivity())
                }
        // Clearing and then re-reading the size updates the label in place.
        RxView.clicks(stvCleanCache)
                .subscribe {
                    CacheUtils.clearAllCache(this)
                    setCacheSize()
                }

        RxView.clicks(stvAboutUs)
                .subscribe {
                    WebActivity.start(this, "https://www.portal.example:8090/others/aboutUsB", "关于我们")
                }

        RxView.clicks(btnLoginOut)
                .subscribe {
                    signOut()
                }

        RxClick.clicks(stvCheckVersion, object : OnClickListener {
            override fun onClick(view: View) {
                VersionManager.getDefault()?.checkUpdate(this@SettingActivity, true)
            }
        })
    }

    /**
     * Only the positive button acts, and the negative handler is empty, so dismissing leaves the
     * account signed in.
     */
    private fun signOut() {
        CommonDialog.showDialog(this,
                "",
                "是否退出当前账户?",
                null,
                null,
                object : CommonDialog.OnDialogClickListener {
                    override fun onClickPositiveButton() {
                        UserRepository.getDefault()?.signOut()
                                ?.subscribe({
                                    // IM logout is attempted only when EMClient reports an earlier
                                    // login, and it is not awaited before the local account is
                                    // cleared.
                                    val im = EMClient.getInstance()
                                    if (im.isLoggedInBefore()) {
                                        signOutIM()
                                    }
                                    AccountManager.getDefault().cleanAccountInfo()
                                    btnLoginOut.visibility = View.INVISIBLE
                                    // Posting an empty payload under the "signOut" tag lets
                                    // subscribers on that tag react to the logout.
                                    EventBus.getDefault().post("", "signOut")
                                    showToast("账号已退出")
                                    ActivityUtil.startWithLoginState(this@SettingActivity, LoginActivity())
                                }, {
                                    showAPIError(it)
                                })
                    }

                    override fun onClickNegativeButton() {

                    }
                })
    }

    internal fun signOutIM() {
        // The callbacks are empty, so the IM logout result, including any error, is ignored here.
        ChatUtils.getInstance().logout(false, object : EMCallBack {
            override fun onSuccess() {
            }

            override fun onError(code: Int, error: String) {
            }

            override fun onProgress(progress: Int, status: String) {

            }
        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    private fun setCacheSize() {
        stvCleanCache.setRightString(CacheUtils.getTotalCacheSize(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Install the previously downloaded update apk, if one was stored
        if (requestCode == 10000) {
            // The apk path is read from preferences under "apkFile", and the blank check skips
            // installing when no path was stored.
            var downloadedApk = SharePreferenceUtils.getString(this, "apkFile", "")
            if (downloadedApk.isNotBlank()) {
                AppUtils.installApk(this, File(downloadedApk))
            }
        }
    }

    /**
     * Returning true is what lets onAuthSuc receive tagged events.
     */
    override fun isRegisterEventBus() = true

    /**
     * Runs on the main thread when an event tagged "changeLoginPassSuc" is posted, closing this
     * screen.
     */
    @Subscriber(tag = "changeLoginPassSuc", mode = ThreadMode.MAIN)
    fun onAuthSuc(event: Any) {
        finishActivity()
    }
}
