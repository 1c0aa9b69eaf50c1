/*
 * Popup that shows a notice text with two buttons. The left button only dismisses the popup, while
 * the right one shows the given label, calls rightListener and then dismisses.
 */
package com.lorvatix.business.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R

import razerdp.basepopup.BasePopupWindow

class NoticeDialog(
    private val context: Context,
    noticeText: String,
    rightBtnText: String,
    private val rightListener: OnClickListener
) : BasePopupWindow(context) {
    override fun onCreateContentView(): View = createPopupById(R.layout.dialog_notice)

    init {

        contentView?.findViewById<TextView>(R.id.tv_content)?.text = noticeText
        val btnLeft = contentView?.findViewById<Button>(R.id.btnLeft)
        val btnRight = contentView?.findViewById<Button>(R.id.btnRight)
        // A button missing from the layout is tolerated, because each listener is attached only
        // when its view is found.
        btnLeft?.let {
            RxClick.clicks(it, object : OnClickListener {
                override fun onClick(view: View?) {
                    dismiss()
                }
            })
        }
        btnRight?.apply {
            text = rightBtnText
            RxClick.clicks(this, object : OnClickListener {
                override fun onClick(view: View?) {
                    // The listener gets the right button as its view and runs while the popup is
                    // still shown.
                    rightListener.onClick(btnRight)
                    dismiss()
                }
            })
        }
    }
}
