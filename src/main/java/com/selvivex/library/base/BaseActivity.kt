/*
 * Base for app screens that fixes the onCreate order: set the subclass layout, colour the status
 * bar, lock portrait, register in the activity stack, then call initView and requestData.
 * Subclasses supply those three abstract steps and may override the status bar colour. The stack
 * manager tracks each instance from onCreate to onDestroy, and back presses finish through it as
 * well.
 */
package com.selvivex.library.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.selvivex.library.R
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.ToastUtils

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView so subclasses can find their views there.
        setContentView(this.getLayoutId())
        initStatusBar()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActivityStackManager.getAppManager().addActivity(this)
        initView()
        requestData()
    }

    override fun onResume() {
        super.onResume()
    }

    open fun initStatusBar() {
        window.statusBarColor = getStatusBarColor()
        // Light mode switches the status bar icons to dark.
        BarUtils.setStatusBarLightMode(this, true)
    }

    open fun getStatusBarColor(): Int {
        return resources.getColor(R.color.cor_1683ff)
    }

    open fun showToast(content: String?) {
        ToastUtils.showShortToast(this, content)
    }

    protected open fun showToastLong(content: String?) {
        ToastUtils.showLongToastLong(this, content)
    }

    fun start(target: BaseActivity) {
        ActivityUtils.startActivity(this, target)
    }

    fun start(target: BaseActivity, bundle: Bundle) {
        ActivityUtils.startActivity(this, target, bundle)
    }

    fun finishActivity() {
        ActivityStackManager.getAppManager().finishActivity(this)
    }

    fun finishActivity(activity: BaseActivity) {
        ActivityStackManager.getAppManager().finishActivity(activity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Only the press (ACTION_DOWN) finishes through the stack manager and consumes the
                // event; other actions and other keys keep the default handling.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    finishActivity(this@BaseActivity)
                    true
                }else{
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }


    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun requestData()

    override fun onDestroy() {
        // Removed before super.onDestroy so the stack stops listing an activity that is being
        // destroyed.
        ActivityStackManager.getAppManager().removeActivity(this)
        super.onDestroy()
    }
}
