/*
 * Drives the registration, find-password, three-step reset, code-login, password-login and role
 * screens through their views. Each flow checks a refusal message before giving valid input, then
 * checks the toast, started activity or account state that success leads to. serverUp runs before
 * each test, and a flow that sets a password ends with passwordSignIn using it.
 */
package com.lorvatix.business.account

import android.content.Intent
import android.widget.TextView
import com.lorvatix.business.R
import com.lorvatix.business.settle
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.FindPasswordActivity
import com.lorvatix.business.module.user.InputCaptchaActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.PasswordLoginActivity
import com.lorvatix.business.module.user.RegisterActivity
import com.lorvatix.business.module.user.ResetPassword1Activity
import com.lorvatix.business.module.user.ResetPassword2Activity
import com.lorvatix.business.module.user.ResetPassword3Activity
import com.lorvatix.business.module.user.SelectRoleActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 5, job 3: registering, resetting a password, and the screens started by intent. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @Before
    fun server() = serverUp()

    @Test
    fun register() {
        val phone = newPhone()
        val screen = open(RegisterActivity::class.java)
        val notice = screen.findViewById<TextView>(R.id.tvNotice)
        val code = screen.field(R.id.etVerifyCode)
        // The code button is tapped first with no phone number, so the empty-number notice must
        // show before any code is sent.
        tap(code.codeTv)
        assertEquals("手机号不能为空", notice.text.toString())
        screen.field(R.id.etPhoneNum).text = phone
        tap(code.codeTv)
        assertEquals("验证码已发送", toast())
        // The code typed is the one sms returns for this number, not a fixed value.
        code.text = sms(phone)
        screen.field(R.id.etPassword).text = "abc123"
        // The repeat differs in one character, so only the mismatch check can block this first
        // submit.
        screen.field(R.id.etPasswordAgain).text = "abc124"
        screen.tap(R.id.btnRegister)
        assertEquals("两次输入的密码不一致", notice.text.toString())
        screen.field(R.id.etPasswordAgain).text = "abc123"
        screen.tap(R.id.btnRegister)
        assertEquals("注册成功", toast())
        // The started activity is read only after later(900); the role choice below waits the same
        // amount before its check.
        later(900)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(screen))
        // Registering also leaves the member signed in under the new number.
        assertTrue(AccountManager.getDefault().isLogin())
        assertEquals(phone, AccountManager.getDefault().mobile)
        passwordSignIn(phone, "abc123")
    }

    @Test
    fun findPassword() {
        val phone = registeredMember("abc123")
        val screen = open(FindPasswordActivity::class.java)
        screen.field(R.id.etPhoneNum).text = phone
        tap(screen.field(R.id.etVerifyCode).codeTv)
        screen.field(R.id.etVerifyCode).text = sms(phone)
        // A valid code with no password must stop at the empty-password toast.
        screen.tap(R.id.btnSubmit)
        assertEquals("密码不能为空", toast())
        screen.field(R.id.etPassword).text = "new456"
        screen.tap(R.id.btnSubmit)
        assertEquals("设置成功", toast())
        assertTrue(screen.isFinishing)
        passwordSignIn(phone, "new456")
    }

    @Test
    fun resetPasswordInThreeSteps() {
        val phone = registeredMember("abc123")
        val step1 = open(ResetPassword1Activity::class.java)
        // A seven-digit number must be refused with the format toast.
        step1.type(R.id.etRegisterMobile, "1380000")
        step1.tap(R.id.btnGetCaptcha)
        assertEquals("手机号格式不正确", toast())
        step1.type(R.id.etRegisterMobile, phone)
        step1.tap(R.id.btnGetCaptcha)
        val step2 = follow(step1, ResetPassword2Activity::class.java)
        // The second step gets the number from the first and shows it after +86.
        assertEquals("验证码已发送至 +86 $phone", step2.findViewById<TextView>(R.id.tvMobile).text.toString())
        // A three-digit code is refused before the real code is tried.
        step2.type(R.id.etCaptcha, "123")
        step2.tap(R.id.btnResetPassword)
        assertEquals("请输入正确的验证码", toast())
        step2.type(R.id.etCaptcha, sms(phone))
        step2.tap(R.id.btnResetPassword)
        val step3 = follow(step2, ResetPassword3Activity::class.java)
        // Six letters with no digit break the letters-plus-digits rule that xyz789 meets.
        step3.type(R.id.etNewPassword, "abcdef")
        step3.tap(R.id.btnSetNewPwd)
        assertEquals("密码仅支持6-18位数字+字母组合", toast())
        step3.type(R.id.etNewPassword, "xyz789")
        step3.tap(R.id.btnSetNewPwd)
        assertEquals("密码重置成功", toast())
        assertEquals(LoginActivity::class.java.name, startedFrom(step3))
        // Success finishes all three steps, not only the last.
        assertTrue(step1.isFinishing && step2.isFinishing && step3.isFinishing)
        passwordSignIn(phone, "xyz789")
    }

    @Test
    fun screensStartedByIntent() {
        val app = RuntimeEnvironment.getApplication()
        // The code-login page: the number it was sent to, and a new code after the countdown.
        val phone = newPhone()
        val captcha = open(InputCaptchaActivity::class.java,
            Intent(app, InputCaptchaActivity::class.java).putExtra("mobile", phone))
        assertTrue(captcha.findViewById<TextView>(R.id.tvLoginMobile).text.contains("+86 $phone"))
        val resend = captcha.findViewById<TextView>(R.id.tvSendCaptcha)
        // Resend stays disabled while the countdown runs; later(60_000) lets it run out.
        assertFalse(resend.isEnabled)
        later(60_000)
        assertEquals("重新发送", resend.text.toString())
        tap(resend)
        assertEquals("验证码已发送", toast())
        // The code for this number must be six digits long.
        assertEquals(6, sms(phone).length)
        // The sixth digit logs in, and the login routes on (a new member: real-name step).
        captcha.type(R.id.etLoginCaptcha, sms(phone))
        // Nothing is tapped after typing, so settle must let the login call answer before the
        // started activity is read.
        settle()
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(captcha))
        assertEquals(phone, AccountManager.getDefault().mobile)

        // The password-login page checks what is typed, then logs in; 'forgot password' starts the reset.
        val member = registeredMember("abc123")
        val passwordLogin = open(PasswordLoginActivity::class.java)
        passwordLogin.tap(R.id.btnLogin)
        assertEquals("手机号不能为空", toast())
        passwordLogin.type(R.id.etAccount, phone)
        // An all-letter password is refused even with a number filled in.
        passwordLogin.type(R.id.etPassword, "abcdef")
        passwordLogin.tap(R.id.btnLogin)
        assertEquals("密码仅支持6-18位数字+字母组合", toast())
        passwordLogin.type(R.id.etAccount, member)
        passwordLogin.type(R.id.etPassword, "abc123")
        passwordLogin.tap(R.id.btnLogin)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(passwordLogin))
        // The expected number is member's, which replaces the phone signed in by the code login
        // above.
        assertEquals(member, AccountManager.getDefault().mobile)
        // The same screen is still usable after logging in and starts the reset from its link.
        passwordLogin.tap(R.id.tvForgetPassword)
        assertEquals(ResetPassword1Activity::class.java.name, startedFrom(passwordLogin))

        // Role choice of a signed-in member.
        signIn()
        val role = open(SelectRoleActivity::class.java)
        // The unopened role only answers with a toast; the business role leads on to the real-name
        // step after a wait.
        role.tap(R.id.layoutNotOpen)
        assertEquals("开发中，敬请期待", toast())
        role.tap(R.id.layoutBusiness)
        later(900)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(role))
    }
}
