/*
 * Shows system notices as a refreshable, paged list through SysMessageAdapter. Each loaded page
 * goes to fillData, with a placeholder text for when there are no notices. The ids of that page's
 * entries with readStatus 0 are then sent to setRead, and both the result and any error of that
 * call are ignored. A failed page load is reported through showAPIError on the host activity.
 */
package com.lorvatix.business.module.message

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvivex.library.base.BaseRefreshFragment
import com.lorvatix.business.R
import com.lorvatix.business.adpter.SysMessageAdapter
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.NoticesProtocol
import io.reactivex.functions.Consumer

class NoticeFragment : BaseRefreshFragment<NoticesProtocol.ListBean>() {
    override fun initViews(rootView: View) {
    }

    override fun getData(page: Int) {
        UserRepository.getDefault()?.getNotice(currentPage, DEFAULT_LIMIT)
            ?.subscribe(Consumer {
                fillData(it.data.messageRespList, "还没有系统消息")
                // The notices shown are marked read on the server.
                val unread = it.data.messageRespList?.filter { n -> n.readStatus == 0 }?.map { n -> n.messageId }
                // A null list, or a page where every notice is already read, sends no setRead
                // request.
                if (!unread.isNullOrEmpty()) {
                    UserRepository.getDefault()?.setRead(ArrayList(unread))?.subscribe({}, {})
                }
            }, Consumer {
                showAPIError(activity as Activity, it)
            })
    }

    override fun getCurrentAdapter(): BaseQuickAdapter<NoticesProtocol.ListBean> =
        SysMessageAdapter(arrayListOf())

    override fun getLayoutId(): Int = R.layout.layout_refresh

}
