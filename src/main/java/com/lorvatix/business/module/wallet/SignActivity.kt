/*
 * Opens a signing page in a WebView, passing the logged-in account's token and userId as query
 * parameters, enabling JavaScript and exposing JavaScriptInterface to the page under the name
 * native. Pages with certificate errors are not loaded, and the back key walks the WebView history
 * before leaving the screen.
 */
package com.lorvatix.business.module.wallet

import android.annotation.SuppressLint
import android.net.http.SslError
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selvivex.library.base.BaseActivity
import com.lorvatix.business.R
import com.lorvatix.business.interfaces.JavaScriptInterface
import com.lorvatix.business.manager.AccountManager
import kotlinx.android.synthetic.main.activity_sign.*

class SignActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun requestData() {
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        val settings = webView?.settings
        settings?.javaScriptEnabled = true
        settings?.javaScriptCanOpenWindowsAutomatically = true
        // Token and userId are read from AccountManager when the screen opens, so the page sees
        // whichever account is signed in at that moment.
        val url = "https://portal.example:8090/tongLianProtocol/index/?token=${AccountManager.getDefault().token}&userId=${AccountManager.getDefault().userId}"
        webView?.loadUrl(url)
        webView?.addJavascriptInterface(JavaScriptInterface(this), "native")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Refuse to load pages with an invalid certificate
                handler.cancel()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back press; only when there is no page history does the key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack()
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
