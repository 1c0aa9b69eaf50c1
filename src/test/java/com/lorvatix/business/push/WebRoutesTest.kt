/*
 * Exercises the web container and the routing layer under Robolectric. WebViewActivity is opened
 * with url and title extras, and its KBWebView is driven through the shadow's chrome client, view
 * client and the JavaScript interface registered as "kb". The intents it produces are then read
 * back through started() or the application's shadow. The routing tests open MessageActivity only
 * as a host for AppRouter, which maps a path and query to an activity and its string extras, with
 * an optional login check. The last test covers the navigation app chooser, the notice popup and
 * the more-options popup on a bare FragmentActivity.
 */
package com.lorvatix.business.push

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.lorvatix.business.R
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.message.grantAll
import com.lorvatix.business.message.open
import com.lorvatix.business.message.signIn
import com.lorvatix.business.message.started
import com.lorvatix.business.message.tap
import com.lorvatix.business.message.drain
import com.lorvatix.business.message.texts
import com.lorvatix.business.module.WebViewActivity
import com.lorvatix.business.module.device.DeviceListActivity
import com.lorvatix.business.module.device.MyDeviceActivity
import com.lorvatix.business.module.device.ShowPictureActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.message.MessageActivity
import com.lorvatix.business.module.order.LiveActivity
import com.lorvatix.business.module.order.OrderConfirmActivity
import com.lorvatix.business.module.order.OrderDetailActivity
import com.lorvatix.business.module.order.TimerActivity
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.UserInfoActivity
import com.lorvatix.business.module.wallet.BankCardActivity
import com.lorvatix.business.settle
import com.lorvatix.business.utils.MapUtil
import com.lorvatix.business.widget.KBWebView
import com.lorvatix.business.widget.LocalMapAppDialog
import com.lorvatix.business.widget.MoreOptionPopup
import com.lorvatix.business.widget.NoticeDialog
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.interfaces.OnClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 14, jobs 3 to 5: WebViewActivity and KBWebView, the routes, the map and notice widgets. */
@RunWith(RobolectricTestRunner::class)
class WebRoutesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val page = "http://127.0.0.1:18080/files/banner.png"

    /**
     * The title extra defaults to empty, which lets the page's own title fill the bar. A non-empty
     * extra overrides the page title.
     */
    private fun web(title: String = ""): WebViewActivity =
        open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("url", page).putExtra("title", title))

    /**
     * Only the URL matters to the view client. The rest describes a plain main-frame GET with a
     * user gesture.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webPageScreen() {
        grantAll()
        val screen = web()
        val view = screen.findViewById<KBWebView>(R.id.webView)
        val shadow = shadowOf(view)
        assertEquals(page, shadow.lastLoadedUrl)

        shadow.webChromeClient.onReceivedTitle(view, "活动页")
        assertEquals("活动页", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        val progress = screen.findViewById<ProgressBar>(R.id.progress)
        // Below 100 the bar stays visible with that progress. At 100 it is hidden.
        shadow.webChromeClient.onProgressChanged(view, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        shadow.webChromeClient.onProgressChanged(view, 100)
        assertEquals(View.GONE, progress.visibility)

        tap(screen.findViewById(R.id.btnBack))
        // Back does not finish the screen. It asks the page to handle it by running openPage() in
        // JavaScript.
        assertEquals("javascript:openPage()", shadow.lastEvaluatedJavascript)

        val picked = mutableListOf<Array<Uri>?>()
        // The file chooser is answered with a video capture started for a result under request
        // code 10000. The returned data URI reaches the callback as a one-element array.
        shadow.webChromeClient.onShowFileChooser(view, ValueCallback { picked += it }, null)
        settle()
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        assertEquals(10000, camera.requestCode)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/v1")))
        assertEquals("content://media/v1", picked.single()!!.single().toString())

        val client = shadow.webViewClient
        // Returning true means the WebView does not load the URL itself. The payment schemes are
        // handed to the system as view intents.
        assertTrue(client.shouldOverrideUrlLoading(view, request("weixin://wap/pay?prepayid=1")))
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(view, request("alipays://platformapi/startapp?appId=1")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // An app-scheme link opens the routed screen, and the web screen then finishes itself.
        assertTrue(client.shouldOverrideUrlLoading(view, request("kbbs://page/order_detail?orderId=o7")))
        assertEquals("o7", started(OrderDetailActivity::class.java).getStringExtra("orderId"))
        assertTrue(screen.isFinishing)

        // A title given as an extra stays in place even when the page later reports its own title.
        val titled = web("活动")
        shadowOf(titled.findViewById<KBWebView>(R.id.webView)).webChromeClient.onReceivedTitle(titled.findViewById(R.id.webView), "页面标题")
        assertEquals("活动", titled.findViewById<TextView>(R.id.tvTitle).text.toString())
        tap(titled.findViewById(R.id.btnClose))
        assertTrue(titled.isFinishing)
    }

    @Test
    fun jsBridgeAnswers() {
        signIn()
        val screen = web()
        val view = screen.findViewById<KBWebView>(R.id.webView)
        // The JavaScript interface is registered under the name "kb".
        val kb = shadowOf(view).getJavascriptInterface("kb") as KBWebView.JavascriptInterface
        // The token goes to the app's own server's pages only.
        shadowOf(view).webViewClient.onPageStarted(view, page, null)
        assertEquals(AccountManager.getDefault().token, kb.getToken())
        assertTrue(kb.getToken().isNotEmpty())
        shadowOf(view).webViewClient.onPageStarted(view, "https://pages.example/a.html", null)
        assertEquals("", kb.getToken())

        val close = screen.findViewById<View>(R.id.btnClose)
        // "1" hides the close button and "0" shows it again. The change is visible only after
        // settle, so the bridge posts it rather than applying it at once.
        kb.hideCloseButton("1")
        settle()
        assertEquals(View.GONE, close.visibility)
        kb.hideCloseButton("0")
        settle()
        assertEquals(View.VISIBLE, close.visibility)

        // With invalid image data disallowed, three arbitrary bytes cannot decode to a bitmap, so
        // saving shows the failure toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        kb.savePicture(Base64.encodeToString(byteArrayOf(1, 2, 3), Base64.DEFAULT), 0)
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast())

        // Unlike a link that the view client intercepts, a route opened from the bridge leaves the
        // web screen open.
        kb.openPage("kbbs://page/timer?orderId=o8")
        assertEquals("o8", started(TimerActivity::class.java).getStringExtra("orderId"))
        assertFalse(screen.isFinishing)
        kb.closePage()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun routeOpensOrderDetailWithItsQuery() {
        signIn()
        val from = open(MessageActivity::class.java)
        // Each query parameter of the path becomes a string extra of the started intent.
        AppRouter.openPath(from, "/order_detail?orderId=o42")
        val intent = started(OrderDetailActivity::class.java)
        assertEquals("o42", intent.getStringExtra("orderId"))
    }

    @Test
    fun routeTableAndLoginInterceptor() {
        signIn()
        val from = open(MessageActivity::class.java)
        val table = mapOf(
            "/webview" to WebViewActivity::class.java, "/timer" to TimerActivity::class.java,
            "/setting" to SettingActivity::class.java, "/message_list" to MessageActivity::class.java,
            "/login" to LoginActivity::class.java, "/home" to MainActivity::class.java,
            "/device_list" to DeviceListActivity::class.java, "/my_device_info" to MyDeviceActivity::class.java,
            "/user_info" to UserInfoActivity::class.java, "/image_viewer" to ShowPictureActivity::class.java,
            "/order_detail" to OrderDetailActivity::class.java, "/order_confirm" to OrderConfirmActivity::class.java,
            "/live" to LiveActivity::class.java
        )
        for ((path, cls) in table) {
            // The query value is the path itself, so each intent's extra shows which route
            // produced it.
            AppRouter.openPath(from, "$path?k=$path")
            assertEquals(path, started(cls).getStringExtra("k"))
        }
        AppRouter.openWeb(from, "标题", page)
        val webIntent = started(WebViewActivity::class.java)
        assertEquals(page, webIntent.getStringExtra("url"))
        assertEquals("标题", webIntent.getStringExtra("title"))

        // With needLogin and a signed-in member the route goes straight to its target. After
        // logout the same call opens only LoginActivity, which the final null check confirms.
        AppRouter.openPath(from, "/order_detail?orderId=o1", needLogin = true)
        assertEquals("o1", started(OrderDetailActivity::class.java).getStringExtra("orderId"))
        AccountManager.getDefault().logout()
        drain()
        AppRouter.openPath(from, "/order_detail?orderId=o2", needLogin = true)
        started(LoginActivity::class.java)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mapAppsNoticeAndMoreOption() {
        val host = open(FragmentActivity::class.java)
        // With no navigation app installed, constructing the dialog only shows a toast.
        LocalMapAppDialog(host, 30.5, 104.1)
        assertEquals("请先安装导航软件！", ShadowToast.getTextOfLatestToast())

        // Installing one known package leaves exactly one entry in the chooser.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        LocalMapAppDialog(host, 30.5, 104.1).showDialog()
        val apps = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rvMapApp).adapter!!
        assertEquals(1, apps.itemCount)
        // The content view serves only as a parent for inflating the row.
        val holder = apps.createViewHolder(host.findViewById(android.R.id.content), 0)
        apps.bindViewHolder(holder, 0)
        assertEquals("高德地图", (holder.itemView as TextView).text.toString())
        holder.itemView.performClick()
        val nav = shadowOf(app).nextStartedActivity.dataString!!
        // The route URI carries the destination as dlat and dlon.
        assertTrue(nav.startsWith("androidamap://route") && nav.contains("dlat=30.5&dlon=104.1"))
        // A 0.01° step in longitude at latitude 30 is about 111.3 km × cos 30° × 0.01 ≈ 964 m,
        // which falls within the asserted range.
        assertTrue(MapUtil.calculateLineDistance(LatLng(30.0, 104.0), LatLng(30.0, 104.01)) in 900f..1000f)

        var right = 0
        val notice = NoticeDialog(host, "设备已离线", "去查看", object : OnClickListener {
            override fun onClick(view: View?) { right++ }
        })
        notice.showPopupWindow()
        assertTrue(texts(notice.contentView).containsAll(listOf("设备已离线", "去查看")))
        // The right button calls the given listener exactly once per click.
        notice.contentView.findViewById<View>(R.id.btnRight).performClick()
        assertEquals(1, right)

        val more = MoreOptionPopup(host)
        more.showPopupWindow()
        // A click on the popup's content view opens the bank card screen with enterFrom set to 1.
        more.contentView.performClick()
        assertEquals(1, started(BankCardActivity::class.java).getIntExtra("enterFrom", 0))
    }
}
