package com.selvivex.library.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Set a [View.OnClickListener] that has an optional click cooldown
 *
 * @param millis 时间间隔(毫秒)
 */
fun View.onClick(millis: Long = 1000, onNext: (View?) -> Unit) {
    // The default of 1000 blocks repeat clicks for one second.
    setOnClickListener(ThrottleClickListener(millis, onNext))
}

/**
 * EditText没有输入数据禁用控件
 * @param edittext EditText列表
 * @param ext 其他条件
 */

fun View.disableIfNoInput(
    vararg edittext: EditText,    //文本
    ext: (() -> Boolean)? = null // 可选lambda
): TextWatcher {
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The extra condition is checked first; with no ext, only non-empty fields matter, and
            // every field must be non-empty.
            isEnabled = (ext?.invoke() ?: true) && edittext.all {
                !it.text.isNullOrEmpty()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
    // One shared watcher is attached to every field, so a change in any of them re-evaluates all.
    for (text in edittext) {
        text.addTextChangedListener(watcher)
    }
    // The state is computed here first, then on each text change; keep the returned watcher to
    // remove it later.
    watcher.afterTextChanged(null)
    return watcher
}

/**
 * 在文本改变时执行
 */
fun EditText.onTextChanged(afterChanged: (CharSequence?) -> Unit) {
    // The listener is never removed here, so calling this twice on one EditText runs both
    // callbacks.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterChanged(s)
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    })
}
