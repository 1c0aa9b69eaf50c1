/*
 * Displays one work record, chosen by the id passed to start. initViews installs an empty
 * WorkRecordDetailAdapter. getData asks workRecordDetail for the record and, when the body is
 * non-null, fills the start time, avatar, creator name and time list.
 */
package com.lorvatix.business.module.live

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.utils.GlideUtils
import com.lorvatix.business.R
import com.lorvatix.business.adpter.WorkRecordDetailAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.WorkRecordDetailProtocol
import io.reactivex.functions.Consumer

class WorkRecordDetailActivity : BaseDefaultActivity() {
    companion object {
        /**
         * Written by start and read in getData; a launch without this extra sends an empty id.
         */
        private const val INTENT_ID = "intent_extra_id"

        @JvmStatic
        fun start(context: Context, id: String) {
            val intent =
                Intent(context, WorkRecordDetailActivity::class.java).putExtra(
                    INTENT_ID,
                    id
                )
            context.startActivity(intent)
        }
    }

    /**
     * 获得页面布局
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_work_record_detail
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        findViewById<RecyclerView>(R.id.rvTime).apply {
            layoutManager = LinearLayoutManager(this@WorkRecordDetailActivity)
            // Starts empty, so the list shows nothing until the record arrives.
            adapter = WorkRecordDetailAdapter(arrayListOf())
        }
    }

    override fun getData() {
        // workRecordDetail receives the id extra here, whereas WorkDetailActivity passes a date to
        // it; a null body changes no view, and stream errors go to showAPIError with this activity
        // as context.
        addDisposable(
            LiveRepository.default?.workRecordDetail(
                intent.getStringExtra(
                    INTENT_ID
                ) ?: ""
            )?.subscribe(
                Consumer<BaseProtocol<WorkRecordDetailProtocol>?> { response ->
                    if (response.data != null) {
                        findViewById<TextView>(R.id.tvStartTime).text =
                            response.data.createDate

                        GlideUtils.loadAvatar(
                            this@WorkRecordDetailActivity,
                            response.data.headUrl,
                            findViewById<ImageView>(R.id.ivHead)
                        )
                        // The adapter cast below relies on initViews having set a
                        // WorkRecordDetailAdapter on rvTime.
                        findViewById<TextView>(R.id.tvName).text =
                            response.data.createName
                        (findViewById<RecyclerView>(R.id.rvTime).adapter as WorkRecordDetailAdapter).setNewData(
                            response.data.list
                        )
                    }
                },
                Consumer { throwable -> showAPIError(this@WorkRecordDetailActivity, throwable) }
            )
        )
    }
}
