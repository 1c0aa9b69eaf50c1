/*
 * Shows pairs of a label and an array of image URLs, setting the label and loading only the first
 * URL into the image view.
 */
package com.lorvatix.business.adpter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.utils.GlideUtils
import com.lorvatix.business.R

class MyDeviceAdapter(data: List<Pair<String, Array<String>>>) :
    BaseQuickAdapter<Pair<String, Array<String>>>(R.layout.item_my_device, data) {

    override fun convert(helper: BaseViewHolder, item: Pair<String, Array<String>>) {
        helper.setText(R.id.tvType, item.first)

        // Each pair's array needs at least one element, because index 0 is read without a check.
        GlideUtils.load(mContext, item.second[0], helper.getView<ImageView>(R.id.ivTakeCertificatePicture))

    }
}
