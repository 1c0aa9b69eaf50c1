/*
 * Checks the launches that start at the splash screen. A first run shows the agreement dialog,
 * whose links open web pages and whose confirm records consent and leads through the three-page
 * guide to login; declining finishes the splash and kills the process. A later run shows no dialog
 * and reaches login, or reaches the real-name step when a login is saved.
 */
package com.lorvatix.business.account

import android.os.Process
import android.text.Spanned
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvatix.business.R
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.GuideActivity
import com.lorvatix.business.module.SplashActivity
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.LoginActivity
import com.selvivex.library.WebActivity
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.widget.texturlspan.TextUrlSpan
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/** Issue 5, job 1: the first launch (agreement, guide) and the launches after it. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    @Before
    fun server() = serverUp()

    @Test
    fun firstLaunchAgreementGuideLogin() {
        val splash = open(SplashActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The agreement's two links open their pages.
        val text = dialog.findViewById<TextView>(R.id.act_login_tv_useragreement)
        val links = (text.text as Spanned).getSpans(0, text.length(), TextUrlSpan::class.java)
        // Each link is clicked and the text tapped, and then the web page that was started is read
        // for its url extra.
        val pages = links.map { link ->
            link.onClick(text)
            tap(text)
            follow(splash, WebActivity::class.java).intent.getStringExtra("url")
        }
        // Only the path after the port is compared, and the list order is the order of the spans
        // in the text.
        assertEquals(listOf("/protocol/customerService", "/protocol/secret"), pages.map { it!!.substringAfter(":8090") })
        // A tap on the text beside the links opens nothing.
        tap(text)
        assertNull(startedFrom(splash))

        tap(dialog.findViewById(R.id.act_login_confirm))
        assertTrue(AccountManager.getDefault().isReadUserAgreement)
        // The guide is looked for only after 1500 ms, as the next screen is in laterLaunches.
        later(1500)
        val guide = follow(splash, GuideActivity::class.java)
        val entry = guide.findViewById<TextView>(R.id.layoutEntry)
        val pager = guide.findViewById<ViewGroup>(R.id.bga_welcome).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        // The entry view is hidden before the pager moves and shown on the last page, index 2 of
        // 3.
        assertFalse(entry.isShown)
        pager.currentItem = 2
        assertTrue(entry.isShown)
        tap(entry)
        follow(guide, LoginActivity::class.java)
        // Entering finishes the guide, so it is not left behind the login screen.
        assertTrue(guide.isFinishing)
    }

    @Test
    fun declineExits() {
        val splash = open(SplashActivity::class.java)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.act_login_cancel))
        assertTrue(splash.isFinishing && ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(AccountManager.getDefault().isReadUserAgreement)
    }

    @Test
    fun laterLaunches() {
        val app = RuntimeEnvironment.getApplication()
        AccountManager.getDefault().setReadUserAgreement(true)
        // Both flags are set as they are after a first run, so the splash shows no dialog and goes
        // to login.
        SharePreferenceUtils.putBoolean(app, "isFirstOpen", false)
        val splash = open(SplashActivity::class.java)
        assertNull(ShadowDialog.getLatestDialog())
        later(1500)
        follow(splash, LoginActivity::class.java)

        // With a saved login the device-link check routes on (a new member: real-name step).
        signIn()
        val again = open(SplashActivity::class.java)
        later(1500)
        assertEquals(RealNameAuthActivity::class.java.name, startedFrom(again))
    }
}
