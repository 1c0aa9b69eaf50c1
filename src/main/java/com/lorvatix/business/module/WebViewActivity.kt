/*
 * Hosts a KBWebView page and serves as its callback, linking page events to native UI. start
 * passes url and title as extras, which are read lazily. initViews loads the url and wires a back
 * button that calls the page's openPage script and a close button that finishes. The callbacks
 * update the title and progress bar, route scheme links through AppRouter, save images to the
 * album, and launch a file chooser whose result goes back to the web client. onResume asks the
 * page to refresh, and onDestroy clears and destroys the WebView.
 */
package com.lorvatix.business.module

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Base64

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.ext.visible
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.widget.KBWebView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.observers.DefaultObserver

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseDefaultActivity(), KBWebView.KBWebViewCallback {

    companion object {
        /**
         * The title defaults to empty, which lets the page's own title take over in
         * onReceivedTitle.
         */
        fun start(context: Context, url: String, title: String = "") {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.apply {
                putExtra("url", url)
                putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }

    // Lazy reading defers access to the intent until first use; a missing extra becomes an empty
    // string.
    private val pageTitle: String by lazy {
        intent.getStringExtra("title") ?: ""
    }

    private val url: String by lazy {
        intent.getStringExtra("url") ?: ""
    }

    override fun getLayoutResID(): Int = R.layout.activity_web_view
    override fun getData() {

    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from screens opened via openPage or from
        // the camera, so the page can refresh its data.
        callJs("javascript:refreshVipInfo()")
    }

    // WebView calls must happen on the UI thread, and callbacks from the page may arrive off it;
    // the script's result is discarded.
    private fun callJs(jsString: String) {
        runOnUiThread {
            webView.evaluateJavascript(jsString, null)
        }
    }

    override fun initViews() {
        btnBack.onClick {
            // Back does not finish or walk WebView history; the page's openPage function decides
            // what happens.
            callJs("javascript:openPage()")
        }
        btnClose.onClick {
            finish()
        }
        webView.callback = this
        url?.let {
            webView.loadUrl(it)
        }
        tvTitle.text = pageTitle
    }

    override fun onDestroy() {
        // Passing true also clears disk-cached files. The WebView is destroyed before
        // super.onDestroy.
        webView.clearCache(true)
        webView.destroy()
        super.onDestroy()
    }

    override fun onReceivedTitle(title: String?) {
        //如果传入标题，就不用新的了
        if (pageTitle.isEmpty()) {
            title?.let {
                tvTitle.text = it
            }
        }
    }

    override fun onClickRoute(schema: String) {
        schema?.let {
            // For home links, status is read with getBooleanQueryParameter: status=1 gives true
            // and shows the toast, while status=0 or a missing status gives false.
            if (it.startsWith("kbbs://page/home")) {
                val data = Uri.parse(it)
                //验证code
                val verifyCode = data.getQueryParameter("verifycode")
                //判断认证是否成功 1成功 0失败
                if (data.getBooleanQueryParameter("status", false)) {
                    showToast("认证成功")
                }
            }
            // Every schema, whether a home link or not, is routed through AppRouter and then this
            // page closes.
            AppRouter.open(this, it)
            finish()
        }
    }

    override fun onProgressChanged(newProgress: Int) {
        // For example, 40 shows the bar at 40, and 100 hides it.
        if (newProgress < 100) {
            progress.visible()
            progress.progress = newProgress
        } else {
            progress.gone()
        }
    }

    override fun onPageFinished(url: String?) {
        // Finish and error both hide the bar, so it does not stay visible when progress never
        // reports 100.
        progress.gone()
    }

    override fun onReceivedError() {
        progress.gone()
    }

    override fun closePage() {
        finish()
    }

    override fun openPage(schema: String) {
        // Unlike onClickRoute, this keeps the web page open underneath the routed screen.
        AppRouter.open(this, schema)
    }

    override fun onHideCloseButton(hide: Boolean) {
        // The visibility change is posted to the UI thread because this can be called from the
        // page's side.
        runOnUiThread {
            btnClose.setVisible(!hide)
        }
    }

    override fun savePicture(content: String?, type: Int) {
        // Type 0 means content is base64 image data and type 1 means an image URL; any other type
        // does nothing.
        if (type == 0) {
            //base64
            val decode = Base64.decode(content, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            if (bitmap != null) {
                // The success toast appears only when save2Album returns a non-null result.
                ImageUtils.save2Album(
                    bitmap,
                    Bitmap.CompressFormat.JPEG
                )?.let {
                    showToast("图片保存成功")
                }
            } else {
                showToast("图片保存失败")
            }
            try {
                bitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (type == 1) {
            //url
            if (content != null) {
                // Glide loads the bitmap asynchronously, and saving happens later in
                // onResourceReady.
                Glide.with(this)
                    .asBitmap()
                    .load(content)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            ImageUtils.save2Album(
                                resource,
                                Bitmap.CompressFormat.JPEG
                            )?.let {
                                showToast("图片保存成功")
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            showToast("图片保存失败")
                        }

                    })
            }
        }
    }

    override fun onFileChooserBack(intent: Intent?) {
        intent?.let { intentFile ->
            val rxPermissions = RxPermissions(this)
            // The camera permission is requested first. The chooser intent starts from onNext
            // under request code 10000, which onActivityResult matches.
            rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe(object : DefaultObserver<Boolean>() {
                    override fun onNext(allGranted: Boolean) {
                        startActivityForResult(intentFile, 10000)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the 10000 request is forwarded; resultCode and data go to the client's
        // uploadMessage, which hands the chosen file back to the page.
        if (10000 == requestCode) {
            //相机返回
            val chromeClient = webView.kbWebClient
            chromeClient.uploadMessage.onActivityResult(requestCode, resultCode, data)
        }
    }
}
