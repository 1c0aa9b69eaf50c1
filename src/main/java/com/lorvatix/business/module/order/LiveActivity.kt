/*
 * Runs the live video page for one order: it asks for camera and microphone, creates and joins a
 * live-stream conference, publishes the local camera and reports the room's id and password to the
 * server. The start/stop button and the slide-to-complete control drive the order's work state on
 * the server through startOrStopWork. Each server success flips liveStatus and the UI through
 * orderStartWork or orderStopWork, which also open or close audio and video transfer and start or
 * stop the duration timer. Completing work, or an orderTimeOut event, leads to an SMS code request
 * and then ConfirmOrderActivity. The conference is left in onDestroy, and the hardware back key is
 * swallowed, so leaving goes through the back button's dialog.
 */
package com.lorvatix.business.module.order

import android.content.Context
import android.content.Intent
import android.Manifest
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.hyphenate.EMConferenceListener
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConference
import com.hyphenate.chat.EMConferenceManager
import com.hyphenate.chat.EMConferenceMember
import com.hyphenate.chat.EMConferenceStream
import com.hyphenate.chat.EMStreamParam
import com.hyphenate.chat.EMStreamStatistics
import com.hyphenate.media.EMCallSurfaceView
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.timer
import com.selvivex.library.ext.visible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.utils.PlayerManager
import com.lorvatix.business.widget.SlideView
import com.lorvatix.business.widget.loading.GlobalLoading
import com.superrtc.sdk.VideoView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_live.*
import kotlinx.android.synthetic.main.dialog_important_notice.view.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.util.UUID

class LiveActivity : BaseDefaultActivity(), EMConferenceListener {

    companion object{
        const val INTENT_EXTRA_ORDER_ID = "intent_extra_order_id"
        const val INTENT_EXTRA_TOTAL_SECOND = "intent_extra_total_second"
        const val INTENT_EXTRA_ORDER_AMOUNT = "intent_extra_order_amount"

        /** Opens the live view of an order. */
        @JvmStatic
        fun start(context: Context, orderId: String) {
            // Only the order id is put into the intent here.
            context.startActivity(Intent(context, LiveActivity::class.java).putExtra(INTENT_EXTRA_ORDER_ID, orderId))
        }
    }

    private val orderId: String by lazy {
        intent.getStringExtra(INTENT_EXTRA_ORDER_ID)?: ""
    }
    private val totalSecond: Long by lazy {
        intent.getStringExtra(INTENT_EXTRA_TOTAL_SECOND)?.toLong() ?: 0
    }
    private val orderAmount: String by lazy {
        intent.getStringExtra(INTENT_EXTRA_ORDER_AMOUNT)?: ""
    }
    private var isLiving = false //是否正在直播
    // Each room gets its own random password; the server is told it with the room's id.
    private val conferencePsw = UUID.randomUUID().toString()
    /**
     * Starts true because initViews calls orderStartWork before any server reply, so the page
     * opens in the working state. Afterwards it follows the last server-confirmed start or stop
     * and decides what btnStartWork and onStart do.
     */
    private var liveStatus = true
    private var isInBackground: Boolean = false

    override fun getLayoutResID(): Int = R.layout.activity_live

    override fun getData() {
    }

    override fun isRegisterEventBus(): Boolean = true

    override fun initViews() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // 获取麦克风和摄像头权限
        addDisposable(RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe{ granted ->
            // Without the camera and the microphone there is nothing to send, so the page closes.
            if (!granted) {
                showToast("请打开摄像头和麦克风权限")
                finish()
                return@subscribe
            }
            //注册直播监听事件
            EMClient.getInstance().conferenceManager().addConferenceListener(this)
            initLive()
        })
        //结束按钮
        RxClick.clicks(ivStop, OnClickListener {
            //开始施工
            startWork()
        })
        //点击开始按钮
        btnStartWork.onClick {
            // While working, a press asks the server to stop with type 1 and last argument 0. The
            // UI changes only when that call succeeds, so a failed request leaves the page in the
            // working state.
            if(liveStatus){
                //点击停止按钮，则先停止，再点击开始
                stopWork()
                return@onClick
            }
            startWork()
        }
        sbComplete.addSlideListener(object : SlideView.OnSlideListener {
            override fun onSlideSuccess() {
                //弹框
                showFinishOrderDialog()
                // The slider is reset right after the dialog opens, so it is ready again whether
                // the user confirms or cancels.
                sbComplete.reset()
            }
        })
        //切换摄像头
        RxClick.clicks(ivSwitch, OnClickListener {
            EMClient.getInstance().conferenceManager().switchCamera()
        })
        //助手
        ivHelper.onClick {
            showImportantNoticeDialog()
        }
        //返回
        btnBack.onClick {
            alertExitLive()
        }
        // Runs at once, before permissions or the conference, so the controls and the timer show
        // the working state from the first frame.
        orderStartWork()

    }

    private var disposable: Disposable? = null
    /**
     * Counts timer ticks and is never reset, so the shown duration keeps growing across stop and
     * restart within one page.
     */
    private var countDownTime: Long = 0

    private fun countDownLiveTime() {
        // Any running timer is disposed first, so two timers never add to the same count.
        stopCountDownLiveTime()
        refreshTimeLengthView(countDownTime)
        // The Long.MAX_VALUE count means the timer never ends by itself. It stops when
        // stopCountDownLiveTime disposes it, or with the activity.
        Long.MAX_VALUE.timer({}, {
            countDownTime += 1

            // The label is redrawn only on multiples of 60. For example, a count of 59 becomes 60,
            // 60 % 60 is 0, and the view refreshes; at 61 it does not.
            if (0L == countDownTime % 60) {
                refreshTimeLengthView(countDownTime)
            }
        }).apply {
            disposable = this
            addDisposable(this)
        }
    }

    private fun stopCountDownLiveTime() {
        disposable?.dispose()
        disposable = null
    }

    private fun refreshTimeLengthView(timeLength: Long) {
        tvDuration.text = "已直播时长：${TimeUtils.formatHMToTime(timeLength)}"
    }

    /**
     * 弹出重要提示
     */
    private fun showImportantNoticeDialog() {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.show()
        val window = alertDialog.window
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_important_notice, null)
        // The content view is set after show(), so it replaces the layout the dialog installs when
        // it is first shown.
        window?.setContentView(view)

        RxClick.clicks(view.tv_dialog_confirm, OnClickListener {
            alertDialog.dismiss()
        })
    }

    private fun initLive() {
        GlobalLoading.getDefault().show()
        EMClient.getInstance().setDebugMode(true)
        // Creates a live-stream room protected by conferencePsw. The reply arrives in the callback
        // below, which starts publishing, starts work and reports the room.
        EMClient.getInstance().conferenceManager().createAndJoinConference(EMConferenceManager.EMConferenceType.LiveStream,conferencePsw, true, true, true,object: EMValueCallBack<EMConference>{
            override fun onSuccess(value: EMConference?) {
                //停止loading
                GlobalLoading.getDefault().dismiss()
                //发送视频
                publish()
                //发送请求开始接单施工
                startWork()
                // The room id is reported only when both the conference and its id are non-null;
                // otherwise the server is not told.
                value?.let {
                    //通知后台房间号
                    it.conferenceId?.let { conferenceId -> uploadConferenceInfo(conferenceId) }
                }
            }
            // On failure, the loading indicator is dismissed, the user is told and the page closes:
            // no stream is published and work is not started.
            override fun onError(error: Int, errorMsg: String) {
                GlobalLoading.getDefault().dismiss()
                // Toast and finish go through runOnUiThread because the SDK callback is not tied
                // to the main thread.
                runOnUiThread {
                    showToast("直播开启失败：$errorMsg")
                    finish()
                }
            }
        })
    }

    //上报服务端
    private fun uploadConferenceInfo(confId: String) {
        // A successful reply needs no action; errors go to showAPIError and do not close the page.
        val disposable = OrderRepository.getDefault()?.createConference(orderId, confId, conferencePsw)?.subscribe({

        }, {
            showAPIError(it)
        })
        addDisposable(disposable)
    }

    internal var publishId: String? = null
    internal var localView: EMCallSurfaceView? = null
    private fun publish() {
        // Sends a normal stream at 720×480 with a 600 kbps minimum bitrate.
        val streamParam = EMStreamParam()
        streamParam.streamType = EMConferenceStream.StreamType.NORMAL
        streamParam.videoWidth = 720
        streamParam.videoHeight = 480
        streamParam.minVideoKbps = 600
        //设置直播视频分辨率
        EMClient.getInstance().conferenceManager().publish(streamParam, object: EMValueCallBack<String> {
            override fun onSuccess(value: String?) {
                publishId = value
                // The view is created and added on the main thread, since views may only be
                // touched there.
                runOnUiThread {
                    localView = EMCallSurfaceView(this@LiveActivity)
                    //设置填充模式
                    localView?.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)
                    // Both z-order flags are false, so the surface is drawn behind the window and
                    // the overlaid controls stay visible.
                    localView?.setZOrderOnTop(false)
                    localView?.setZOrderMediaOverlay(false)
                    // The view is registered with the SDK as the local preview before it is added
                    // to rlLive and centred.
                    EMClient.getInstance().conferenceManager().setLocalSurfaceView(localView)
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.CENTER_IN_PARENT)
                    rlLive.addView(localView, params)
                }
            }
            // No video goes out, so the user is told.
            override fun onError(error: Int, errorMsg: String) {
                runOnUiThread {
                    showToast("视频发送失败：$errorMsg")
                }
            }
        })
    }

    private fun showFinishOrderDialog() {
        CommonDialog.showDialog(
            this@LiveActivity,
            "提示",
            "请您确认是否已完成施工作业，确认后系统将判定此订单已完成施工，计时计费将结束？",
            "取消",
            "确认",
            object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // Stops with type 0 and asks for the code: once the server confirms,
                    // orderStopWork runs and getCode sends the SMS.
                    stopWork(0, true)
                }

                override fun onClickNegativeButton() {

                }
            })
    }

    private fun showTimeoutDialog() {
        CommonDialog.showDialog(
            this@LiveActivity,
            null,
            "服务商您好，由于您没有滑动结束施工，系统已自动结束，请你确认后输入验证码完成本次施工。",
            "",
            "确认",
            object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    getCode()
                }

                override fun onClickNegativeButton() {

                }
            })
    }

    /**
     * 发送短信验证码
     */
    private fun getCode() {
        val disposable = OrderRepository.getDefault()?.getOrderCode(orderId = orderId)
            ?.subscribe({
                //发送成功
                showToast("已向客户发送短信核验码")
                // The confirm page opens only after the server reports that the SMS was sent.
                ConfirmOrderActivity.start(this, orderId)
            }, {
                showAPIError(it)
            })
        addDisposable(disposable)
    }

    //点击开始接单结束
    private fun startWork() {
        // The last argument is 1 here and 0 in stopWork. On success a sound plays, the UI switches
        // to working and transfer reopens; on failure only the error is shown.
        val disposable = OrderRepository.getDefault()?.startOrStopWork(orderId, 1, 1)?.subscribe({
            //播放音乐接单成功
            PlayerManager.getDefault()?.play("https://speech-assets.example/third/speech/20090217441721543680.mp3")
            orderStartWork()
            openLive()
        }, {
            showAPIError(it)
        })
        addDisposable(disposable)
    }

    /**
     * 结束接单
     * @param type 结束类型
     * @param showCodeDialog 是否显示获取验证码Dialog
     * @param backPage 是否退出页面
     */
    private fun stopWork(type: Int = 1,showCodeDialog: Boolean = false, backPage: Boolean = false) {
        val disposable = OrderRepository.getDefault()?.startOrStopWork(orderId, type, 0)?.subscribe({
            orderStopWork()
            if(showCodeDialog){
                getCode()
            }
            if(backPage){
                // Finishing after orderStopWork leaves the page only once the server has accepted
                // the stop.
                finish()
            }
        }, {
            showAPIError(it)
        })
        addDisposable(disposable)
    }

    //关闭直播
    private fun closeLive() {
        // Stops sending video and audio and detaches the local surface; the conference stays
        // joined until onDestroy.
        isLiving = false
        EMClient.getInstance().conferenceManager().closeVideoTransfer()
        EMClient.getInstance().conferenceManager().closeVoiceTransfer()
        EMClient.getInstance().conferenceManager().updateLocalSurfaceView(null)
    }

    private fun openLive(){
        isLiving = true
        EMClient.getInstance().conferenceManager().openVideoTransfer()
        EMClient.getInstance().conferenceManager().openVoiceTransfer()
        EMClient.getInstance().conferenceManager().updateLocalSurfaceView(localView)
    }

    override fun onStart() {
        super.onStart()
        // Each time the page becomes visible while working, transfer is closed and reopened, so
        // the surface and streams are re-attached, for example after returning from the
        // background.
        if(liveStatus){
            closeLive()
            openLive()
        }
    }

    /**
     * 接单成功
     */
    private fun orderStartWork(){
        liveStatus = true
        btnStartWork.setImageResource(R.mipmap.icon_live_pause)
        ivStop.visibility = View.GONE
        // The slider and back button are hidden while working. Together with the swallowed back
        // key, the user must stop work before completing or leaving.
        sbComplete.gone()
        btnBack.gone()
        countDownLiveTime()
    }

    /**
     * 完成接单
     */
    private fun orderStopWork(){
        liveStatus = false
        btnStartWork.setImageResource(R.mipmap.icon_live_play)
        ivStop.visible()
        closeLive()
        //播放音乐结束
        PlayerManager.getDefault()?.play("https://speech-assets.example/third/speech/20090217440731687936.mp3")
        sbComplete.visible()
        // The timer stops, but countDownTime keeps its value for the next start.
        stopCountDownLiveTime()
        btnBack.visible()
    }

    /**
     * Delivered on the main thread because it shows a dialog; its dialog leads to getCode and then
     * ConfirmOrderActivity.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "orderTimeOut")
    fun orderTimeOut(id: String) {
        showTimeoutDialog()
    }

    /**
     * This callback and every other conference listener callback below is empty. The page reacts
     * only to the callbacks passed to create, publish and exit.
     */
    override fun onConferenceState(state: EMConferenceListener.ConferenceState?) {

    }

    override fun onStreamSetup(streamId: String?) {

    }

    override fun onStreamAdded(stream: EMConferenceStream?) {

    }

    override fun onStreamRemoved(stream: EMConferenceStream?) {

    }

    override fun onStreamUpdate(stream: EMConferenceStream?) {

    }

    override fun onPassiveLeave(error: Int, message: String?) {

    }

    override fun onSpeakers(speakers: MutableList<String>?) {

    }

    override fun onReceiveInvite(confId: String?, password: String?, extension: String?) {

    }

    override fun onMemberJoined(member: EMConferenceMember?) {

    }

    override fun onMemberExited(member: EMConferenceMember?) {

    }

    override fun onStreamStatistics(statistics: EMStreamStatistics?) {

    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {

    }

    //秒数向上取整为分钟
    private fun secToMin(time: Long): Long {
        // Rounds seconds up to whole minutes: 61 gives 61 % 60 = 1 > 0, so 1 + 1 = 2; 120 gives
        // exactly 2.
        return if (time % (60) > 0)
            time / (60) + 1
        else
            time / (60)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before leaving, so no conference events reach the destroyed
        // activity. The result of exitConference is ignored.
        EMClient.getInstance().conferenceManager().removeConferenceListener(this)
        EMClient.getInstance().conferenceManager().exitConference(object: EMValueCallBack<Any> {
            override fun onSuccess(value: Any?) {

            }

            override fun onError(error: Int, errorMsg: String) {

            }
        })
    }

    //首页点击退出按钮
    private fun alertExitLive(){
        CommonDialog.showDialog(this, "提示", "您确定要退出直播？", "取消", "确认", object : CommonDialog.OnDialogClickListener{
            override fun onClickPositiveButton() {
                // Transfer is closed before finishing; onDestroy then leaves the conference.
                closeLive()
                finish()
            }

            override fun onClickNegativeButton() {
            }

        })
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key-down means system back never closes the page; the only way out
        // shown here is btnBack and its confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            //重写返回键
            return true // 让开发者自己处理返回事件, 不继续传递事件
        }
        return super.onKeyDown(keyCode, event)
    }
}
