/*
 * A fixed-width dialog built from the two-button layout, with an optional title and content and
 * left and right buttons whose callbacks run before the dialog dismisses itself. In single-button
 * mode only the right button stays.
 */
package com.selvivex.library.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.selvivex.library.R
import com.selvivex.library.ext.gone

class RealCommonDialog(
    context: Context,
    title: String? = null,
    content: CharSequence? = null,
    leftBtnText: String = "取消",
    rightBtnText: String = "确定",
    singleBtn: Boolean = false,
    leftOnClickListener: ((View) -> Unit)? = null,
    rightOnClickListener: ((View) -> Unit)? = null
) :
    Dialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_two_button, null)
        setContentView(view)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        // The width is fixed at 300dp converted to device pixels, and the height follows the
        // content.
        params?.width = SizeUtils.dp2px(300f)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        setCanceledOnTouchOutside(false)
        // Cancelling is off by default. CommonDialog sets it again after construction.
        setCancelable(false)
        val tvDialogTitle = view?.findViewById(R.id.tvDialogTitle) as TextView?
        tvDialogTitle?.let {
            // A null or empty title hides the title view instead of leaving it blank.
            if (title == null || title.isEmpty()) {
                tvDialogTitle.gone()
            } else {
                tvDialogTitle.text = title
            }
        }

        val tvDialogContent = view?.findViewById(R.id.tvDialogContent) as TextView
        if (content == null || content.isEmpty()) {
            tvDialogContent.gone()
        } else {
            tvDialogContent.text = content
        }
        val btnLeft = view?.findViewById(R.id.btnLeft) as TextView
        val btnRight = view?.findViewById(R.id.btnRight) as TextView
        btnLeft.text = leftBtnText
        btnRight.text = rightBtnText

        // The callback runs first and the dialog then dismisses, whatever the callback does.
        btnLeft.setOnClickListener {
            leftOnClickListener?.invoke(it)
            this.dismiss()
        }
        btnRight.setOnClickListener {
            rightOnClickListener?.invoke(it)
            this.dismiss()
        }

        if (singleBtn) {
            btnLeft.gone()
            // The spacer view is hidden along with the left button.
            view.findViewById<View>(R.id.space).gone()
        }
    }
}
