/*
 * Checks the update flow against the server's version data and the crash screen. The installed
 * version is set by rewriting the shadow package info, then the check runs by hand from settings
 * or at the home screen's start, and the dialog it shows (or its toast) tells the three cases
 * apart. The download is compared byte for byte with what the server serves, and a separate local
 * HTTP server streams a file with no length. The last test sends an exception to the default
 * uncaught handler and reads the crash screen it starts.
 */
package com.lorvatix.business.account

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.manager.VersionManager
import com.lorvatix.business.module.CrashInfoActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.setting.SettingActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowProcess
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL

/** Issue 13, jobs 4 and 5: the app update (the server's latest version is 20100) and the crash screen. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before
    fun server() = serverUp()

    /** The version code of the app installed on this phone. */
    private fun installed(versionCode: Int) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = versionCode.toLong()
    }

    /** Whether the update dialog is showing. */
    private fun updateOffered() = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(R.id.tvDialogTitle)?.text?.toString() == "发现新版本"
    }

    /**
     * Resets ShadowDialog first, so the result is null unless this tap opened a dialog.
     */
    private fun checkByHand(settings: Activity): android.app.Dialog? {
        ShadowDialog.reset()
        settings.tap(R.id.stvCheckVersion)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun updateFromSettings() {
        signIn()
        // Below the server's latest version, so a dialog is expected.
        installed(20000)
        val settings = open(SettingActivity::class.java)
        val dialog = checkByHand(settings)!!
        assertTrue(dialog.findViewById<TextView>(R.id.tvDialogContent).text.contains("优化接单流程"))
        tap(dialog.findViewById(R.id.btnRight))
        // The download needs a permission, granted here before it starts.
        allow(settings)
        later(0)
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        // The progress dialog reached 100 and has been closed.
        assertEquals(100, progress.progress)
        assertFalse(progress.isShowing)
        // Fetches the file straight from the server to compare with what the app saved.
        val served = URL("http://127.0.0.1:${StandIn.server.port}/files/app-latest.apk").readBytes()
        val apk = File(Environment.getExternalStorageDirectory(), "download/LorvaTix_b.apk")
        assertArrayEquals(served, apk.readBytes())

        // Installing needs the user's leave first; the screen installs on its request code.
        val ask = shadowOf(settings).nextStartedActivityForResult
        // Without install permission, the screen first asks for the unknown-sources setting under
        // this request code.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES to 10000, ask.intent.action to ask.requestCode)
        shadowOf(settings.packageManager).setCanRequestPackageInstalls(true)
        // Granting permission and returning the result makes the screen start the install view on
        // a file provider URI for the saved file.
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://com.lorvatix.business.fileprovider/external/download/LorvaTix_b.apk", install.data.toString())
    }

    @Test
    fun streamedDownload() {
        // A server that streams the file, with no Content-Length.
        val body = ByteArray(30_000) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of 0 in sendResponseHeaders makes the JDK server send the body chunked, with no
        // Content-Length.
        server.createContext("/apk") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(body) } }
        server.start()
        try {
            val settings = open(SettingActivity::class.java)
            // Install permission is denied, so after the download the app must ask for unknown
            // sources.
            shadowOf(settings.packageManager).setCanRequestPackageInstalls(false)
            // get() blocks until the background download ends; later(0) then runs the task's
            // main-thread steps.
            VersionManager.getDefault()!!.DownloadApplicationTask(settings).execute("http://127.0.0.1:${server.address.port}/apk").get()
            later(0)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertArrayEquals(body, File(Environment.getExternalStorageDirectory(), "download/LorvaTix_b.apk").readBytes())
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(settings).nextStartedActivityForResult.intent.action)
        } finally {
            // Stops the local server even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun versionComparison() {
        signIn()
        // The same version: checked by hand it says so; the home screen's start shows nothing.
        installed(20100)
        val settings = open(SettingActivity::class.java)
        // Equal versions: the check by hand shows no dialog, only a toast.
        assertNull(checkByHand(settings))
        assertEquals("当前已是最新版本", toast())
        open(MainActivity::class.java)
        assertFalse(updateOffered())

        // Older, not below the minimum version: offered on the home screen's start; may be put off.
        installed(20000)
        open(MainActivity::class.java)
        assertTrue(updateOffered())
        val optional = checkByHand(settings)!!
        assertTrue(optional.findViewById<View>(R.id.btnLeft).isShown)
        // The optional dialog can be cancelled, and its left button closes it.
        assertTrue(shadowOf(optional).isCancelable)
        tap(optional.findViewById(R.id.btnLeft))
        assertFalse(optional.isShowing)

        // Below the minimum version (20000): the update is enforced.
        installed(19999)
        val enforced = checkByHand(settings)!!
        assertFalse(enforced.findViewById<View>(R.id.btnLeft).isShown)
        assertFalse(shadowOf(enforced).isCancelable)
    }

    @Test
    fun crashScreen() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val screen = open(SettingActivity::class.java)
        // Calls the app's default handler directly on the test thread; the test expects the screen
        // finishing, the process killed, and CrashInfoActivity started.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("测试崩溃"))
        assertTrue(screen.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashInfoActivity::class.java.name, started.component!!.className)
        val crash = open(CrashInfoActivity::class.java, started)
        val text = crash.findViewById<TextView>(R.id.tvCrashInfo).text.toString()
        assertTrue(text, text.contains("java.lang.IllegalStateException: 测试崩溃"))
        // The crash text carries the exception with its message and the app's version name.
        assertTrue(text, text.contains("应用版本：2.01.00"))
    }
}
