/*
 * Shows a single full-screen picture loaded with Glide and closes with finishAfterTransition on a
 * tap or the back key.
 */
package com.lorvatix.business.module.device

import android.view.KeyEvent

import com.bumptech.glide.Glide
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity

import kotlinx.android.synthetic.main.activity_show_picture.*

class ShowPictureActivity : BaseDefaultActivity() {

    override fun isRegisterEventBus(): Boolean = false
    override fun getLayoutResID(): Int = R.layout.activity_show_picture

    override fun getData() {

    }

    override fun initViews() {
        // Whatever object the extras hold under uri is handed to Glide, and with no extras the
        // load receives null.
        Glide.with(this).load(intent.extras?.get("uri")).into(ivPicture)
        RxClick.clicks(ivPicture, OnClickListener {
            finishAfterTransition()
        })
    }

    /**
     * 监听返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key's press is consumed here, and other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finishAfterTransition()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
