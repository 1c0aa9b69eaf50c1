package com.selvivex.lib.router.compact

import android.content.Intent
import android.net.Uri
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

class BrowserUriHandler :UriHandler(){
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        try{
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val uri: Uri = request.uri
            intent.data=uri
            request.context.startActivity(intent)
            callback.onComplete(200)
        }catch (e:Exception){
            callback.onComplete(500)
        }
    }

    override fun shouldHandle(request: UriRequest): Boolean = true
}
