package com.lorvatix.business.module.wallet

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.base.BaseRefreshFragment
import com.lorvatix.business.R
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.protocol.WalletListRecord

/**
 * type must be one of the WALLET_TYPE_* values; WalletPagerAdapter passes the tab position, so tab
 * order and those constants must stay aligned. It is kept in the arguments, which the framework
 * hands back when it recreates the fragment through the no-argument constructor.
 */
class WalletDetailFragment() : BaseRefreshFragment<WalletListRecord>() {
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("type", type) }
    }

    private val type: Int
        get() = requireArguments().getInt("type")

    override fun getCurrentAdapter(): BaseQuickAdapter<WalletListRecord> {
        return object : BaseQuickAdapter<WalletListRecord>(R.layout.item_wallet_record, ArrayList()) {
            override fun convert(holder: BaseViewHolder, item: WalletListRecord) {
                holder.setText(R.id.tvContent, item.title)
                    .setText(R.id.tvDate, item.createTime)

                val amount = holder.getView<TextView>(R.id.tvAmount)
                // Incoming and outgoing rows differ only by color; any other type value leaves the
                // recycled view's previous color and text in place.
                when (item.type) {
                    WALLET_TYPE_INCOME -> {
                        amount.setTextColor(resources.getColor(R.color.cor_1683ff))
                        amount.text = item.amount
                    }
                    WALLET_TYPE_WITHDRAW -> {
                        amount.setTextColor(resources.getColor(R.color.cor_fe4f2d))
                        amount.text = item.amount
                    }
                }

            }
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_refresh

    override fun initViews(view: View) {

    }

    override fun getData(page: Int) {
        // "all" is requested without a type filter
        val splitType = if (type == WALLET_TYPE_ALL) {
            null
        } else type

        // Page size is fixed at 10 per request.
        addDisposable(WalletRepository.default?.getWalletDetailList(splitType, page, 10)?.subscribe({
            // it.data is read without a null check, so a response without data throws inside the
            // success callback.
            val data = it.data.records.toMutableList()
            fillData(data, "记录空空如也")
        }, {
                activity?.showAPIError(it)
            }))

    }
}
