/*
 * Drives the login screen through each way in: SMS code, password, one-key and WeChat, plus the
 * BindMobileActivity step a first WeChat login leads to. System properties set the location and
 * the one-key phone, and they are cleared after every test so they cannot leak into the next one.
 * A successful login is judged by the screen LoginActivity starts (RealNameAuthActivity for a new
 * member), the phone AccountManager holds, and, for code login, the chat client's user.
 */
package com.lorvatix.business.account

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.LocationRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.BindMobileActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.ResetPassword1Activity
import com.lorvatix.business.wxapi.WXEntryActivity
import com.tencent.mm.standin.WeChatStandIn
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 5, job 2: the ways in on the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun server() = serverUp()

    /**
     * Runs after every test, even a failing one, so a property set by one test never affects
     * another.
     */
    @After
    fun noSim() {
        System.clearProperty("onekey.standin.phone")
        System.clearProperty("amap.standin.lat")
        System.clearProperty("amap.standin.lng")
    }

    @Test
    fun codeLogin() {
        // These coordinates must show up later in the address the server stored for the login.
        System.setProperty("amap.standin.lat", "31.2304")
        System.setProperty("amap.standin.lng", "121.4737")
        val phone = newPhone()
        val login = open(LoginActivity::class.java)
        val error = login.findViewById<TextView>(R.id.tv_phone_error)
        val codeButton = login.findViewById<TextView>(R.id.tv_code)
        // Ten digits starting with 2: the format error appears under the phone field and no code
        // is requested.
        login.type(R.id.et_phone, "2381234567")
        tap(codeButton)
        assertEquals("请输入正确格式的手机号", error.text.toString())

        login.type(R.id.et_phone, phone)
        tap(codeButton)
        // After a valid request, the code button is disabled and shows a countdown until it can be
        // used again.
        assertFalse(codeButton.isEnabled)
        assertTrue(codeButton.text.endsWith("s后重新获取"))
        // A code that is surely wrong: 000000, or 111111 if 000000 happens to be the real code.
        login.type(R.id.et_password, "000000".takeIf { it != sms(phone) } ?: "111111")
        login.tap(R.id.btn_login)
        assertEquals("请输入正确的验证码", error.text.toString())

        login.type(R.id.et_password, sms(phone))
        login.tap(R.id.btn_login)
        // A new member with no real name is routed to real-name authentication.
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        val account = AccountManager.getDefault()
        assertEquals(phone, account.mobile)
        assertTrue(account.isLogin())
        // The login also signs the chat client in under the account's chatId.
        assertEquals(account.chatId, EMClient.getInstance().currentUser)
        // The server holds the place the login came from (the location stand-in's setting).
        val place = LocationRepository.getDefault()!!.getAddress().answer().data.fullAddress
        assertTrue(place, place.contains("31.2304,121.4737"))
    }

    @Test
    fun passwordLogin() {
        // Registers on the register screen; abc123 meets the letters-and-digits rule.
        val phone = registeredMember("abc123")

        val login = open(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.et_password)
        val forget = login.findViewById<View>(R.id.tv_forget_password)
        // The forgot-password link is hidden in code mode and appears only after switching to
        // password mode.
        assertFalse(forget.isShown)
        login.tap(R.id.tv_password_login)
        assertTrue(forget.isShown)
        assertEquals("请输入密码", password.hint.toString())
        // Consumes the reset screen's start, so startedFrom(login) further down sees only the
        // login's result.
        tap(forget)
        assertEquals(ResetPassword1Activity::class.java.name, startedFrom(login))

        login.type(R.id.et_phone, phone)
        password.setText("abc124")
        login.tap(R.id.btn_login)
        // A wrong password shows the error in the same text view as the phone errors.
        assertEquals("账户或密码错误，请重新输入", login.findViewById<TextView>(R.id.tv_phone_error).text.toString())
        password.setText("abc123")
        login.tap(R.id.btn_login)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        assertEquals(phone, AccountManager.getDefault().mobile)

        // Back to code login: the field is for the code again.
        login.tap(R.id.tv_code_login)
        // Switching back to code mode changes the hint and clears the field.
        assertEquals("请输入验证码", password.hint.toString())
        assertEquals("", password.text.toString())
    }

    @Test
    fun oneKeyAndWeChat() {
        val login = open(LoginActivity::class.java)
        // With no one-key phone set and WeChat not installed, both entries only show a toast and
        // nothing is started.
        login.tap(R.id.tvLoginOneKey)
        assertEquals("当前环境不支持一键登录，请使用验证码登录", toast())
        login.tap(R.id.tvLoginWX)
        assertEquals("请先安装微信客户端", toast())

        val phone = newPhone()
        // Once the property holds a phone, one-key login logs that phone in as a new member.
        System.setProperty("onekey.standin.phone", phone)
        login.tap(R.id.tvLoginOneKey)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        assertEquals(phone, AccountManager.getDefault().mobile)
    }

    @Test
    fun weChatLogin() {
        // WeChat installed, signed as the WeChat SDK knows it.
        val app = RuntimeEnvironment.getApplication()
        // Reads the SDK's private static signature field by reflection, so the fake WeChat package
        // below passes the SDK's signature check.
        val weChatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(weChatSignature))
        })
        val login = open(LoginActivity::class.java)
        // Login screens of earlier tests stay subscribed to reqCode: what they start is read past.
        fun started(): List<Intent> = later(1000).let { generateSequence { shadowOf(app).nextStartedActivity }.toList() }
        fun Intent.opens(cls: Class<*>) = component?.className == cls.name
        /** 微信登录, then WeChat's answer through the app's WXEntryActivity; returns what the answer started. */
        fun weChat(answer: (Intent) -> Boolean): List<Intent> {
            login.tap(R.id.tvLoginWX)
            // single fails if there are no matches or several, so stray intents to WeChat would
            // show here.
            val request = started().single { it.component?.packageName == "com.tencent.mm" }
            assertTrue(answer(request))
            val entry = open(WXEntryActivity::class.java, started().single { it.opens(WXEntryActivity::class.java) })
            assertTrue(entry.isFinishing)
            return started()
        }

        val user = "wx-user-" + newPhone()
        // A first approval for an unknown WeChat user leads to BindMobileActivity; its code extra
        // begins with the user id and a dot.
        val bindIntent = weChat { WeChatStandIn.approve(app, it, user) }.first { it.opens(BindMobileActivity::class.java) }
        assertTrue(bindIntent.getStringExtra("code")!!.startsWith("$user."))
        val bind = open(BindMobileActivity::class.java, bindIntent)
        val phone = newPhone()
        // Seven digits: the captcha request is refused with a toast.
        bind.type(R.id.etBindMobile, "1380013")
        bind.tap(R.id.tvGetBindCaptcha)
        assertEquals("请输入11位手机号", toast())
        bind.type(R.id.etBindMobile, phone)
        bind.tap(R.id.tvGetBindCaptcha)
        assertEquals("验证码已发送", toast())
        val button = bind.findViewById<TextView>(R.id.btnBindMobile)
        // The bind button stays disabled until a captcha is entered.
        assertFalse(button.isEnabled)
        bind.type(R.id.etBindCaptcha, sms(phone))
        tap(button)
        assertTrue(started().any { it.opens(RealNameAuthActivity::class.java) })
        assertEquals(phone, AccountManager.getDefault().mobile)

        // The same WeChat user's next approval logs straight in; a cancelled one changes nothing.
        AccountManager.getDefault().cleanAccountInfo()
        val next = weChat { WeChatStandIn.approve(app, it, user) }
        assertTrue(next.any { it.opens(RealNameAuthActivity::class.java) } && next.none { it.opens(BindMobileActivity::class.java) })
        assertTrue(AccountManager.getDefault().isLogin())
        // A cancelled reply starts nothing and leaves the login screen open.
        assertEquals(listOf<Intent>(), weChat { WeChatStandIn.cancel(app, it) })
        assertFalse(login.isFinishing)
    }
}
