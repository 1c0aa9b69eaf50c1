/*
 * Wraps RealCommonDialog with default button labels and a listener interface, shows the dialog at
 * once and returns it so the caller can dismiss it later.
 */
package com.selvivex.library.widget

import android.app.Dialog
import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * @Description: 通用双按钮弹窗
 */
class CommonDialog {

    interface OnDialogClickListener {
        fun onClickNegativeButton()
        fun onClickPositiveButton()
    }

    companion object {
        /**
         * @param onButtonClick 确认与取消的点击回调，分别为：onClickNegativeButton/onClickPositiveButton
         */
        @JvmStatic
        fun showDialog(
            context: Context,
            title: String?,
            content: CharSequence?,
            negativeTxt: String?,
            positiveTxt: String?,
            onButtonClick: OnDialogClickListener?,
            cancelable: Boolean = true,
            singleBtn: Boolean = false
        ): Dialog {
            // Null labels fall back to 取消 and 确定. The left button maps to onClickNegativeButton
            // and the right one to onClickPositiveButton; with a null listener a click only
            // dismisses.
            val dialog = RealCommonDialog(
                context,
                title,
                content,
                negativeTxt ?: "取消",
                positiveTxt ?: "确定",
                singleBtn,
                leftOnClickListener = { onButtonClick?.onClickNegativeButton() },
                rightOnClickListener = { onButtonClick?.onClickPositiveButton() }
            )
            // These run after construction, so they override the non-cancelable defaults that
            // RealCommonDialog sets in its init block.
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            dialog.show()
            return dialog
        }
    }
}
