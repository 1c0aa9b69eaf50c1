/*
 * Wraps the platform WebView for the app's in-app pages. Every constructor calls initWebView,
 * which enables JavaScript and storage, installs a chrome client and a navigation client, and
 * exposes a bridge object to page script as "kb". Page events and bridge calls all go to the
 * single callback field, which is read only when each event fires, so it can be set after
 * construction. The navigation client records each started page URL, and getToken checks that URL
 * before it hands out the account token.
 */
package com.lorvatix.business.widget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lorvatix.business.R
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.utils.KBWebChromeClient

class KBWebView : WebView {

    var callback: KBWebViewCallback? = null

    // The page shown (its main frame): the bridge hands the login token only to pages of the
    // app's own server, the origin of the api_base_url setting.
    @Volatile
    private var pageUrl: String? = null

    private fun isOwnPage(url: String?): Boolean {
        val page = Uri.parse(url ?: return false)
        val own = Uri.parse(context.getString(R.string.api_base_url))
        return page.scheme == own.scheme && page.host == own.host && page.port == own.port
    }

    constructor(context: Context) : super(context) {
        initWebView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initWebView()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initWebView()
    }

    /**
     * Built on first access, which is the initWebView call during construction. Its callbacks read
     * the callback field at each event rather than capturing it, so a callback set later still
     * receives them.
     */
    val kbWebClient: KBWebChromeClient by lazy {
        KBWebChromeClient.createBuild(object : KBWebChromeClient.ActivityCallBack {
            override fun onProgressChanged(progress: Int) {
                callback?.onProgressChanged(progress)
            }

            override fun onReceivedTitle(title: String?) {
                callback?.onReceivedTitle(title)
            }

            override fun onFileChooserBack(intent: Intent?) {
                callback?.onFileChooserBack(intent)
            }
        })
    }

    fun initWebView() {
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.domStorageEnabled = true
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        webChromeClient = kbWebClient
        webViewClient = KBWebViewClient()
        addJavascriptInterface(JavascriptInterface(), "kb")
    }

    inner class KBWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(webview: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= 21) {
                // A null request becomes the text null here, which matches no prefix and falls
                // through to the default handling.
                val linkUrl = request?.url.toString()
                if (linkUrl.startsWith("kbbs://")) {
                    // Returning true keeps the WebView from loading the link, and the app route is
                    // left to the callback.
                    callback?.onClickRoute(linkUrl)
                    return true
                }
                //处理微信支付
                if (linkUrl.startsWith("weixin://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
                    context.startActivity(intent)
                    return true
                }

                //处理支付宝支付
                if (linkUrl.startsWith("alipays://platformapi/startapp")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
                    context.startActivity(intent)
                    return true
                }

                // URLs that contain this substring and end in .apk are opened through the system
                // rather than inside the WebView.
                if (linkUrl.contains("alipay")) {
                    if (linkUrl.endsWith(".apk")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
                        context.startActivity(intent)
                        return true
                    }
                }
            }
            return super.shouldOverrideUrlLoading(webview, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Kept for getToken, which runs on the bridge's own thread, hence the volatile field.
            pageUrl = url
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            callback?.onPageFinished(url)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            callback?.onReceivedError()
        }

        /**
         * This older overload lets errors reach the callback on API levels before 23. Both
         * overloads send the same signal with no arguments.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            callback?.onReceivedError()
        }
    }

    /**
     * The first five methods are driven by page script through the bridge, or by kbbs links. The
     * rest relay events from the chrome client and the navigation client.
     */
    interface KBWebViewCallback {
        fun onClickRoute(router: String)
        fun savePicture(data: String?, type: Int = 0)
        fun openPage(router: String)
        fun closePage()
        fun onHideCloseButton(hidden: Boolean)

        fun onProgressChanged(progress: Int)
        fun onReceivedTitle(title: String?)
        fun onFileChooserBack(intent: Intent?)
        fun onPageFinished(url: String?)
        fun onReceivedError()
    }

    inner class JavascriptInterface {
        @android.webkit.JavascriptInterface
        fun closePage() {
            callback?.closePage()
        }

        @android.webkit.JavascriptInterface
        fun getToken(): String = if (isOwnPage(pageUrl)) AccountManager.getDefault().token else ""

        @android.webkit.JavascriptInterface
        fun hideCloseButton(hidden: String) {
            // Only the exact string 1 hides the button: "1" gives true, while "true" or "0" give
            // false.
            callback?.onHideCloseButton("1".contentEquals(hidden))
        }

        @android.webkit.JavascriptInterface
        fun savePicture(data: String?, type: Int = 0) {
            callback?.savePicture(data, type)
        }

        @android.webkit.JavascriptInterface
        fun openPage(router: String) {
            callback?.openPage(router)
        }
    }
}
