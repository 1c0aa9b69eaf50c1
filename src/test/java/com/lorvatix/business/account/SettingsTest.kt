/*
 * Covers the settings screen, account safety, changing the login password, and CacheUtils' size
 * text. A new member is signed in, and the settings screen is reached from the drawers of both the
 * settle flow and the home screen. The tests then check the version row, cache clearing, web
 * pages, push switches, logout and password change against both local AccountManager state and
 * what the server returns. The last test works through CacheUtils' size formatting with exact byte
 * counts.
 */
package com.lorvatix.business.account

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.hyphenate.chat.EMClient
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.retrofit.exception.InvalidLoginException
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.setting.AccountSafetyActivity
import com.lorvatix.business.module.setting.ChangeLoginPwdActivity
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.UserInfoActivity
import com.selvivex.library.WebActivity
import com.selvivex.library.utils.CacheUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Issue 13, jobs 1, 2 and 6: the settings screen, account safety and changing the password. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun server() = serverUp()

    /**
     * Taps the settings entry in the drawer header and requires that this screen started
     * SettingActivity.
     */
    private fun settingsFromDrawer(screen: Activity): SettingActivity {
        val header = screen.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        tap(header.findViewById(R.id.layoutNavSetting))
        return follow(screen, SettingActivity::class.java)
    }

    @Test
    fun settingsScreen() {
        val app = RuntimeEnvironment.getApplication()
        val login = signIn()
        // The settle flow's drawer and the home screen's drawer both lead here.
        settingsFromDrawer(follow(login, RealNameAuthActivity::class.java))
        // A 1536-byte file, so the cache size shown is not zero before clearing.
        File(app.cacheDir, "pictures").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(1536))
        val settings = settingsFromDrawer(open(MainActivity::class.java))
        assertEquals("2.01.00", rightText(settings.findViewById(R.id.stvCheckVersion)))
        val cache = settings.findViewById<View>(R.id.stvCleanCache)
        // The row must show exactly what CacheUtils computes for the app.
        assertEquals(CacheUtils.getTotalCacheSize(app), rightText(cache))
        assertNotEquals("0K", rightText(cache))
        tap(cache)
        assertEquals("0K", rightText(cache))

        // Each row must open WebActivity; the title extras are collected in row order.
        val pages = listOf(R.id.stvUseragreement, R.id.stvYszc, R.id.stvAboutUs).map {
            settings.tap(it)
            follow(settings, WebActivity::class.java).intent.getStringExtra("title")
        }
        assertEquals(listOf("用户服务协议", "隐私条款", "关于我们"), pages)

        // The push switches: the server and the app both remember the choice.
        val all = settings.findViewById<CompoundButton>(R.id.switchAll)
        assertTrue(all.isChecked)
        // Turning the master switch off clears allNotify both in the app and on the server, while
        // infoNotify stays on.
        tap(all)
        assertFalse(AccountManager.getDefault().allNotify())
        assertTrue(AccountManager.getDefault().infoNotify())
        assertFalse(UserRepository.getDefault().getUserInfo(false).answer().data.isAllNotify)

        settings.tap(R.id.stvAccountSafety)
        follow(settings, AccountSafetyActivity::class.java)

        // Saves the token so it can be put back after logout.
        val token = AccountManager.getDefault().token
        settings.tap(R.id.btnLoginOut)
        // The right button of the confirm dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight))
        assertEquals("账号已退出", toast())
        assertFalse(AccountManager.getDefault().isLogin())
        // Logging out also signs the chat client out.
        assertFalse(EMClient.getInstance().isLoggedInBefore)
        assertEquals(LoginActivity::class.java.name, startedFrom(settings))
        // Putting the old token back locally: the server still refuses it, which shows logout
        // ended the session on the server too.
        AccountManager.getDefault().token = token
        val refused = runCatching { UserRepository.getDefault().getUserInfo(false).answer() }.exceptionOrNull()
        assertTrue(refused is InvalidLoginException)
    }

    @Test
    fun accountSafetyAndNewPassword() {
        val phone = registeredMember("abc123")
        UserRepository.getDefault().authRealName(idCard(phone), "王五").answer()
        open(MainActivity::class.java)
        val safety = open(AccountSafetyActivity::class.java)
        val id = idCard(phone)
        // The ID is masked as its first 4 characters, 10 stars and its last 4 characters, 18 in
        // all.
        assertEquals(id.take(4) + "*".repeat(10) + id.takeLast(4), rightText(safety.findViewById(R.id.stvIdCard)))
        safety.tap(R.id.stvIdCard)
        assertEquals(UserInfoActivity::class.java.name, startedFrom(safety))
        safety.tap(R.id.stvChangeLoginPwd)
        val change = follow(safety, ChangeLoginPwdActivity::class.java)
        val button = change.findViewById<TextView>(R.id.btnChangePwd)
        assertFalse(button.isEnabled)

        // What the screen checks, then what the server checks.
        fun attempt(old: String, new1: String, new2: String): String? {
            change.type(R.id.etOldPwd, old)
            change.type(R.id.etNewPwd1, new1)
            change.type(R.id.etNewPwd2, new2)
            tap(button)
            return toast()
        }
        // A single space counts as no old password.
        assertEquals("请填写旧密码", attempt(" ", "new123", "new123"))
        // "new1" has only four characters, below the six the rule needs.
        assertEquals("新密码必须为6-18位字母、数字格式", attempt("abc123", "new1", "new1"))
        assertEquals("新密码两次输入不一致", attempt("abc123", "new123", "new124"))
        // The form is valid here, so the refusal comes from the server, which checks the old
        // password.
        assertEquals("原密码错误", attempt("abc999", "new123", "new123"))
        assertEquals("密码修改成功，请重新登录", attempt("abc123", "new123", "new123"))
        assertFalse(AccountManager.getDefault().isLogin())
        // After 900 ms on the clock the change screen has started LoginActivity, and both screens
        // are finishing.
        later(900)
        assertEquals(LoginActivity::class.java.name, startedFrom(change))
        assertTrue(safety.isFinishing && change.isFinishing)
        // Signs in with the new password, which proves the server stored it.
        passwordSignIn(phone, "new123")
    }

    @Test
    fun cacheSizeText() {
        val app = RuntimeEnvironment.getApplication()
        // Starts from an empty cache, so every size below is exact.
        CacheUtils.clearAllCache(app)
        assertEquals("0K", CacheUtils.getTotalCacheSize(app))
        val dir = File(app.cacheDir, "d").apply { mkdirs() }
        File(dir, "a").writeBytes(ByteArray(1023))
        // 1023 bytes still reads 0K.
        assertEquals("0K", CacheUtils.getTotalCacheSize(app))
        File(app.externalCacheDir, "b").writeBytes(ByteArray(1025))
        // The external cache counts too: 1023 + 1025 = 2048 bytes, shown as 2.00K.
        assertEquals("2.00K", CacheUtils.getTotalCacheSize(app))
        File(dir, "c").writeBytes(ByteArray(3 * 1024 * 1024 - 2048))
        // 2048 + 3 MiB − 2048 = 3,145,728 bytes, exactly 3 MiB, shown as 3.00M.
        assertEquals("3.00M", CacheUtils.getTotalCacheSize(app))
    }
}
