package com.lorvatix.business.utils

import android.app.Dialog
import android.content.Context
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RealCommonDialog

/**
 * Dialogs made here and shown by the caller.
 */
object DialogUtil {

    /** A two-button dialog, not yet shown; each button closes it after its callback. */
    @JvmStatic
    fun twoButtonDialog(
        context: Context,
        title: String?,
        content: CharSequence?,
        negativeTxt: String,
        positiveTxt: String,
        listener: CommonDialog.OnDialogClickListener?
    ): Dialog = RealCommonDialog(
        context, title, content, negativeTxt, positiveTxt,
        leftOnClickListener = { listener?.onClickNegativeButton() },
        rightOnClickListener = { listener?.onClickPositiveButton() }
    )
}
