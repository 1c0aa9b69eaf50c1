/*
 * Shows device models with their model name and an image loaded through GlideUtils. Tapping a row
 * posts that DeviceTypeNew item on EventBus under the tag "chooseDevice".
 */
package com.lorvatix.business.adpter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.GlideUtils
import com.lorvatix.business.R
import com.lorvatix.business.protocol.DeviceTypeNew
import org.simple.eventbus.EventBus

class DeviceTypeRightAdapter(data: List<DeviceTypeNew>) :
    BaseQuickAdapter<DeviceTypeNew>(R.layout.item_device_type_right, data) {

    override fun convert(helper: BaseViewHolder, item: DeviceTypeNew) {
        helper.setText(R.id.tvDeviceName, item.goodsModel)
        GlideUtils.load(
            helper.convertView.context,
            item.goodsImgUrl,
            helper.getView<ImageView>(R.id.ivDevice)
        )
        // The listener is rebound on every convert, so a recycled view posts the item it currently
        // shows.
        helper.convertView.setOnClickListener {
            EventBus.getDefault().post(item, "chooseDevice")
        }
    }
}
