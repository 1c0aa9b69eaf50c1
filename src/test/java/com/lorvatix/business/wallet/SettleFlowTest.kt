/*
 * Robolectric tests of the screens after login: the real-name check, opening the wallet and the
 * signing web page, plus the input checks and the SMS code button on those screens. Each test
 * makes its member on the local HTTP server through Fx, opens a screen with Fx.open and taps views
 * with Fx.tap, which waits out the click throttle and then runs the main looper. It then checks
 * the toast, the activity started next and the server's own state, read back through Fx.call.
 */
package com.lorvatix.business.wallet

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.lorvatix.business.R
import com.lorvatix.business.interfaces.JavaScriptInterface
import com.lorvatix.business.module.installment.IdentityInfoActivity
import com.lorvatix.business.module.settleflow.OpenWalletActivity
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.wallet.Fx.tap
import com.lorvatix.business.wallet.Fx.text
import com.lorvatix.business.wallet.Fx.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettleFlowTest {

    @Test
    fun realNameThenOpenWalletThenSign() {
        // With realName null the ID check is skipped, so the member reaches RealNameAuthActivity
        // still unverified.
        val m = Fx.member(realName = null)
        val auth = Fx.open(RealNameAuthActivity::class.java).get()
        auth.v<View>(R.id.ivDrawer).tap()
        // The settings row in the drawer header must start SettingActivity even from this screen;
        // nextClass only reads the started intent and opens nothing.
        auth.v<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<View>(R.id.layoutNavSetting).tap()
        assertEquals("com.lorvatix.business.module.setting.SettingActivity", Fx.nextClass(auth))

        auth.v<EditText>(R.id.etRealName).setText("王测试")
        auth.v<EditText>(R.id.etIdNumber).setText(Fx.idCard())
        auth.v<View>(R.id.btnPersonalAuth).tap()
        // A valid name and a valid ID number pass the check, and the screen finishes itself.
        assertEquals("认证通过", Fx.toast())
        assertTrue(auth.isFinishing)

        // Opening the wallet sends its SMS code by itself.
        val open = Fx.next(auth).get()
        assertEquals(m.phone, open.text(R.id.tvPhoneNum))
        // No send button is tapped here, so the last code the server holds for this phone is the
        // one the wallet screen sent when it opened.
        open.v<EditText>(R.id.pwdInputFiled).setText(Fx.sms(m.phone))
        open.v<View>(R.id.btnOpenWallet).tap()
        // The opening is checked on the server, not on the screen: the third-party user's
        // authStatus becomes 1 and the register step becomes 3.
        assertEquals(1, Fx.call("/member/getPersonalInformation", m.token).asJsonObject["thirdPlatformUserDTO"]
            .asJsonObject["authStatus"].asInt)
        assertEquals(3, Fx.call("/member/register/step", m.token).asJsonObject["step"].asInt)

        val sign = Fx.next(open).get()
        val web = shadowOf(sign.v<WebView>(R.id.webView))
        // The sign page's URL must end with the member's token and userId as its query, in that
        // order.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("?token=${m.token}&userId=${m.userId}"))
        (web.getJavascriptInterface("native") as JavaScriptInterface).finish()
        // The finish call on the page's "native" bridge takes effect only once the looper runs.
        // After that MainActivity is started, and the sign and wallet screens both finish.
        Fx.pump()
        assertEquals("com.lorvatix.business.module.main.MainActivity", Fx.nextClass(sign))
        assertTrue(sign.isFinishing && open.isFinishing)
    }

    @Test
    fun realNameChecksAndBackExits() {
        // An unverified member, so the screen stays open through the failed checks below.
        Fx.member(realName = null)
        val auth = Fx.open(RealNameAuthActivity::class.java).get()
        val name = auth.v<EditText>(R.id.etRealName)
        val id = auth.v<EditText>(R.id.etIdNumber)
        auth.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("请输入真实姓名", Fx.toast())
        name.setText("王测试#")
        // The special character is refused with a toast as it is typed, with no tap needed.
        assertEquals("输入内容不能含有特殊字符", Fx.toast())
        name.setText("一二三四五六七八九十百千")
        // The name is cut to ten characters: twelve typed leave only the first ten.
        assertEquals("一二三四五六七八九十", name.text.toString())
        auth.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("请输入身份证号码", Fx.toast())
        // Seventeen characters, one short of an 18-character ID number, so the format check fails.
        id.setText("51010719900615123")
        auth.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("身份证号码格式不正确", Fx.toast())
        assertTrue(!auth.isFinishing)

        // Back on this screen finishes it.
        auth.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(auth.isFinishing)
    }

    @Test
    fun eSignIdentityOpensTheReturnedPage() {
        val m = Fx.member()
        val a = Fx.open(IdentityInfoActivity::class.java).get()
        a.v<View>(R.id.verifyButton).tap()
        assertEquals("用户名不能为空", Fx.toast())
        a.v<EditText>(R.id.realName).setText("王测试")
        a.v<View>(R.id.verifyButton).tap()
        assertEquals("身份证号不能为空", Fx.toast())
        // "123" is too short for an ID number, so the format check fails before anything is sent.
        a.v<EditText>(R.id.idNo).setText("123")
        a.v<View>(R.id.verifyButton).tap()
        assertEquals("身份证号码格式不正确", Fx.toast())
        a.v<EditText>(R.id.idNo).setText(Fx.idCard())
        a.v<View>(R.id.verifyButton).tap()
        val page = org.robolectric.Shadows.shadowOf(a).nextStartedActivity
        // The same endpoint is asked again for its URL, and the screen must pass that address on
        // unchanged as the "url" extra of WebViewActivity.
        val url = Fx.call("/vais/merchantSynthesize", m.token).asJsonObject["url"].asString
        assertEquals("com.lorvatix.business.module.WebViewActivity", page.component!!.className)
        // The address has a query of its own, which reaches the web page whole.
        assertTrue(url, url.contains("&"))
        assertEquals(url, page.getStringExtra("url"))
    }

    @Test
    fun theCodeButtonWaitsOutTheLatestCountdownAndComesBackAfterAFailure() {
        Fx.member(realName = null)
        // The member has no wallet, so the code request fails with a toast. The button stays
        // enabled because no countdown starts.
        val failed = Fx.open(OpenWalletActivity::class.java).get().v<View>(R.id.btnGetSmsCode)
        failed.tap()
        assertEquals("请先开通钱包", Fx.toast())
        assertTrue(failed.isEnabled)

        // The first code goes out by itself; one asked for again halfway holds the button its own 60 s.
        Fx.member()
        val send = Fx.open(OpenWalletActivity::class.java).get().v<TextView>(R.id.btnGetSmsCode)
        // Timeline: the automatic send is at 0 s and the resend at about 30 s starts a fresh 60 s
        // countdown. At about 70 s the button is still disabled, even though the first countdown
        // would have ended at 60 s. At about 95 s, past 90 s, it is enabled again and reads 再次发送.
        Fx.pump(30_000)
        send.tap()
        Fx.pump(40_000)
        assertTrue(send.text.toString(), !send.isEnabled)
        Fx.pump(25_000)
        assertTrue(send.text.toString(), send.isEnabled && send.text.toString() == "再次发送")
    }
}
