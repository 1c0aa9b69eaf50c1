/*
 * Uri handler whose shouldHandle accepts every request, while handleInternal only reads the
 * request's URI path.
 */
package com.selvivex.lib.router.compact

import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriHandler
import com.sankuai.waimai.router.core.UriRequest

class ActionUriHandler : UriHandler() {
    override fun handleInternal(request: UriRequest, callback: UriCallback) {
        request.uri.path
    }

    override fun shouldHandle(request: UriRequest): Boolean {
        return true;
    }
}
