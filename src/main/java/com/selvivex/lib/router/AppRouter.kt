package com.selvivex.lib.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultUriRequest
import kotlin.jvm.JvmStatic

/**
 * 辅助类，解析pagePath，拦截是否需要登录，进行路由跳转
 */
object AppRouter {

    /**
     * Looks up an implementation registered in the router under the key, such as
     * RC.SERVICE_TOKEN.
     */
    fun <T> getService(type:Class<T>,key :String):T{
        return Router.getService(type,key)
    }



    @JvmStatic
    fun openPath(
        context: Context,
        path: String,
        bundle: Bundle = Bundle(),
        flag: Int? = null,
        requestCode: Int? = null,
        enterAnim: Int = -1,
        exitAnim: Int = -1,
        needLogin: Boolean = false
    ) {
        open(context, path.insertPagePrefix(), bundle, flag, requestCode, enterAnim, exitAnim, needLogin)
    }

    /**
     * 打开web页面
     *
     */
    @JvmStatic
    fun openWeb(
        context: Context,
        title: String,
        url: String,
        bundle: Bundle = Bundle(),
        flag: Int? = null,
        requestCode: Int? = null,
        enterAnim: Int = -1,
        exitAnim: Int = -1,
        needLogin: Boolean = false
    ) {
        val pageUrl = RC.PAGE_WEB.insertPagePrefix()


        // The title and url go in as string extras under the keys "title" and "url", replacing any
        // entries with those keys already in the bundle.
        bundle.putString("title", title)
        bundle.putString("url", url)
        open(context, pageUrl, bundle, flag, requestCode, enterAnim, exitAnim, needLogin)
    }

    @JvmStatic
    fun openAction(context: Context, path: String, bundle: Bundle = Bundle(), needLogin: Boolean = false) {
        open(context, path.insertActionPrefix(), bundle, needLogin = needLogin)

    }

    @JvmStatic
    fun open(
        context: Context,
        uri: String,
        bundle: Bundle = Bundle(),
        flag: Int? = null,
        requestCode: Int? = null,
        enterAnim: Int = -1,
        exitAnim: Int = -1,
        needLogin: Boolean = false
    ) {
        val finalUri = Uri.parse(uri)

        // Each query parameter becomes a string extra, replacing a bundle entry with the same key.
        // For example, "?id=7" puts id="7". Any exception while reading the parameters is
        // swallowed, so the request still starts.
        try {
            val paramsNames = finalUri.queryParameterNames
            @Suppress("LoopToCallChain")
            paramsNames.forEach {
                bundle.putString(it, finalUri.getQueryParameter(it))
            }
        } catch (e: Exception) {
        }

        val requestUri = if (needLogin) buildNeedLoginUrl(uri) else finalUri

        val request = DefaultUriRequest(context, requestUri)
        // A context that is not an Activity always gets FLAG_ACTIVITY_NEW_TASK OR-ed with any
        // given flag. An Activity gets the caller's flag only when one is passed.
        if (context !is Activity) {
            if (flag != null) request.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK or flag) else request.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else if (flag != null)
            request.setIntentFlags(flag)
        if (requestCode != null)
            request.activityRequestCode(requestCode)
        // The transition is overridden only when both animation ids are set. A value of -1 on
        // either one skips it.
        if (enterAnim != -1 && exitAnim != -1)
            request.overridePendingTransition(enterAnim, exitAnim)

        request.putExtras(bundle).start()
    }

    /**
     * Appends needLogin=1 only when the URI has no non-empty needLogin value, so a needLogin value
     * the caller already gave is kept.
     */
    private fun buildNeedLoginUrl(url: String): Uri {
        val uri = Uri.parse(url)
        if (TextUtils.isEmpty(uri.getQueryParameter("needLogin"))) {
            val builder = uri.buildUpon()
            builder.appendQueryParameter("needLogin", "1")
            return builder.build()
        }
        return uri
    }


}
