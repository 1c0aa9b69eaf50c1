/*
 * Binds items of any type to the item_system_message layout; convert writes no values into the
 * row.
 */
package com.lorvatix.business.adpter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvatix.business.R

class WalletRecordAdapter(data: List<Any>) : BaseQuickAdapter<Any>(R.layout.item_system_message, data) {
    override fun convert(holder: BaseViewHolder, item: Any) {
    }
}
