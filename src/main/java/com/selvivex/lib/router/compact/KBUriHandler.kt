/*
 * Annotation-based handler that puts a login gate before the usual interceptor chain. handle first
 * loads routes lazily, then checks whether it owns the request. For an owned request whose
 * needLogin query parameter is "1", LoginInterceptor must pass first, and only its onNext
 * continues to the regular interceptors and handleInternal. Requests it doesn't own go back to the
 * parent chain through onNext.
 */
package com.selvivex.lib.router.compact

import com.selvivex.lib.router.interceptor.LoginInterceptor
import com.sankuai.waimai.router.common.UriAnnotationHandler
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriRequest

class KBUriHandler(defaultScheme: String, defaultHost: String) :
    UriAnnotationHandler(defaultScheme, defaultHost) {
    override fun handle(request: UriRequest, callback: UriCallback) {
        lazyInit()
        if (shouldHandle(request)) {
            // Only the exact value "1" counts, so ?needLogin=1 goes through login while a missing
            // value, "true" or "0" skips it.
            val needLogin = "1".equals(request.uri.getQueryParameter("needLogin"))
            if (needLogin) {
                LoginInterceptor.instance.intercept(request, object : UriCallback {
                    override fun onComplete(resultCode: Int) {
                        callback.onComplete(resultCode)
                    }

                    override fun onNext() {
                        callInterceptors(request, callback)
                    }

                })
            } else {
                callInterceptors(request, callback)
            }

        } else {
            callback.onNext()
        }
    }

     /**
      * Runs this handler's own interceptor unless the request asks to skip interceptors, then
      * handleInternal. A completion from the interceptor ends the request with that result code.
      */
     private fun callInterceptors(request: UriRequest, callback: UriCallback) {
        if (mInterceptor != null && !request.isSkipInterceptors) {
            mInterceptor.intercept(request, object : UriCallback {
                override fun onNext() {
                    handleInternal(request, callback)
                }

                override fun onComplete(result: Int) {
                    callback.onComplete(result)
                }
            })
        } else {
            handleInternal(request, callback)
        }
    }
}
