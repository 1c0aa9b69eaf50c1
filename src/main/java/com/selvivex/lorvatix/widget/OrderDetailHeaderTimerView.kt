/*
 * A header view that shows an order status line and a per-second countdown. updateUI sets the text
 * and background and cancels any running countdown. It then starts an RxJava interval on the main
 * thread that writes the remaining seconds to the timer label and reports each tick and the end to
 * onTimerListener. The timerTask field holds the live subscription, and remove stops it and drops
 * the listener.
 */
package com.selvivex.lorvatix.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.selvivex.library.utils.TimeUtils
import com.lorvatix.business.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_order_detail_header_timer.view.*

class OrderDetailHeaderTimerView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private var timerTask: Disposable? = null

    var onTimerListener: OnOrderDetailHeaderTimerListener? = null

    interface OnOrderDetailHeaderTimerListener {
        fun onTimer(second:Long)
        fun onTimerComplete()
    }

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_order_detail_header_timer, this)
    }

    /**
     * @param background    背景图片
     * @param expireTimeSecond  超时时间，单位秒
     * @param orderStatusDesc   当前状态信息
     */
    fun updateUI(@DrawableRes background: Int, expireTimeSecond: Long, orderStatusDesc: String) {
        tvOrderStatusDesc.text = orderStatusDesc
        layoutTimer.setBackgroundResource(background)

        // Disposing first means a repeated call restarts the countdown rather than running two
        // timers into the same label.
        resetTimerTask()
        // An expiry of zero or less starts no timer, so onTimerComplete is not called in that
        // case.
        if (expireTimeSecond > 0) {
            timerTask = Observable.interval(0, 1, TimeUnit.SECONDS)
                        // 总共执行总时间
                        .take(expireTimeSecond)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete { onTimerListener?.onTimerComplete() }
                        .subscribe {
                            // The interval emits 0 up to expireTimeSecond-1, so for 5 the label
                            // shows 5, 4, 3, 2, 1; completion follows the last tick, with no tick
                            // of 0.
                            var curTime = expireTimeSecond - it
                            tvTimer.text = TimeUtils.formatMsToHM(curTime)
                            onTimerListener?.onTimer(curTime)
                        }
        }
    }

    // After this call, updateUI still starts a timer, but ticks reach nobody until a listener is
    // set again.
    fun remove() {
        onTimerListener = null
        resetTimerTask()
    }

    private fun resetTimerTask() {
        timerTask?.dispose()
        timerTask = null
    }

}
