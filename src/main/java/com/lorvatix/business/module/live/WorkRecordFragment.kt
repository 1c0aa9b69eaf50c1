/*
 * Shows a list of work records and a total work time, loading both from LiveRepository whenever
 * the fragment starts and whenever the user pulls to refresh. initView wires up the
 * SmartRefreshLayout and gives the RecyclerView an empty WorkRecordAdapter, which getList later
 * fills; the adapter must be in place before getList's result arrives because that callback casts
 * it. The two requests run independently and each one finishes the refresh indicator, so the
 * indicator stops as soon as the first response or error comes back.
 */
package com.lorvatix.business.module.live

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvivex.library.base.BaseFragment
import com.selvivex.library.utils.TimeUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorvatix.business.R
import com.lorvatix.business.adpter.WorkRecordAdapter
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.showAPIError
import io.reactivex.functions.Consumer

class WorkRecordFragment : BaseFragment() {

    override fun initView(view: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id.srlWorkRecord).setOnRefreshListener {
            getWorkTotalTime()
            getList()

        }
        with(requireView().findViewById<RecyclerView>(R.id.rvRecordList)) {
            layoutManager = LinearLayoutManager(activity)
            adapter = WorkRecordAdapter(activity, ArrayList())
        }
    }

    override fun onStart() {
        super.onStart()
        getWorkTotalTime()
        getList()
    }

    /**工时总计*/
    private fun getWorkTotalTime() {
        // If the response data is null, the two labels keep their old text, yet the refresh
        // indicator is still finished.
        addDisposable(LiveRepository.getDefault()?.workTotalTime()
            ?.subscribe(Consumer { protocol ->
                protocol.data?.let {
                    requireView().findViewById<TextView>(R.id.tvWorkHour).text = TimeUtils.formatHMToTime(it.totalTime)
                    requireView().findViewById<TextView>(R.id.tvWorkStartTime).text = it.createDate
                }

                requireView().findViewById<SmartRefreshLayout>(R.id.srlWorkRecord).finishRefresh()
            }, Consumer {
                // On failure the indicator is stopped first, and then the error is shown through
                // the host activity.
                requireView().findViewById<SmartRefreshLayout>(R.id.srlWorkRecord).finishRefresh()
                activity!!.showAPIError(it)
            })
        )
    }

    /**打卡记录*/
    private fun getList() {
        addDisposable(LiveRepository.getDefault()?.workRecordList()
            ?.subscribe(Consumer { protocol ->
                requireView().findViewById<SmartRefreshLayout>(R.id.srlWorkRecord).finishRefresh()
                // The adapter is cast back to the WorkRecordAdapter installed in initView and
                // handed the response data through setNewData.
                requireView().findViewById<RecyclerView>(R.id.rvRecordList).adapter.apply {
                    (this as WorkRecordAdapter).setNewData(protocol.data)
                }
            }, Consumer {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlWorkRecord).finishRefresh()
                activity!!.showAPIError(it)
            })
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_work_record
    }

    override fun requestData() {
    }

}
