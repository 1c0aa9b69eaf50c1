package com.lorvatix.business.widget.loading

import android.os.Handler
import android.os.Looper
import com.lorvatix.business.interfaces.GlobalLoadingListener

/**
 * The app-wide loader: show() while a call runs, dismiss() when it ends, from any thread.
 * GlobalLoadingService draws it; before that service runs, nothing shows.
 */
class GlobalLoading private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())
    var listener: GlobalLoadingListener? = null

    companion object {
        private val instance = GlobalLoading()

        @JvmStatic
        fun getDefault(): GlobalLoading = instance

        @get:JvmName("defaultLoading")
        val default: GlobalLoading
            get() = instance
    }

    fun show() {
        mainHandler.post { listener?.show() }
    }

    fun dismiss() {
        mainHandler.post { listener?.cancel() }
    }
}
