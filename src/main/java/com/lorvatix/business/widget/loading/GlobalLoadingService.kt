package com.lorvatix.business.widget.loading

import android.app.ProgressDialog
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lorvatix.business.App
import com.lorvatix.business.interfaces.GlobalLoadingListener

/**
 * Draws the global loader: a progress dialog over the activity in front from show() to
 * cancel(). SplashActivity starts it.
 */
class GlobalLoadingService : Service(), GlobalLoadingListener {
    private var dialog: ProgressDialog? = null

    override fun onCreate() {
        super.onCreate()
        GlobalLoading.getDefault().listener = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun show() {
        if (dialog?.isShowing == true) return
        val activity = App.getCurrentActivity() ?: return
        if (activity.isFinishing) return
        dialog = ProgressDialog(activity).apply {
            setMessage("加载中...")
            setCancelable(false)
            show()
        }
    }

    override fun cancel() {
        if (dialog?.isShowing == true && dialog?.window?.decorView?.isAttachedToWindow == true) {
            dialog?.dismiss()
        }
        dialog = null
    }

    override fun onDestroy() {
        GlobalLoading.getDefault().listener = null
        dialog?.dismiss()
        super.onDestroy()
    }
}
