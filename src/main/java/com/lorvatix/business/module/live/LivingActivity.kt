/*
 * Runs a live camera broadcast for a worker shift and reports it to the server. Once camera and
 * microphone are granted, it creates and joins a live-stream conference and publishes the local
 * camera. When a conference id comes back, it registers that id with the password on the server,
 * loads the accumulated work time and starts a heartbeat. The start-work, stop-work and
 * slide-to-complete controls call stopConference with different status codes and keep the returned
 * orderId for the next call. They also switch which buttons show, start or stop the duration
 * timer, and open or close the outgoing audio and video.
 */
package com.lorvatix.business.module.live

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.printAPIError
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.gtpush.GTDeviceRelevanceEntity
import com.lorvatix.business.utils.PlayerManager
import com.lorvatix.business.widget.SlideView
import com.superrtc.sdk.VideoView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.util.UUID
import java.util.concurrent.TimeUnit

class LivingActivity : BaseDefaultActivity(), EMConferenceListener {
    // Each room gets its own random password; the server is told it with the room's id.
    private val conferencePsw = UUID.randomUUID().toString()

    /* 服务器返回的订单编号 */
    var orderId: String = ""

    /**
     * Seconds shown in tvDuration. It is seeded from workTime() and overwritten on every timer
     * tick, so a timer started again continues from the last value shown.
     */
    private var workTime = 0L
    /**
     * Holds only the duration timer, apart from the other subscriptions, so stop-work and a lost
     * connection can end the count without cancelling pending requests.
     */
    private var timerDisposable: Disposable? = null

    /* 是否需要打开摄像头 */
    private var isNeedOpenVideo = false

    override fun getLayoutResID(): Int = R.layout.activity_living

    override fun initViews() {
        val titleBar: TitleBar = findViewById(R.id.titleBar)
        // The title-bar back button is hidden and onKeyDown swallows the back key, so the screen
        // can only be left through the slider, a failure, the disconnect dialog or a device event.
        titleBar.hideOrShowBackButton(false)

        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        addDisposable(RxPermissions(this)
            .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .subscribe { granted ->
                // The listener is registered and the conference created only once the camera and
                // the microphone are granted; without them the screen says so and closes.
                if (!granted) {
                    showToast("请打开摄像头和麦克风权限")
                    finishActivity()
                    return@subscribe
                }
                EMClient.getInstance().conferenceManager().addConferenceListener(this)
                initLive()
            })

        // Sliding to the end sends status 4 for the current orderId. The screen closes whether the
        // call succeeds or fails, and a failure is only logged.
        val sbComplete: SlideView = findViewById(R.id.sbComplete)
        sbComplete.addSlideListener(object : SlideView.OnSlideListener {
            override fun onSlideSuccess() {
                addDisposable(LiveRepository.default
                    ?.stopConference(orderId, 4)
                    ?.subscribe({
                        finishActivity()
                    }, {
                        printAPIError(it)

                        finishActivity()
                    }))
            }
        })

        RxClick.clicks(findViewById<ImageView>(R.id.ivSwitch), object : OnClickListener {
            override fun onClick(view: View?) {
                EMClient.getInstance().conferenceManager().switchCamera()
            }
        })

        //开始工作
        RxClick.clicks(findViewById<ImageView>(R.id.ivStop), object : OnClickListener {
            override fun onClick(view: View?) {
                startWork()
            }
        })

        RxClick.clicks(findViewById<Button>(R.id.btnStartWork), object : OnClickListener {
            override fun onClick(view: View?) {
                startWork()
            }
        })

        RxClick.clicks(findViewById<Button>(R.id.btnStopWork), object : OnClickListener {
            override fun onClick(view: View?) {
                stopWork()
            }
        })
    }

    /**
     * 开始工作
     */
    private fun startWork() {
        // Sends the current orderId with status 3 and keeps the returned id. On success it plays
        // the start cue, shows the working buttons, starts the timer and reopens audio and video.
        // On failure only the error is shown and the screen stays as it was.
        addDisposable(LiveRepository.default
            ?.stopConference(orderId, 3)
            ?.subscribe({
                orderId = it.data

                //播放开始工作提示音
                PlayerManager.default
                    ?.play("https://media.example/speech/start_work.mp3")

                orderStartWork()

                openLive()
            }, {
                showAPIError(it)
            }))
    }

    /**
     * 下班
     */
    private fun stopWork() {
        // Sends status 2, keeps the returned id and stops the timer before orderStopWork swaps the
        // buttons, so tvDuration freezes at the last tick.
        addDisposable(LiveRepository.default
            ?.stopConference(orderId, 2)
            ?.subscribe({
                orderId = it.data

                if (timerDisposable != null && !timerDisposable!!.isDisposed) {
                    timerDisposable!!.dispose()
                }

                orderStopWork()
            }, {
                showAPIError(it)
            }))
    }

    private fun closeLive() {
        // Stops sending video and audio and detaches the local preview. The conference stays
        // joined and the stream published, so openLive can resume them.
        EMClient.getInstance().conferenceManager()
            .closeVideoTransfer();//stop send  video
        EMClient.getInstance().conferenceManager()
            .closeVoiceTransfer();// stop send audio
        EMClient.getInstance().conferenceManager().updateLocalSurfaceView(null);
    }

    private fun openLive() {
        EMClient.getInstance().conferenceManager()
            .openVideoTransfer();//open send  video
        EMClient.getInstance().conferenceManager()
            .openVoiceTransfer();// open send audio
        // localView stays null until publish() succeeds, so before that, only the transfers are
        // reopened and no preview is attached.
        EMClient.getInstance().conferenceManager().updateLocalSurfaceView(localView)
    }

    override fun onStart() {
        super.onStart()

        // A visible btnStopWork means work is under way. Closing and then reopening the transfers
        // on every return to the foreground re-attaches the preview and restarts sending.
        if (findViewById<Button>(R.id.btnStopWork).visibility == View.VISIBLE) {
            closeLive()

            openLive()
        }
    }

    /**
     * 下班
     */
    private fun orderStopWork() {
        findViewById<ImageView>(R.id.ivStop).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnStartWork).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnStopWork).visibility = View.GONE

        closeLive()

        PlayerManager.default
            ?.play("https://media.example/speech/stop_work.mp3")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key's down event is consumed; every other key, and the back key's up
        // event, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun initLive() {
        EMClient.getInstance().setDebugMode(true)

        //初始化一个会议
        EMClient.getInstance().conferenceManager()
            .createAndJoinConference(
                EMConferenceManager.EMConferenceType.LiveStream,
                conferencePsw,
                true, true, true,
                object : EMValueCallBack<EMConference> {
                    override fun onSuccess(value: EMConference?) {
                        // publish() runs even when the conference id is null, but the server
                        // registration, the work-time load and the heartbeat all need the id and
                        // are skipped without it.
                        publish()

                        value?.conferenceId?.let {
                            uploadConferenceInfo(it)

                            getWorkTime()

                            heartbeat(it)
                        }
                    }

                    // Without a conference nothing here can work, so the user is told and the
                    // screen closes.
                    override fun onError(error: Int, errorMsg: String) {
                        runOnUiThread {
                            showToast("直播开启失败：$errorMsg")
                            finishActivity()
                        }
                    }
                })
    }

    /**
     * 更新会议信息给自己的服务器
     */
    private fun uploadConferenceInfo(conferenceId: String?) {
        addDisposable(LiveRepository.default
            ?.createConference(conferenceId, conferencePsw)
            ?.subscribe({
                orderId = it.data
            }, {
                showAPIError(it)
            }))
    }

    /**
     * 心跳维持
     */
    private fun heartbeat(conferenceId: String?) {
        // delay holds each heartbeat result, including its completion, for a minute before repeat
        // resubscribes, so a heartbeat goes out about once a minute plus the request time. The
        // first error ends the loop and is shown.
        addDisposable(LiveRepository.default
            ?.liveHeartbeat(conferenceId)
            ?.delay(1, TimeUnit.MINUTES)!!
            .repeat()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                showAPIError(it)
            }))
    }

    /**
     * 获取工作时长
     */
    private fun getWorkTime() {
        addDisposable(LiveRepository.default
            ?.workTime()
            ?.subscribe({
                // With no data the screen stays idle and no timer starts. Otherwise the timer
                // starts at the returned value; for example, 3600 makes tvDuration show the
                // formatted 3600 at once.
                if (it.data != null) {
                    workTime = it.data

                    //订单开始工作情况
                    orderStartWork()
                }
            }, {
                showAPIError(it)
            }))
    }

    /* 本地视图 */
    var localView: EMCallSurfaceView? = null

    /**
     * 发布自己的流
     */
    private fun publish() {
        // Publishes a normal stream at 720 by 480 with a minimum bitrate of 600 kbps.
        val streamParam = EMStreamParam()
        streamParam.streamType = EMConferenceStream.StreamType.NORMAL
        streamParam.videoWidth = 720
        streamParam.videoHeight = 480
        streamParam.minVideoKbps = 600

        EMClient.getInstance().conferenceManager()
            .publish(streamParam, object : EMValueCallBack<String> {
                // No video goes out, so the user is told.
                override fun onError(error: Int, errorMsg: String) {
                    runOnUiThread {
                        showToast("视频发送失败：$errorMsg")
                    }
                }

                override fun onSuccess(value: String?) {
                    runOnUiThread {
                        // The preview is built on the UI thread because the publish callback
                        // touches views. It is registered with the conference manager and then
                        // added centred in rlLive at wrap-content size.
                        localView = EMCallSurfaceView(this@LivingActivity)
                        localView?.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill)
                        localView?.setZOrderOnTop(false)
                        localView?.setZOrderMediaOverlay(false)
                        EMClient.getInstance().conferenceManager().setLocalSurfaceView(localView)
                        val params =
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                        params.addRule(RelativeLayout.CENTER_IN_PARENT)
                        findViewById<RelativeLayout>(R.id.rlLive).addView(localView, params)
                    }
                }
            })
    }

    /**
     * 订单开始工作
     */
    private fun orderStartWork() {
        findViewById<ImageView>(R.id.ivStop).visibility = View.GONE
        findViewById<Button>(R.id.btnStopWork).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnStartWork).visibility = View.GONE

        // intervalRange emits workTime, workTime+1 and so on, with no initial delay and one second
        // apart, for up to Int.MAX_VALUE values. For example, a workTime of 125 shows 125
        // immediately and then 126 after a second. Each tick is written back to workTime, so a
        // later call resumes from the last shown second.
        timerDisposable =
            Observable.intervalRange(workTime, Int.MAX_VALUE.toLong(), 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    workTime = it

                    findViewById<TextView>(R.id.tvDuration).text = TimeUtils.formatHMToTime(it)
                }

        // Also registered with addDisposable; timerDisposable keeps its own reference so it can be
        // ended alone.
        addDisposable(timerDisposable)
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "deviceRelevance")
    fun onDeviceRelevance(event: GTDeviceRelevanceEntity) {
        // Any event type other than 0 closes the screen; type 0 is ignored.
        if (event.type != 0) {
            finish()
        }
    }

    override fun onReceiveInvite(confId: String?, password: String?, extension: String?) {

    }

    override fun onRoleChanged(role: EMConferenceManager.EMConferenceRole?) {

    }

    override fun onStreamStatistics(statistics: EMStreamStatistics?) {

    }

    override fun onStreamUpdate(stream: EMConferenceStream?) {

    }

    override fun onMemberJoined(member: EMConferenceMember?) {

    }

    override fun onSpeakers(activeSpeakers: MutableList<String>?) {

    }

    override fun onPassiveLeave(error: Int, message: String?) {

    }

    override fun onStreamAdded(stream: EMConferenceStream?) {

    }

    override fun onStreamRemoved(stream: EMConferenceStream?) {

    }

    override fun onConferenceState(state: EMConferenceListener.ConferenceState?) {
        // States are compared by enum name, so only these two names trigger anything and every
        // other state is ignored.
        if (state?.name == "STATE_OPEN_CAMERA_FAIL") {
            isNeedOpenVideo = true
        } else if (state?.name == "STATE_DISCONNECTION") {
            // On disconnection, outgoing audio and video stop and the timer freezes before the
            // dialog appears.
            closeLive()

            if (timerDisposable != null && !timerDisposable!!.isDisposed) {
                timerDisposable!!.dispose()
            }

            // The dialog has no negative label and an empty negative handler, so only the confirm
            // button closes the screen.
            CommonDialog.showDialog(
                this, "提示", "网络异常，直播已结束！", null, "确认",
                object : CommonDialog.OnDialogClickListener {
                    override fun onClickNegativeButton() {

                    }

                    override fun onClickPositiveButton() {
                        finishActivity()
                    }
                })
        }
    }

    override fun onStreamSetup(streamId: String?) {

    }

    override fun onMemberExited(member: EMConferenceMember?) {

    }

    override fun onDestroy() {
        super.onDestroy()

        // The listener is removed before leaving the conference, and the result of leaving is
        // ignored whether it succeeds or fails.
        EMClient.getInstance().conferenceManager().removeConferenceListener(this)

        //退出会议
        EMClient.getInstance().conferenceManager().exitConference(object : EMValueCallBack<Any> {
            override fun onSuccess(value: Any?) {
            }

            override fun onError(error: Int, errorMsg: String) {
            }
        })
    }

    override fun isRegisterEventBus(): Boolean = true

    override fun getData() {

    }
}
