/*
 * Checks where LoginManager sends a signed-in user at each stage of the settle flow, that a login
 * the server has dropped sends the user back to the login screen, how transform turns server codes
 * and HTTP statuses into errors, and StringUtil's phone and password rules. Each test brings up
 * the server first, then drives screens and repository calls against the same server state through
 * the shared helpers (signIn, open, answer, later). The routing result is the simple class name of
 * the activity a fresh login screen starts.
 */
package com.lorvatix.business.account

import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.retrofit.exception.BusinessException
import com.lorvatix.business.data.retrofit.exception.InvalidLoginException
import com.lorvatix.business.data.transform
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.LoginManager
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.UserInfoActivity
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.settle
import com.selvivex.library.utils.StringUtil
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** Issue 5, jobs 4 and 5: where a login leads, and a login the server no longer knows. */
@RunWith(RobolectricTestRunner::class)
class LoginRoutingTest {
    /**
     * Runs before each test. The server keeps its members between tests, so every test signs in
     * with a fresh number from newPhone.
     */
    @Before
    fun server() = serverUp()

    /** The screen LoginManager opens after a login, from the login screen. */
    private fun route(): String? {
        // A new login screen on each call, so startedFrom below reads only what this check started
        // and not an earlier screen's navigation.
        val login = open(LoginActivity::class.java)
        LoginManager.getDefault().checkDeviceRelevanceStatus()
        // Advances the clock 900 ms so a delayed navigation has run; if nothing was started, route
        // returns null.
        later(900)
        return startedFrom(login)?.substringAfterLast('.')
    }

    /**
     * Has the server link a device to the member's phone, using another unused number for the
     * second phone; the assertions after each call show it changes the route.
     */
    private fun linkDevice(phone: String) = StandIn.server.requestDeviceLink(phone, newPhone(), "挖掘机")

    /**
     * Three members at three stages: no real name, real name without a wallet, and wallet with its
     * mobile bound. The route is checked for each before and after a device is linked.
     */
    @Test
    fun settleStepRouting() {
        val users = UserRepository.getDefault()
        val wallet = WalletRepository.getDefault()
        val first = newPhone()
        signIn(first)
        assertEquals("RealNameAuthActivity", route())
        linkDevice(first)
        assertEquals("RealNameActivity", route())

        val second = newPhone()
        signIn(second)
        // idCard derives the ID number from the phone, so each member's number is distinct and its
        // check character is valid.
        users.authRealName(idCard(second), "张三").answer()
        assertEquals("OpenWalletActivity", route())
        linkDevice(second)
        assertEquals("LiveMainActivity", route())

        val third = newPhone()
        signIn(third)
        users.authRealName(idCard(third), "李四").answer()
        // The wallet steps run in this order: member, captcha, bound mobile. bindMobile takes the
        // signed-in userId and the SMS code the server issued for this phone, so it must follow
        // signIn(third).
        wallet.addMember(RuntimeEnvironment.getApplication()).answer()
        wallet.sendCaptcha().answer()
        wallet.bindMobile(AccountManager.getDefault().userId, sms(third)).answer()
        assertEquals("SignActivity", route())
        // Marks the contract signed on the server directly, with no screen involved.
        StandIn.server.signWalletContract(third)
        assertEquals("MainActivity", route())
        linkDevice(third)
        assertEquals("LiveMainActivity", route())
    }

    @Test
    fun forgottenLoginReturnsToLogin() {
        signIn()
        // The server drops the login (as when it is signed out elsewhere); the app still holds it.
        UserRepository.getDefault().signOut().answer()
        // Shows the precondition: the app still thinks it is logged in, so the next call is the
        // first to learn the login is gone.
        assertTrue(AccountManager.getDefault().isLogin())
        // Opening the profile makes a call the server refuses; the test expects a toast, a cleared
        // login and LoginActivity started from this screen.
        val screen = open(UserInfoActivity::class.java)
        assertEquals("登录已失效，请重新登录", toast())
        assertFalse(AccountManager.getDefault().isLogin())
        assertEquals(LoginActivity::class.java.name, startedFrom(screen))
    }

    @Test
    fun transformMapsCodesAndStatuses() {
        // Feeds one response through transform, runs settle so the result is delivered, and
        // returns the error, or null on success.
        fun failure(response: Response<BaseProtocol<Any>>): Throwable? {
            var error: Throwable? = null
            transform(Observable.just(response)).subscribe({}, { error = it })
            settle()
            return error
        }
        // A 200 response whose body carries the code; the message "m" + code shows which message
        // is passed on.
        fun code(code: Int) = Response.success(BaseProtocol<Any>().apply { this.code = code; message = "m$code" })
        fun status(status: Int, body: String) =
            Response.error<BaseProtocol<Any>>(status, ResponseBody.create(MediaType.parse("application/json"), body))

        // Code 0 counts as success, so no error.
        assertNull(failure(code(0)))
        // Each of these three body codes maps to InvalidLoginException instead of a plain
        // BusinessException.
        for (invalid in listOf(16, 28, 31)) {
            assertTrue(failure(code(invalid)) is InvalidLoginException)
        }
        // Any other nonzero code becomes a BusinessException with the server's message.
        assertEquals("m1", (failure(code(1)) as BusinessException).message)
        // An HTTP error with an empty body: the code is the HTTP status and the message is fixed
        // text.
        val down = failure(status(503, "")) as BusinessException
        assertEquals(503 to "服务不可用", down.code to down.message)
        // An HTTP error with a JSON body: code and message are both read from that body.
        val refused = failure(status(409, """{"code":409,"message":"已处理"}""")) as BusinessException
        assertEquals(409 to "已处理", refused.code to refused.message)
    }

    @Test
    fun phoneAndPasswordRules() {
        // Eleven digits starting with 1 pass. Rejected below: ten digits, a leading 2, twelve
        // digits, and a letter.
        assertTrue(StringUtil.isMobilePhone("13912345678"))
        for (phone in listOf("1391234567", "23912345678", "139123456789", "1391234567a")) {
            // The phone is the assertion message, so a failure names the case.
            assertFalse(phone, StringUtil.isMobilePhone(phone))
        }
        // Passwords: letters and digits only, both present (the length is each screen's own check).
        assertTrue(StringUtil.checkisLN("abc123") && StringUtil.checkBothHave("abc123"))
        assertFalse(StringUtil.checkisLN("abc_123"))
        assertFalse(StringUtil.checkBothHave("abcdef"))
        assertFalse(StringUtil.checkBothHave("123456"))
    }
}
