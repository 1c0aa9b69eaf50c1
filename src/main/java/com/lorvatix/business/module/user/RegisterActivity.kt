/*
 * Registers an account from a phone number, an SMS code and a password typed twice, then signs
 * straight in and opens real-name verification. The three device identifiers are read once in
 * initViews and held in fields, because login() sends them later. The register click validates
 * input, calls register, and on success calls login(). login() gets a location, logs in with it,
 * saves the account, and may sign into chat before onLoginSuc navigates onward. Every Rx
 * subscription is passed to addDisposable.
 */
package com.lorvatix.business.module.user

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import com.amap.api.location.AMapLocation
import com.hyphenate.EMCallBack
import com.selvivex.library.WebActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.printAPIError
import com.lorvatix.business.data.repository.CommonRepository
import com.lorvatix.business.data.repository.LoginRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.LoginProtocol
import com.lorvatix.business.utils.ChatUtils
import com.lorvatix.business.utils.DYAnalyticsHelper
import com.lorvatix.business.widget.loading.GlobalLoading
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseDefaultActivity() {

    // These three are set in initViews before any click handler can run, and login() sends them
    // with the location in the login request.
    private var androidId: String = ""
    private var imei: String = ""
    private var oaid: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_register
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        androidId = DYAnalyticsHelper.getAndroidId(this)
        imei = DYAnalyticsHelper.getDeviceId(this)
        oaid = DYAnalyticsHelper.getOaid(this)
        RxClick.clicks(layoutCloseRegister, object : OnClickListener {
            override fun onClick(v: View) {
                finishActivity()
            }
        })

        RxClick.clicks(tvAgreement, object : OnClickListener {
            override fun onClick(v: View) {
                val bundle = Bundle()
                // Opens the agreement page in WebActivity, which receives the page address and the
                // screen title under the "url" and "title" bundle keys.
                bundle.putString("url", "https://www.agreement-host.example:8090/protocol/customerService")
                bundle.putString("title", "易工协议")
                start(WebActivity(), bundle)
            }
        })

        // The code request goes out only for a non-blank, well-formed number; otherwise an inline
        // notice is shown. The countdown starts only after the server accepts, so a failed send
        // leaves no timer running.
        etVerifyCode.setCodeListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The notice is hidden at the start of each attempt, so a message left from an
                // earlier attempt does not stay on screen.
                tvNotice.visibility = View.GONE
                if (TextUtils.isEmpty(etPhoneNum.text)) {
                    tvNotice.text = getString(R.string.mobile_not_allow_empty)
                    tvNotice.visibility = View.VISIBLE
                    return
                }
                if (!StringUtil.isMobilePhone(etPhoneNum.text)) {
                    tvNotice.text = getString(R.string.mobile_not_correct)
                    tvNotice.visibility = View.VISIBLE
                    return
                }
                addDisposable(CommonRepository.default?.getCode(etPhoneNum.text, 1)
                        ?.subscribe(object : Consumer<BaseProtocol<Any>> {
                            override fun accept(p: BaseProtocol<Any>) {
                                etVerifyCode.timerStart()
                                showToast(getString(R.string.mobile_code_send_success))
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                showAPIError(this@RegisterActivity, e)
                            }
                        })
                )
            }
        })

        // Checks run in a fixed order and return at the first failure, so only one message ever
        // shows. For example, a 5-digit code with mismatched passwords reports only the code
        // error.
        RxClick.clicks(btnRegister, object : OnClickListener {
            override fun onClick(v: View) {
                tvNotice.visibility = View.GONE
                if (TextUtils.isEmpty(etPhoneNum.text)) {
                    tvNotice.text = getString(R.string.mobile_not_allow_empty)
                    tvNotice.visibility = View.VISIBLE
                    return
                }
                if (!StringUtil.isMobilePhone(etPhoneNum.text)) {
                    tvNotice.text = getString(R.string.mobile_not_correct)
                    tvNotice.visibility = View.VISIBLE
                    return
                }

                // The code must be exactly 6 characters long, so both "12345" and "1234567" are
                // rejected before any request is sent.
                if (TextUtils.isEmpty(etVerifyCode.text) || etVerifyCode.text.length != 6) {
                    tvNotice.text = getString(R.string.mobile_code_not_correct)
                    tvNotice.visibility = View.VISIBLE
                    return
                }

                if (TextUtils.isEmpty(etPassword.text)) {
                    tvNotice.text = getString(R.string.password_not_allow_empty)
                    tvNotice.visibility = View.VISIBLE
                    return
                }

                // An empty password has already been rejected above, so this check only catches a
                // confirmation that differs from the first entry.
                if (!TextUtils.equals(etPassword.text, etPasswordAgain.text)) {
                    tvNotice.text = getString(R.string.twice_password_not_the_same)
                    tvNotice.visibility = View.VISIBLE
                    return
                }
                // A successful register does not sign the user in; login() does that next, using
                // the same phone number and password. A register error is shown inline in tvNotice
                // rather than as a toast.
                addDisposable(LoginRepository.default?.register(etPhoneNum.text, etVerifyCode.text, etPassword.text, etPasswordAgain.text)
                        ?.subscribe(object : Consumer<BaseProtocol<Any>> {
                            override fun accept(t: BaseProtocol<Any>) {
                                login()
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                tvNotice.text = e.message
                                tvNotice.visibility = View.VISIBLE
                                printAPIError(this@RegisterActivity, e)
                            }
                        })
                )
            }
        })

    }

    override fun getData() {

    }

    fun login() {
        // The location is requested first and then handed to the login call through flatMap, so
        // login cannot start without a location result.
        addDisposable(LocationHelper.requestLocation().flatMap(object : Function<AMapLocation, ObservableSource<out BaseProtocol<LoginProtocol>>> {
            override fun apply(location: AMapLocation): ObservableSource<out BaseProtocol<LoginProtocol>>? {
                return LoginRepository.default?.login(etPhoneNum.text, etPassword.text, imei, oaid, androidId, location)
            }
        }).map(object : Function<BaseProtocol<LoginProtocol>, Boolean> {
            override fun apply(t: BaseProtocol<LoginProtocol>): Boolean {
                // With data present, the upload flag is cleared and the account is saved under the
                // phone number. Chat sign-in is tried only when easeMobDto carries a non-blank
                // user name. Any exception while reading it goes straight to onLoginSuc, so the
                // flow still finishes.
                if (t.data != null) {
                    AccountManager.getDefault().setGtClientIdUploadFlag(false)
                    AccountManager.getDefault().saveAccountInfo(t.data, etPhoneNum.text)
                    //登陆环信账号

                    try {
                        val userName = t.data.easeMobDto.userName
                        if (!userName.isNullOrBlank()) {
                            loginIM(userName, t.data.easeMobDto.password)
                        } else {
                            onLoginSuc()
                        }
                    } catch (e: Exception) {
                        onLoginSuc()
                    }
                } else {
                    // Without data, onLoginSuc still runs and false is emitted. The subscriber
                    // ignores the value, so true and false end the same way.
                    onLoginSuc()
                    return false
                }
                return true
            }
        }).subscribe(object : Consumer<Boolean> {
            override fun accept(t: Boolean) {
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                showAPIError(this@RegisterActivity, e)
            }
        }))
    }

    // The global loading shown here is dismissed later in onLoginSuc. Both the success and the
    // error callbacks call onLoginSuc, so a chat sign-in error does not stop navigation.
    private fun loginIM(userName: String, password: String) {
        GlobalLoading.default.show()
        ChatUtils.getInstance().login(userName, password, object : EMCallBack {
            override fun onSuccess() {
                onLoginSuc()
            }

            override fun onProgress(progress: Int, status: String?) {

            }

            override fun onError(code: Int, error: String?) {
                onLoginSuc()
            }
        })
    }

    private fun onLoginSuc() {
        // onLoginSuc is reached from the Rx chain and from the chat callback, so it switches to
        // the UI thread before dismissing the loading and showing the toast.
        runOnUiThread(object : Runnable {
            override fun run() {
                GlobalLoading.default.dismiss()
                showToast("注册成功")
                // The handler callback returns false and handles nothing; only the posted Runnable
                // does work. That Runnable runs 860 ms later.
                WeakRefHandler(object : Handler.Callback {
                    override fun handleMessage(msg: Message): Boolean {
                        return false
                    }
                }).postDelayed(object : Runnable {
                    override fun run() {
                        // The next screen opens first, and then this screen and LoginActivity are
                        // closed, so the user cannot go back into the login or register flow.
                        start(RealNameAuthActivity())
                        finishActivity()
                        try {
                            // Any exception from closing LoginActivity is swallowed, so it cannot
                            // undo the navigation already done above.
                            ActivityStackManager.getAppManager().finishActivity(LoginActivity::class.java)
                        } catch (e: Exception) {
                        }
                    }
                }, 860)
            }
        })
    }

}
