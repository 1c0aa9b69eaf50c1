/*
 * Shows the work timer for one order. It fetches the elapsed total and the estimated amount from
 * OrderRepository, shows them as text and on a clock view, and runs a local ticker while the
 * server says the order is timing. The play/pause button toggles work on the server and then
 * fetches the state again, so the icon, the visible controls and the ticker always follow the
 * latest server response. Sliding the complete bar asks for confirmation, requests a verification
 * code and opens ConfirmOrderActivity. The live button opens the live page through the router with
 * the order id, the last ticked total and the amount.
 */
package com.lorvatix.business.module.order

import android.text.Html
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.ext.timer
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.CommonDialog
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.module.order.model.OrderWorkTimeResponse
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.widget.SlideView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_timer.*
import java.util.Calendar

class TimerActivity : BaseDefaultActivity() {

    /**
     * Falls back to an empty string when the intent has no "orderId" extra, so later calls always
     * get a non-null id.
     */
    private val orderId by lazy { intent.getStringExtra("orderId") ?: "" }

    private var disposable:Disposable? = null

    private var orderIsTiming:Boolean = false

    private var alarmClockSetValue = false

    private var orderAmount:String = ""

    /**
     * Last total shown by the ticker, passed on to the live page; it stays 0 until the first tick.
     */
    private var tickedTotalSecond = 0L

    override fun getLayoutResID(): Int {
        return R.layout.activity_timer
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {

        //按钮开始计时或暂停计时
        btnStartWork.onClick {
            startWorkClick()
        }

        //开播
        btnLive.onClick {
            showLiveDialog()
        }

        sbComplete.addSlideListener(object: SlideView.OnSlideListener{

            override fun onSlideSuccess() {
                //滑动完成功能
                showFinishOrderDialog()
                // Puts the slider back at the start so it can be slid again if the dialog is
                // cancelled.
                sbComplete.reset()
            }
        })

    }

    override fun getData() {
        getWorkTime()
    }

    //获取订单计时和预估价格
    private fun getWorkTime() {
        if (orderId != null) {
            addDisposable(OrderRepository.getDefault()?.getOrderWorkTime(orderId)?.subscribe(Consumer {
                it.data?.let {
                    refreshUI(it)
                }
            }, Consumer {
                showAPIError(this, it)
            }))
        }
    }

    private fun refreshUI(resp: OrderWorkTimeResponse) {
        //refreshPredictInComeView
        tvPredictInCome.text = "￥" + resp.amount
        // Shows the server total right away, so a paused order also shows its elapsed time.
        refreshTimeUI(resp.totalSecond)
        btnStartWork.setImageResource(if (resp.timing) R.mipmap.icon_time_pause else R.mipmap.icon_time_play)
        btnLive.setVisible(resp.timing)
        sbComplete.setVisible(!resp.timing)
        this.orderAmount = resp.amount.toString()
        this.orderIsTiming = resp.timing

        // Timing restarts the ticker from the server total; otherwise the ticker is disposed and
        // the display stays at the last value.
        if(resp.timing){
            beginCountdown(resp.totalSecond)
        }else{
            shutDownTimer()
        }
    }

    private fun startWorkClick() {
        startOrPauseWork()
    }

    private fun startOrPauseWork() {
        if (orderId != null) {
            // On success it fetches the state again instead of flipping the local flags, so the UI
            // matches whatever state the server ends up in.
            addDisposable(OrderRepository.getDefault()?.startOrStopWork(orderId, 0)?.subscribe(Consumer<BaseProtocol<Any>> {
                getWorkTime()
            } , Consumer {
                showAPIError(this, it)
            }))
        }
    }

    private fun showFinishOrderDialog() {
        CommonDialog.showDialog(this, title = "提示", content = "请您确认是否已完成施工作业，确认后系统将判定此订单已完成施工，计时计费将结束？",
                negativeTxt = "取消", positiveTxt = "确认", onButtonClick = object : CommonDialog.OnDialogClickListener {
            override fun onClickPositiveButton() {
                getCode()
            }

            override fun onClickNegativeButton() {
            }
        })
    }

    private fun getCode() {
        addDisposable(OrderRepository.getDefault()?.getOrderCode(orderId)?.subscribe(Consumer<BaseProtocol<Any>> {
            showToast("已向客户发送短信核验码")
            // Opens the confirmation screen only after the code request succeeds; a failure shows
            // the API error and stays here.
            ConfirmOrderActivity.start(this, orderId)
        }, Consumer {
            showAPIError(this, it)
        }))
    }

    private fun beginCountdown(totalSecond: Long) {
        // Disposes any earlier ticker first, because refreshUI runs after every toggle and two
        // tickers would both write to the views.
        shutDownTimer()
        disposable = Long.MAX_VALUE.timer({}, {
            // Adds the tick value to the server total; for example, a total of 100 and a tick of 5
            // show 105.
            tickedTotalSecond = totalSecond + it
            refreshTimeUI(tickedTotalSecond)
        })
        // The ticker never ends by itself, so it is also disposed with the activity.
        addDisposable(disposable)
    }

    private fun shutDownTimer() {
        disposable?.dispose()
        disposable = null
    }

    private fun refreshTimeUI(timeLength: Long) {
        val formatTime = TimeUtils.formatMsToTime(timeLength)
        tvWorkTimeLength.text = formatTime

        // Expects three colon-separated fields (hour, minute, second); a string with fewer would
        // fail on the index access below.
        val split = formatTime.split(":")
        tvHour.text = split[0]
        tvMinute.text = split[1]
        tvSecond.text = split[2]

        if(!alarmClockSetValue || split[2].toInt() == 0){
            // Sets today's calendar to the elapsed hour, minute and second, so the clock view
            // shows the elapsed time as a time of day.
            val cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, split[0].toInt())
            cal.set(Calendar.MINUTE, split[1].toInt())
            cal.set(Calendar.SECOND, split[2].toInt())

            alarmClockView.setCurrentTime(cal)
        }

    }

    private fun showLiveDialog() {

        // Grey text explains the camera and microphone use, and red text warns that ending the
        // live stream finishes the order early.
        val message = "<font color=#303030>开启直播后，我们将要获取你的摄像头与麦克风授权进行现场施工直播，用户可以实时查看施工状态，开启直播后可暂停直播，"+
                "</font><font color=#FF4D4D>但结束直播会导致订单提前完成施工。"+
                "</font>"

        CommonDialog.showDialog(this, title = "施工直播授权", content = Html.fromHtml(message),
                negativeTxt = "取消", positiveTxt = "确认", onButtonClick = object : CommonDialog.OnDialogClickListener {
            override fun onClickPositiveButton() {
                // Passes the last ticked total, so the live page starts from the time the timer
                // last showed.
                AppRouter.openPath(this@TimerActivity, "/live?intent_extra_order_id=${orderId}&intent_extra_total_second=${tickedTotalSecond}&intent_extra_order_amount=${orderAmount}")
            }

            override fun onClickNegativeButton() {
            }
        })
    }

}
