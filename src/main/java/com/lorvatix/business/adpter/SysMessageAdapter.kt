/*
 * Shows system notices, with each message's content and its sysUpdateTime formatted through
 * TimeUtils.CalculateTime.
 */
package com.lorvatix.business.adpter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.TimeUtils
import com.lorvatix.business.R
import com.lorvatix.business.protocol.NoticesProtocol

class SysMessageAdapter(data: List<NoticesProtocol.ListBean>) :
    BaseQuickAdapter<NoticesProtocol.ListBean>(
        R.layout.item_system_message,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: NoticesProtocol.ListBean) {
        holder.setText(R.id.tv_message_content, item.messageContent)
        // The time text is recomputed on every bind, so it reflects when the row is drawn, not
        // when the data was loaded.
        holder.setText(R.id.tv_message_time, TimeUtils.CalculateTime(item.sysUpdateTime) )
    }
}
