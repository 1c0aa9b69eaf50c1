/*
 * Root of the router tree, which builds three child handlers at construction and orders them by
 * priority, with higher values going first: the annotation handler (200), then regex (100), then
 * the plain start handler (-100) as the last resort. Every request's completion is reported to the
 * default global listener. lazyInit loads the route tables of the two annotation-backed children.
 */
package com.selvivex.lib.router.compact

import android.content.Context
import com.sankuai.waimai.router.common.StartUriHandler
import com.sankuai.waimai.router.common.UriAnnotationHandler
import com.sankuai.waimai.router.components.DefaultOnCompleteListener
import com.sankuai.waimai.router.core.RootUriHandler
import com.sankuai.waimai.router.regex.RegexAnnotationHandler

class KBRootUriHandler(context: Context?,defaultScheme:String,defaultHost:String) : RootUriHandler(context) {

    /**
     * KBUriHandler adds a needLogin check in front of the usual interceptor step.
     */
    var mUriAnnotationHandler: UriAnnotationHandler = KBUriHandler(defaultScheme, defaultHost)

    var mRegexAnnotationHandler: RegexAnnotationHandler = RegexAnnotationHandler()


    init {
        addChildHandler(mUriAnnotationHandler, 200)
        addChildHandler(mRegexAnnotationHandler, 100)
        addChildHandler(StartUriHandler(), -100)
        setGlobalOnCompleteListener(DefaultOnCompleteListener.INSTANCE);

    }

    override fun lazyInit() {
        mUriAnnotationHandler.lazyInit()
        mRegexAnnotationHandler.lazyInit()
    }
}
