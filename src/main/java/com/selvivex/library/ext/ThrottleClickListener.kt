/*
 * A click listener that passes a click to onNext only when more than timeout milliseconds of
 * elapsedRealtime have passed since the last click it let through.
 */
package com.selvivex.library.ext

import android.os.SystemClock
import android.view.View

/**
 * 非连续点击
 *
 * @param timeout 毫秒
 * @property onNext 函数
 */
class ThrottleClickListener(
    private val timeout: Long,
    private val onNext: (View?) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime > timeout) {
            onNext(v)
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
