/*
 * Shows one day's work detail. The date and a work-hour count arrive through the intent built by
 * start and seed the adapter. The date then keys the workRecordDetail request, which fills the
 * avatar, the name and the list. getData also fetches the device's linked user, and the phone
 * label dials that user's number when tapped.
 */
package com.lorvatix.business.module.live

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.adpter.WorkDetailAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceUserInfoProtocol
import com.lorvatix.business.protocol.WorkRecordDetailProtocol
import com.lorvatix.business.utils.AppUtils
import io.reactivex.functions.Consumer

class WorkDetailActivity : BaseDefaultActivity() {
    companion object {
        /**
         * These extra keys are shared by start and by the reads in initViews and getData; they
         * must match for the date and hours to arrive.
         */
        private const val INTENT_DATE = "intent_extra_date"
        private const val INTENT_WORK_HOUR = "intent_extra_work_hour"

        @JvmStatic
        fun start(context: Context, date: String, workHour: Long) {
            val intent =
                Intent(context, WorkDetailActivity::class.java).putExtra(INTENT_DATE, date)
                    .putExtra(INTENT_WORK_HOUR, workHour)
            context.startActivity(intent)
        }
    }

    /**
     * Stays empty until getUserInfo receives a non-null body, so a tap on the phone label before
     * then passes an empty string to AppUtils.call.
     */
    private var mPhoneNum = ""

    /**
     * 获得页面布局
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_work_detail
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        findViewById<RecyclerView>(R.id.rvDetail).apply {
            layoutManager = LinearLayoutManager(this@WorkDetailActivity)
            // The adapter starts with an empty list and receives the raw date extra, which may be
            // null, and the work hours, which default to 0 when absent.
            adapter = WorkDetailAdapter(
                this@WorkDetailActivity,
                emptyList(),
                intent.getStringExtra(
                    INTENT_DATE
                ),
                intent.getLongExtra(INTENT_WORK_HOUR, 0)
            )
        }

        RxClick.clicks(findViewById<TextView>(R.id.tvPhone), object : OnClickListener {
            override fun onClick(view: View) {
                AppUtils.call(this@WorkDetailActivity, mPhoneNum)
            }
        })
    }

    /**
     * 获得设备关联用户信息
     */
    private fun getUserInfo() {
        addDisposable(
            LiveRepository.default?.getRelevanceUserInfo()?.subscribe(
                Consumer<BaseProtocol<DeviceRelevanceUserInfoProtocol>> { response ->
                    if (response.data != null) {
                        // A null body leaves the previous number in place.
                        mPhoneNum =
                            response.data.phone
                    }
                },
                Consumer { throwable -> showAPIError(this@WorkDetailActivity, throwable) }
            )
        )
    }

    override fun getData() {
        // A missing date extra is sent as an empty string, and a null body in the response updates
        // no view and shows no message.
        addDisposable(
            LiveRepository.default?.workRecordDetail(
                intent.getStringExtra(
                    INTENT_DATE
                ) ?: ""
            )?.subscribe(
                Consumer<BaseProtocol<WorkRecordDetailProtocol>?> { response ->
                    if (response.data != null) {
                        GlideUtils.loadAvatar(
                            this@WorkDetailActivity,
                            response.data.headUrl,
                            findViewById<ImageView>(R.id.ivHead)
                        )
                        // The adapter cast below holds only because initViews put a
                        // WorkDetailAdapter on rvDetail, so initViews must have run before this
                        // response is handled.
                        findViewById<TextView>(R.id.tvName).text =
                            response.data.createName
                        (findViewById<RecyclerView>(R.id.rvDetail).adapter as WorkDetailAdapter).setNewData(
                            response.data.list
                        )
                    }
                },
                Consumer { throwable -> showAPIError(this@WorkDetailActivity, throwable) }
            )
        )

        // The user-info request starts right after the detail request is subscribed, without
        // waiting for the detail request's answer.
        getUserInfo()
    }
}
