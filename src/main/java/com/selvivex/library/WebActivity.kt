package com.selvivex.library

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.widget.TitleBar

/**
 * Shows a web page in the app: the extras "url" and "title".
 */
class WebActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?, title: String?) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView() {
        findViewById<TitleBar>(R.id.webTitleBar).setTitle(intent.getStringExtra("title") ?: "")
        findViewById<WebView>(R.id.webContent).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            webChromeClient = WebChromeClient()
        }
    }

    override fun requestData() {
        intent.getStringExtra("url")?.let { findViewById<WebView>(R.id.webContent).loadUrl(it) }
    }
}
