/*
 * Wraps the library dialog's showDialog in a companion object of two overloads, one for plain
 * String content and one for Spanned content. Each overload passes its own OnDialogClickListener
 * to the library through an anonymous library listener that forwards every button click.
 */
package com.lorvatix.business.widget

import android.content.Context
import android.text.Spanned
import com.selvivex.library.widget.CommonDialog as LibraryCommonDialog

@Deprecated("重复的")
class CommonDialog {

    companion object {

        /**
         * Only this String overload passes a trailing false to the library call.
         */
        fun showDialog(context: Context, title: String?, content: String?, negativeTxt: String?, positiveTxt: String?, onButtonClick: OnDialogClickListener?) {
            LibraryCommonDialog.showDialog(context, title, content, negativeTxt, positiveTxt, object : LibraryCommonDialog.OnDialogClickListener {
                override fun onClickNegativeButton() {
                    // If onButtonClick is null, the click is ignored.
                    onButtonClick?.onClickNegativeButton()
                }

                override fun onClickPositiveButton() {
                    onButtonClick?.onClickPositiveButton()
                }
            }, false)
        }

        /**
         * Same forwarding for Spanned content, but this calls the library overload without the
         * trailing false argument.
         */
        fun showDialog(context: Context, title: String?, content: Spanned?, negativeTxt: String?, positiveTxt: String?, onButtonClick: OnDialogClickListener?) {
            LibraryCommonDialog.showDialog(context, title, content, negativeTxt, positiveTxt, object : LibraryCommonDialog.OnDialogClickListener {
                override fun onClickNegativeButton() {
                    onButtonClick?.onClickNegativeButton()
                }

                override fun onClickPositiveButton() {
                    onButtonClick?.onClickPositiveButton()
                }
            })
        }

    }

    /**
     * Has the same two callbacks as the library listener, and each is called for the matching
     * button.
     */
    interface OnDialogClickListener {
        fun onClickNegativeButton()
        fun onClickPositiveButton()
    }


}
