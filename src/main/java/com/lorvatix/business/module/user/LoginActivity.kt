/*
 * A login screen that signs the user in by SMS code, by password, by one-key login through
 * AliOneKeyLoginManager, or by WeChat authorization. initViews reads the device identifiers once,
 * and they are then sent with the one-key, password, code and WeChat requests. The loginType field
 * switches the password field between code and password modes, and btn_login dispatches on it.
 * Code and password requests first get a location, then call the repository; a usable result goes
 * to LoginManager.loginEaseMob. The captcha countdown timer is shared state that the phone field's
 * watcher reads.
 */
package com.lorvatix.business.module.user

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.disableIfNoInput
import com.selvivex.library.ext.onClick
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.texturlspan.ClickData
import com.selvivex.library.widget.texturlspan.TextUrlClickListenner
import com.selvivex.library.widget.texturlspan.TextUrlSpan
import com.lorvatix.business.App
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.interceptError
import com.lorvatix.business.data.repository.LoginRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.AliOneKeyLoginManager
import com.lorvatix.business.manager.LoginManager
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.LoginProtocol
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.DYAnalyticsHelper
import com.lorvatix.business.widget.loading.GlobalLoading
import com.tencent.mm.opensdk.modelmsg.SendAuth

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class LoginActivity : BaseDefaultActivity() {

    override fun getLayoutResID() = R.layout.activity_login

    override fun isRegisterEventBus(): Boolean = true

    override fun getData() {
        // Clears the AccountManager upload flag each time this screen loads its data.
        AccountManager.getDefault().setGtClientIdUploadFlag(false)
    }

    /**
     * Holds the time of the last back press that showed the exit toast. Starting at 0 makes the
     * first press always count as "more than 2000 ms ago".
     */
    private var exitTime: Long = 0

    /**
     * Non-null only while a captcha countdown runs, because onFinish sets it back to null. The
     * phone watcher reads it to decide whether tv_code may be enabled.
     */
    private var timer: CountDownTimer? = null

    /**
     * Starts in code mode. The tv_code_login and tv_password_login clicks change it, and btn_login
     * reads it to choose loginByCode or login.
     */
    private var loginType = LOGIN_TYPE_CODE

    private val oneKeyLoginManager: AliOneKeyLoginManager by lazy {
        AliOneKeyLoginManager()
    }

    /**
     * Empty until initViews fills them. They are passed to every login request in this class.
     */
    var androidId = ""
    var imei = ""
    var oaid = ""

    companion object {
        private const val LOGIN_TYPE_CODE = 1 //验证码登录
        private const val LOGIN_TYPE_PASSWORD = 2 //密码登录
    }

    /**
     * The call to setStatusBarLightMode(false) runs only for its side effect; let ignores its
     * result and returns the app background colour.
     */
    override fun getStatusBarColor() = BarUtils.setStatusBarLightMode(this, false).let {
        resources.getColor(R.color.colorAppBg)
    }

    override fun initViews() {
        // The identifiers are set on the one-key manager before its init is called.
        androidId = DYAnalyticsHelper.getAndroidId(this)
        imei = DYAnalyticsHelper.getDeviceId(this)
        oaid = DYAnalyticsHelper.getOaid(this)
        oneKeyLoginManager.setImei(imei)
        oneKeyLoginManager.setOaid(oaid)
        oneKeyLoginManager.setAndroidId(androidId)
        oneKeyLoginManager.init(this)
        addTextChangeListener()
        setUserAgreement()
        setUserAgreementDialog()
        RxClick.clicks(tvLoginOneKey, OnClickListener {
            oneKeyLoginManager.login()
        })
        RxClick.clicks(tvLoginWX, OnClickListener {
            // The authorization answer is not handled here. getOpenId handles the code posted
            // under the "reqCode" event tag.
            if (AppUtils.isWeixinAvilible(this)) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "skit_wx_login"
                App.wxApi.sendReq(req)
            } else {
                showToast("请先安装微信客户端")
            }
        })
        RxClick.clicks(tv_code, OnClickListener {
            // Strips the spaces that the phone watcher inserts. For example, "138 0013 8000"
            // becomes "13800138000" before validation.
            val phone = StringUtil.getTxtString(et_phone).replace(" ","")
            //检验手机号码是否正确
            if (RegexUtils.isMobileSimple(phone)) {
                tv_phone_error.text = ""
                getCaptcha(phone)
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        })
        btn_login.onClick {
            val phone = StringUtil.getTxtString(et_phone).replace(" ","")
            // et_password holds either the SMS code or the password, depending on loginType. The
            // phone number is validated before either request is sent.
            if (RegexUtils.isMobileSimple(phone)) {
                tv_phone_error.text = ""
                when (loginType) {
                    LOGIN_TYPE_CODE -> {
                        loginByCode(phone, StringUtil.getTxtString(et_password))
                    }
                    LOGIN_TYPE_PASSWORD -> {
                        login(phone, StringUtil.getTxtString(et_password))
                    }
                }
            } else {
                tv_phone_error.text = "请输入正确格式的手机号"
            }
        }
        //忘记密码
        tv_forget_password.onClick {
            startActivity(Intent(this, ResetPassword1Activity::class.java))
        }
        //验证码登录
        tv_code_login.onClick {
            // Switches to code mode. The field takes at most six digits and is cleared, so a typed
            // password never carries over as a code.
            tv_forget_password.visibility = View.GONE
            tv_code_login.visibility = View.INVISIBLE
            tv_password.text = "验证码"
            et_password.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            et_password.hint = "请输入验证码"
            et_password.setText("")
            et_password.inputType = InputType.TYPE_CLASS_NUMBER
            tv_code.visibility = View.VISIBLE
            tv_password_login.visibility = View.VISIBLE
            loginType = LOGIN_TYPE_CODE
        }
        //密码登录
        tv_password_login.onClick {
            tv_forget_password.visibility = View.VISIBLE
            tv_code_login.visibility = View.VISIBLE
            tv_password.text = "密码"
            // Password mode allows up to 18 characters. The two inputType flags occupy separate
            // bits, so adding them gives the same value as OR-ing them.
            et_password.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
            et_password.hint = "请输入密码"
            et_password.setText("")
            et_password.inputType =
                InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
            tv_code.visibility = View.GONE
            tv_password_login.visibility = View.INVISIBLE
            loginType = LOGIN_TYPE_PASSWORD
        }
        ic_clear_et.onClick {
            et_phone.setText("")
        }

        btn_login.disableIfNoInput(et_phone, et_password)
    }

    private fun addTextChangeListener() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val text = et_phone.text
                // The clear icon shows only while the phone field has text.
                if (text.isNotEmpty()) {
                    // Not while a countdown runs: its end enables the button again.
                    tv_code.isEnabled = timer == null
                    ic_clear_et.visibility = View.VISIBLE
                } else {
                    tv_code.isEnabled = false
                    ic_clear_et.visibility = View.GONE
                }
                //检验手机号码是否正确
                if (RegexUtils.isMobileSimple(text.toString().replace(" ", ""))) {
                    tv_phone_error.text = ""
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // 输入时按 3-4-4 格式插入空格
                if (count == 1) {
                    val length = s.toString().length
                    if (length == 4 || length == 9) {
                        val stringBuilder =
                            StringBuilder(s)
                        stringBuilder.insert(length - 1, " ")
                        et_phone.setText(stringBuilder)
                        et_phone.setSelection(et_phone.text.toString().length)
                    }
                }
            }
        })
    }

    private fun getCaptcha(mobile: String) {
        // Strips spaces again, so the repository never receives the formatted form.
        val phone = mobile.replace(" ","")
        addDisposable(
            UserRepository.getDefault()?.sendSMS(phone, 0)?.subscribe(
                { t ->
                    tv_phone_error.text = ""
                    // The countdown starts only after the send succeeds. On failure the button
                    // stays enabled and the error text is shown.
                    initTimer()
                }, { t ->
                    tv_phone_error.text = t.interceptError(this)
                }
            )
        )
    }

    private fun initTimer() {
        // Disables the button at once and cancels any running countdown, so only one timer ever
        // updates tv_code.
        tv_code.isEnabled = false
        timer?.cancel()
        // Runs for 60 s with 1 s ticks. For example, 45 000 ms left shows "45s" in blue, followed
        // by the grey suffix.
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val builder = SpanUtils()
                    .append(((millisUntilFinished / 1000).toString() + "s")
                    ).setForegroundColor(Color.parseColor("#1683FF"))
                    .append("后重新获取")
                    .setForegroundColor(Color.parseColor("#999999"))
                    .create()
                tv_code.text = builder
            }

            override fun onFinish() {
                // Cleared before re-enabling, so the phone watcher may enable tv_code again after
                // later edits.
                timer = null
                tv_code.isEnabled = true
                tv_code.text = "重新获取"
            }
        }
        timer?.start()
    }

    override fun onStop() {
        super.onStop()
        // Hides any global loading indicator left showing when the screen stops.
        GlobalLoading.getDefault().dismiss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Two back presses within 2000 ms exit the app. Presses at 10 000 ms and 11 500 ms differ
        // by 1500, so the second one exits. A first press is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShortToast(this, "再点一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                ActivityStackManager.getAppManager().exitApplication(this)
                return super.onKeyDown(keyCode, event)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Keeps the last WeChat authorization code received by getOpenId.
     */
    private var code = ""

    @Subscriber(tag = "reqCode", mode = ThreadMode.MAIN)
    fun getOpenId(code: String) {

        // Because observeOn comes before flatMap, the loginByWX call itself is made on the main
        // thread.
        this.code = code
        addDisposable(
            Observable.just(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { LoginRepository.getDefault()?.loginByWX(it, imei, oaid, androidId) }
                .subscribe({

                    // A blank unionId sends the user to BindMobileActivity with the WeChat code in
                    // the bundle. Otherwise, login completes with the returned data and its phone.
                    if (it.data.unionId.isNullOrBlank()) {
                        val bundle = Bundle().apply {
                            putString("code", code)
                        }
                        ActivityUtils.startActivity(this, BindMobileActivity(), bundle)
                    } else {
                        LoginManager.getDefault().loginEaseMob(it.data, it.data.phone)
                    }
                }, {
                    showAPIError(it)
                })
        )
    }

    private fun setUserAgreement() {
        // LinkMovementMethod lets the TextUrlSpans receive clicks. A transparent highlight avoids
        // a coloured flash when one is tapped.
        tvUserProtocol?.movementMethod =
            LinkMovementMethod.getInstance()
        tvUserProtocol?.highlightColor = Color.TRANSPARENT
        // The order matters. Each span helper appends its text and then spans the last appended
        // range, so the builder must hold everything before that text first.
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(getString(R.string.login_you_can_read_hint))
        setUserAgreementSpan(spannableStringBuilder, tvUserProtocol)
        spannableStringBuilder.append(getString(R.string.and))
        setPrivacyClauseSpan(spannableStringBuilder, tvUserProtocol)
        spannableStringBuilder.append(getString(R.string.login_means_consent_hint))
        tvUserProtocol.text = spannableStringBuilder
    }

    private fun setUserAgreementDialog() {
        // Currently this only asks for location permission.
        requestLocationPermission()
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        // Returns early when coarse location is already granted. The rationale always asks again,
        // and both callbacks are empty, so the outcome changes nothing on this screen.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return
        }
        PermissionUtils.permissionGroup("LOCATION")
            .rationale { _, shouldRequest -> shouldRequest.again(true) }
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                }
            })
            .request()
    }

    /**
     * 用户服务协议
     */
    private fun setUserAgreementSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        val usageAgreement = getString(R.string.useragreement)
        spannableStringBuilder.append(usageAgreement)
        val userClickData = ClickData()
        // The click listener only resets the highlight colour. Span range example: with 10
        // characters already in the builder and a 6-character agreement text, the builder reaches
        // 16 and the span covers 10 to 16.
        userClickData.color = baseContext.resources.getColor(R.color.color_38a5fc)
        userClickData.clickListenner = TextUrlClickListenner {
            textView.highlightColor = Color.TRANSPARENT
        }
        spannableStringBuilder.setSpan(
            TextUrlSpan(userClickData),
            spannableStringBuilder.length - usageAgreement.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 隐私条款
     */
    private fun setPrivacyClauseSpan(
        spannableStringBuilder: SpannableStringBuilder,
        textView: TextView
    ) {
        val privacyClause = getString(R.string.privacy_clause)
        spannableStringBuilder.append(privacyClause)
        val privacyClickData = ClickData()
        // Same pattern as the agreement span. The range is the privacy text just appended at the
        // end of the builder.
        privacyClickData.color = baseContext.resources.getColor(R.color.color_38a5fc)
        privacyClickData.clickListenner = TextUrlClickListenner {
            textView.highlightColor = Color.TRANSPARENT
        }
        spannableStringBuilder.setSpan(
            TextUrlSpan(privacyClickData),
            spannableStringBuilder.length - privacyClause.length,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * 登录
     *
     * @param phone 手机号
     * @param password 密码
     */
    private fun login(
        phone: String,
        password: String
    ) {
        // Each attempt first requests a location and passes it into the repository call, so login
        // waits for that location result.
        val observable: Observable<BaseProtocol<LoginProtocol>>? =
            LocationHelper.requestLocation().flatMap { location ->
                    LoginRepository.getDefault()?.login(
                        phone,
                        password,
                        imei,
                        oaid,
                        androidId,
                        location
                    )
                }
        addDisposable(
            observable?.subscribe({
                // Success requires both data and a non-blank token. Any other response only shows
                // a toast.
                if (it.data != null && !it.data.token.isNullOrBlank()) {
                    LoginManager.getDefault().loginEaseMob(it.data, phone)
                } else {
                    showToast("请使用验证码登陆")
                }
            }, {
                // Every error, whether from the location step or the request, shows the same
                // wrong-credentials message.
                tv_phone_error.text = "账户或密码错误，请重新输入"
            })
        )
    }

    /**
     * 登录
     *
     * @param phone 手机号
     * @param code 验证码
     */
    private fun loginByCode(phone: String, code: String) {
        val observable: Observable<BaseProtocol<LoginProtocol>>? =
            LocationHelper.requestLocation().flatMap { location ->
                UserRepository.getDefault()?.loginSMS(
                    phone,
                    code,
                    imei,
                    oaid,
                    androidId,
                    location
                )
            }
        addDisposable(
            observable?.subscribe({
                // Code login checks only that the token is non-null, unlike password login, which
                // also rejects blank tokens.
                if (it.data != null && it.data.token != null) {
                    LoginManager.getDefault().loginEaseMob(it.data, phone)
                } else {
                    showToast("登陆失败请重试")
                }
            }, {
                // Any error in this chain is reported as a wrong verification code.
                tv_phone_error.text = "请输入正确的验证码"
            })
        )
    }

    //释放资源
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so onTick and onFinish no longer touch tv_code after the screen is
        // destroyed.
        timer?.cancel()
    }
}
