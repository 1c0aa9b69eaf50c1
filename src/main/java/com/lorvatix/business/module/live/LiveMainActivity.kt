/*
 * Shows a list of construction work records for the signed-in account, along with the total valid
 * working time, a button that starts live streaming and a sign-out action. Each time the screen
 * becomes visible, onStart reloads the list and the total time through getData and tries to upload
 * the push client id. requestData checks the device association status and then does one of three
 * things: it asks the user to confirm a pending association, shows the unbind dialog, or loads the
 * linked user's details. The unbind dialog opens either from that status or from a
 * "deviceRelevance" EventBus event, and it leads to checkSettle, which opens the next settlement
 * screen and finishes this one. getUserInfo fills mPhone, and the phone click reads it.
 */
package com.lorvatix.business.module.live

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.util.DensityUtil
import com.selvivex.library.base.BaseRefreshActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.NetWorkUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.adpter.WorkRecordAdapter
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.settleflow.OpenWalletActivity
import com.lorvatix.business.module.settleflow.RealNameAuthActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.wallet.SignActivity
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol
import com.lorvatix.business.protocol.DeviceRelevanceUserInfoProtocol
import com.lorvatix.business.protocol.SettleStepProtocol
import com.lorvatix.business.protocol.WorkRecordListProtocol
import com.lorvatix.business.protocol.WorkTotalTimeProtocol
import com.lorvatix.business.protocol.gtpush.GTDeviceRelevanceEntity
import com.lorvatix.business.utils.ActivityUtil
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class LiveMainActivity : BaseRefreshActivity<WorkRecordListProtocol>() {
    /**
     * Time of the last back press that showed the exit prompt. Because it starts at 0, the first
     * press always prompts.
     */
    private var exitTime: Long = 0
    /**
     * Stays empty until getUserInfo succeeds. While it is empty, tapping the phone number does
     * nothing.
     */
    private var mPhone:String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_live_main
    }

    override fun initViews() {
        findViewById<TitleBar>(R.id.tbMain).hideOrShowBackButton(false)
        findViewById<TitleBar>(R.id.tbMain).setOnRightTxtClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                signOut()
            }
        })
        // getData ignores its page argument and always fetches the whole list, so load-more is
        // turned off.
        smartRefreshLayout?.setEnableLoadMore(false)
        RxClick.clicks(findViewById<TextView>(R.id.tvPhone),
            OnClickListener {
                if (mPhone.isNotEmpty()){
                    AppUtils.call(this, mPhone)
                }
            })
        RxClick.clicks(findViewById<Button>(R.id.btnLive),
            OnClickListener {
                showLiveDialog()
        })
        // Paired with the unregister in onDestroy. Without that, the bus would keep delivering
        // events to a destroyed activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Ignores page. A failed request shows an empty list with the same message as an empty result.
     * The total time is fetched separately, so one request can fail while the other succeeds.
     */
    override fun getData(page: Int) {
        addDisposable(LiveRepository.getDefault()?.workRecordList()?.subscribe(object :Consumer<BaseProtocol<List<WorkRecordListProtocol>>>{
            override fun accept(t: BaseProtocol<List<WorkRecordListProtocol>>) {
                fillData(t.data, "暂无施工记录")
            }
        },object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                fillData(java.util.ArrayList(), "暂无施工记录")
            }
        }))
        getWorkTotalTime()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the foreground, for example after leaving LivingActivity, so the
        // records and total time stay current.
        getData(FIRST_PAGE)
        uploadDevice()
    }

    private fun signOut(){
        val  mAlertDialog = AlertDialog.Builder(this).create()
        mAlertDialog.show()
        val window = mAlertDialog.window
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_sign_out, null)
        window?.setContentView(view)
        val btnCancel = view.findViewById<Button>(R.id.btn_dialog_cancel)
        val btnConfirm = view.findViewById<Button>(R.id.btn_dialog_confirm)
        RxClick.clicks(btnCancel,
            OnClickListener {
                mAlertDialog.dismiss()
        })
        // The dialog closes only after the server sign-out succeeds. On success, the IM logout
        // runs only if the IM client was logged in, then local account data is cleared and the
        // login screen opens. On failure, the error is shown and the dialog stays open.
        RxClick.clicks(btnConfirm,
            OnClickListener {
            UserRepository.getDefault()?.signOut()
                ?.subscribe(object :Consumer<BaseProtocol<Any>>{
                    override fun accept(t: BaseProtocol<Any>) {
                        mAlertDialog.dismiss()
                        val emClient = EMClient.getInstance();
                        if(emClient.isLoggedInBefore){
                            signOutIM()
                        }
                        AccountManager.getDefault().cleanAccountInfo()
                        showToast("账号已退出")
                        ActivityUtil.startWithLoginState(
                            this@LiveMainActivity,
                            LoginActivity()
                        )
                    }
                }, object :Consumer<Throwable>{
                    override fun accept(t: Throwable) {
                        showAPIError(this@LiveMainActivity, t)
                    }
                })
        })
    }

    /**
     * The first argument is passed as false, and every callback is empty, so the IM logout result,
     * whether success or error, is ignored.
     */
    internal fun signOutIM(){
        ChatUtils.getInstance().logout(
            false,
            object : EMCallBack {
                override fun onSuccess() {

                }

                override fun onError(code: Int, error: String) {

                }

                override fun onProgress(progress: Int, status: String) {

                }

            })
    }

    private fun showLiveDialog(){
        CommonDialog.showDialog(this, "施工直播确认", "是否现在需要开启直播，开启直播后将要正常计时。", "取消", "确认", object : CommonDialog.OnDialogClickListener{
            // LivingActivity starts only when the network is connected; otherwise a toast is shown
            // and nothing else happens.
            override fun onClickPositiveButton() {
                //需要判断当前网络是否连接
                if (NetWorkUtils.isNetConnected(this@LiveMainActivity)) {
                    start(LivingActivity())
                } else {
                    showToast("网络异常，无法开启直播")
                }
            }

            override fun onClickNegativeButton() {

            }
        })
    }

    private fun getUserInfo(){
        addDisposable(LiveRepository.getDefault()?.getRelevanceUserInfo()?.subscribe(object : Consumer<BaseProtocol<DeviceRelevanceUserInfoProtocol>>{
            override fun accept(t: BaseProtocol<DeviceRelevanceUserInfoProtocol>) {
                // If data is null, the avatar, name and mPhone keep their previous values.
                if (t.data != null){
                    GlideUtils.loadAvatar(this@LiveMainActivity, t.data.headUrl, findViewById<ImageView>(R.id.ivHead))
                    findViewById<TextView>(R.id.tvName).text = t.data.createName
                    mPhone = t.data.phone
                }
            }

        },object : Consumer<Throwable>{
            override fun accept(t: Throwable) {
                showAPIError(this@LiveMainActivity, t)
            }
        }))
    }

    private fun getWorkTotalTime(){
        addDisposable(LiveRepository.getDefault()?.workTotalTime()?.subscribe (object :Consumer<BaseProtocol<WorkTotalTimeProtocol>>{
            override fun accept(t: BaseProtocol<WorkTotalTimeProtocol>) {
                if (t.data != null){
                    // Errors from this request are swallowed, so the label keeps whatever text it
                    // last had.
                    findViewById<TextView>(R.id.tvTotalTime).text = "有效总时长：" + TimeUtils.formatMsToHMS(t.data.totalTime)
                }
            }
        },object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
            }
        }))
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<WorkRecordListProtocol> {
        // Starts empty; fillData in getData supplies the rows.
        return WorkRecordAdapter(this, java.util.ArrayList())
    }

    override fun requestData() {
        getDeviceRelevanceStatus()
    }

    private fun getDeviceRelevanceStatus(){
        addDisposable(LiveRepository.getDefault()?.checkRelevanceDeviceStatus()?.subscribe(object :Consumer<BaseProtocol<DeviceRelevanceStatusProtocol>>{
            override fun accept(t: BaseProtocol<DeviceRelevanceStatusProtocol>) {
                // Status 3 means unbound, 1 means waiting for confirmation and 2 means bound. Any
                // other value does nothing.
                if (t.data.associateStatus == 3){
                    //已解绑
                    showUnbindDeviceDialog()
                }else if (t.data.associateStatus == 1){
                    //待确认 弹窗
                    if (t.data.targetUserName != null){
                        // The name label is updated only when a user name exists. Otherwise the
                        // target phone number is used in the dialog text instead.
                        findViewById<TextView>(R.id.tvName).text = t.data.targetUserName
                        showDeviceRelevanceDialog(t.data.targetUserName, t.data.associateId, t.data.deviceTag)
                    }else{
                        showDeviceRelevanceDialog(t.data.targetPhone, t.data.associateId, t.data.deviceTag)
                    }
                }else if (t.data.associateStatus == 2){
                    //已绑定 查询当前用户
                    getUserInfo()
                }
            }
        }, object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                showAPIError(this@LiveMainActivity, t)
            }
        }))
    }

    private fun showDeviceRelevanceDialog(name:String, associateId:String, deviceName:String){
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.dialog_revelance_device, null)
        builder.setView(layout)
        val dialog = builder.create()
        // Tapping outside and pressing back both fail to close the dialog, so the confirm button
        // is the only way out.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        var ss: Spannable = SpannableString("$name"+"请求关联我的"+ deviceName+ "设备，进行施工过程管理。");
        ss.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(this, 16f)), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The fixed text between the two names is 6 characters long, so the device name starts at
        // name.length + 6. For example, if name is "Li" and the device is "A1", the spans cover
        // 0..2 and 8..10, and both are enlarged to 16sp.
        ss.setSpan(AbsoluteSizeSpan(DensityUtil.sp2px(this, 16f)), name.length + 6, name.length + 6 + deviceName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvNotice = layout.findViewById<TextView>(R.id.tvNotice)
        tvNotice.text = ss
        val btnConfirm = layout.findViewById<Button>(R.id.btnSure)
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            confirmRelevanceDevice(associateId)
        }
        dialog.show()
    }

    private fun confirmRelevanceDevice(associateId:String){
        addDisposable(LiveRepository.getDefault()?.confirmRelevanceDevice(associateId)?.subscribe(object :Consumer<BaseProtocol<Any>>{
            override fun accept(t: BaseProtocol<Any>) {
                showToast("关联成功")
                // The association is now confirmed, so the linked user's details are loaded the
                // same way as for status 2.
                getUserInfo()
            }

        }, object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                showAPIError(this@LiveMainActivity, t)
            }
        }))
    }

    private fun showUnbindDeviceDialog(){
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.dialog_unbind_device, null)
        builder.setView(layout)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // This dialog also cannot be cancelled. Its confirm button is the only path to
        // checkSettle.
        dialog.setCancelable(false)
        val btnConfirm = layout.findViewById<Button>(R.id.btnSure)
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            checkSettle()
        }
        dialog.show()
    }

    private fun checkSettle(){
        addDisposable(UserRepository.getDefault()?.checkSettleStep()?.subscribe(object :Consumer<BaseProtocol<SettleStepProtocol>>{
            override fun accept(t: BaseProtocol<SettleStepProtocol>) {
                // Step 1 opens real-name auth, 2 or 9 opens the wallet, 3 opens signing, and 4 or
                // 99 opens the main screen. Any other step opens nothing.
                when(t.data.step){
                    1 ->{
                        start(RealNameAuthActivity())
                    }
                    2, 9 -> {
                        start(OpenWalletActivity())
                    }
                    3 -> {
                        start(SignActivity())
                    }
                    4, 99-> {
                        start(MainActivity())
                    }
                }
                // This runs for every step value, including unmatched ones. For example, step 5
                // opens no screen but still closes this activity.
                finishActivity(this@LiveMainActivity)
            }
        }, object :Consumer<Throwable>{
            override fun accept(t: Throwable) {
                showAPIError(this@LiveMainActivity, t)
            }
        }))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms exits the app; a slower one prompts again. For
            // example, a prompt at t=10000 followed by a press at 11500 (gap 1500) exits, while a
            // press at 12500 (gap 2500) prompts again.
            if (System.currentTimeMillis() - exitTime > 2000) {
             ToastUtils.showShortToast(this, "再点一次退出程序")
             exitTime = System.currentTimeMillis()
             return true
            } else ActivityStackManager.getAppManager().exitApplication(this)
          return super.onKeyDown(keyCode, event)
     }
        return super.onKeyDown(keyCode, event)
    }

    private fun uploadDevice() {
        // Not logged in means there is no account to attach the client id to, so nothing is sent.
        if (!AccountManager.getDefault().isLogin()) {
            return
        }

        val disposable = Observable.create(ObservableOnSubscribe<String> { emitter ->
                if(AccountManager.getDefault().isGtIdUploaded){
                    // An empty string means no upload is needed. An empty gtClientId takes this
                    // same skip path in flatMap.
                    emitter.onNext("")
                }else{
                    emitter.onNext(AccountManager.getDefault().gtClientId)
                }
                emitter.onComplete()
            }).flatMap<Any> {
                return@flatMap if (it.isEmpty()) {
                    Observable.just("10")
                } else {
                    // On success, map sets the uploaded flag. The error handler below is empty, so
                    // a failed upload leaves the flag false and the upload is retried on the next
                    // onStart.
                    UserRepository.getDefault()?.uploadGTClientId(it)
                }
            }.map { response ->
                // "10" marks a skipped upload, which leaves the flag as it is.
                if(response!="10"){
                    AccountManager.getDefault().setGtClientIdUploadFlag(true)
                }
            }.subscribe({

            }, {

            })

        addDisposable(disposable)
    }

    @Subscriber(tag = "deviceRelevance", mode = ThreadMode.MAIN)
    fun onDeviceRelevance(event: GTDeviceRelevanceEntity) {
        // Type 0 is ignored, and any other type shows the unbind dialog. ThreadMode.MAIN keeps the
        // dialog on the UI thread.
        if (event.type != 0) {
            showUnbindDeviceDialog()
        }
    }
}
