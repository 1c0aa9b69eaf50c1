/*
 * Success screen whose only way forward is MainActivity. Both the Done button and the down press
 * of the hardware back key open MainActivity and finish this screen. onBackPressed is overridden
 * to do nothing, so no back path leaves without going to MainActivity.
 */
package com.lorvatix.business.module.settleflow

import android.view.KeyEvent

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.module.main.MainActivity

import kotlinx.android.synthetic.main.activity_add_device_success.*

class AddNewDeviceSuccessActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_add_device_success
    override fun isRegisterEventBus(): Boolean = false
    // Only the down event of the back key is consumed, and it redirects to MainActivity. The up
    // event and every other key go to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    start(MainActivity())
                    finishActivity(this);
                    return true;
                }
                return super.onKeyDown(keyCode, event)
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }
    override fun getData() {

    }

    override fun initViews() {
        RxClick.clicks(btnDone, OnClickListener {
            start(MainActivity())
            finishActivity(this);
        })
    }

    // Left empty so that a back press reaching this method neither finishes the screen nor
    // navigates anywhere.
    override fun onBackPressed() {

    }
}
