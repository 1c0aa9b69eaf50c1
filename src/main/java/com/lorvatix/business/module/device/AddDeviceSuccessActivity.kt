/*
 * Ends the add-device flow. The done button, the title bar's back and the hardware back key each
 * open MainActivity and finish this screen, instead of returning to the previous one.
 */
package com.lorvatix.business.module.device

import android.view.KeyEvent
import android.view.View
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.module.main.MainActivity
import kotlinx.android.synthetic.main.activity_add_device_success.*

/**
 * 添加设备成功页面
 */
class AddDeviceSuccessActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_add_device_success
    }

    override fun onBackPressed() {
        //不能返回键结束来屏蔽返回
    }

    override fun initViews() {
        RxClick.clicks(btnDone, object : OnClickListener {
            override fun onClick(view: View?) {
                start(MainActivity())
                finishActivity(this@AddDeviceSuccessActivity)
            }
        })
        tbAddDeviceSuc.setBackClickListener(object : TitleBar.OnViewClickListener{
            override fun onClick() {
                start(MainActivity())
                finishActivity(this@AddDeviceSuccessActivity)
            }
        })
    }

    override fun isRegisterEventBus(): Boolean {
        return false;
    }


    override fun getData() {

    }

    // Back is taken on key down and consumed, so it leads to the main screen like the other two
    // exits. Any other key goes to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            start(MainActivity())
            finishActivity(this@AddDeviceSuccessActivity)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
