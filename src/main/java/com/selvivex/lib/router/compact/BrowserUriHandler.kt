/*
 * Catch-all router handler that opens any request URI with an ACTION_VIEW intent, so the system
 * picks a matching app. It reports success or error to the callback depending on whether the
 * launch throws.
 */
package com.selvivex.lib.router.compact

import android.content.Intent
import android.net.Uri
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest
import com.sankuai.waimai.router.core.UriResult

class BrowserUriHandler :UriHandler(){
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        try{
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri = request.uri
            intent.data=uri
            // startActivity throws when no activity resolves the intent; the catch turns that, or
            // any other exception, into CODE_ERROR.
            request.context.startActivity(intent)
            callback.onComplete(UriResult.CODE_SUCCESS)
        }catch (e:Exception){
            callback.onComplete(UriResult.CODE_ERROR)
        }
    }

    override fun shouldHandle(request: UriRequest): Boolean = true
}
