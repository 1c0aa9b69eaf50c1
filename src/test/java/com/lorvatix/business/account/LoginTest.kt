package com.lorvatix.business.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.LocationRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.ResetPassword1Activity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5, job 2: the ways in on the login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun server() = serverUp()

    @After
    fun noSim() {
        System.clearProperty("onekey.standin.phone")
        System.clearProperty("amap.standin.lat")
        System.clearProperty("amap.standin.lng")
    }

    @Test
    fun codeLogin() {
        System.setProperty("amap.standin.lat", "31.2304")
        System.setProperty("amap.standin.lng", "121.4737")
        val phone = newPhone()
        val login = open(LoginActivity::class.java)
        val error = login.findViewById<TextView>(R.id.tv_phone_error)
        val codeButton = login.findViewById<TextView>(R.id.tv_code)
        login.type(R.id.et_phone, "2381234567")
        tap(codeButton)
        assertEquals("请输入正确格式的手机号", error.text.toString())

        login.type(R.id.et_phone, phone)
        tap(codeButton)
        assertFalse(codeButton.isEnabled)
        assertTrue(codeButton.text.endsWith("s后重新获取"))
        login.type(R.id.et_password, "000000".takeIf { it != sms(phone) } ?: "111111")
        login.tap(R.id.btn_login)
        assertEquals("请输入正确的验证码", error.text.toString())

        login.type(R.id.et_password, sms(phone))
        login.tap(R.id.btn_login)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        val account = AccountManager.getDefault()
        assertEquals(phone, account.mobile)
        assertTrue(account.isLogin())
        assertEquals(account.chatId, EMClient.getInstance().currentUser)
        // The server holds the place the login came from (the location stand-in's setting).
        val place = LocationRepository.getDefault()!!.getAddress().answer().data.fullAddress
        assertTrue(place, place.contains("31.2304,121.4737"))
    }

    @Test
    fun passwordLogin() {
        val phone = registeredMember("abc123")

        val login = open(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.et_password)
        val forget = login.findViewById<View>(R.id.tv_forget_password)
        assertFalse(forget.isShown)
        login.tap(R.id.tv_password_login)
        assertTrue(forget.isShown)
        assertEquals("请输入密码", password.hint.toString())
        tap(forget)
        assertEquals(ResetPassword1Activity::class.java.name, startedFrom(login))

        login.type(R.id.et_phone, phone)
        password.setText("abc124")
        login.tap(R.id.btn_login)
        assertEquals("账户或密码错误，请重新输入", login.findViewById<TextView>(R.id.tv_phone_error).text.toString())
        password.setText("abc123")
        login.tap(R.id.btn_login)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        assertEquals(phone, AccountManager.getDefault().mobile)

        // Back to code login: the field is for the code again.
        login.tap(R.id.tv_code_login)
        assertEquals("请输入验证码", password.hint.toString())
        assertEquals("", password.text.toString())
    }

    @Test
    fun oneKeyAndWeChat() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tvLoginOneKey)
        assertEquals("当前环境不支持一键登录，请使用验证码登录", toast())
        login.tap(R.id.tvLoginWX)
        assertEquals("请先安装微信客户端", toast())

        val phone = newPhone()
        System.setProperty("onekey.standin.phone", phone)
        login.tap(R.id.tvLoginOneKey)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(login))
        assertEquals(phone, AccountManager.getDefault().mobile)
    }
}
