/*
 * Shows a single-choice list of bank cards, with the bank name and last four digits, a fixed tips
 * string, a check mark for isChecked, and a logo picked by substrings of the bank name. Tapping a
 * row makes it the only checked card in data, and getSelectedBankCard then returns that card, or
 * null if none is checked.
 */
package com.lorvatix.business.adpter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvivex.library.ext.onClick
import com.lorvatix.business.R
import com.lorvatix.business.protocol.BankCardProtocol

class SelectBankCardAdapter(data: List<BankCardProtocol.BankCardVOListBean>) :
    BaseQuickAdapter<BankCardProtocol.BankCardVOListBean>(
        R.layout.item_select_bank_card,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: BankCardProtocol.BankCardVOListBean) {
        try {
            // For example, bankCardNo "6222001234" shows as the bank name followed by "（1234）". A
            // number shorter than four characters makes substring throw, and the catch leaves
            // tvBank unset for that bind.
            helper.setText(
                R.id.tvBank,
                "${item.bankName}（${item.bankCardNo.substring(startIndex = item.bankCardNo.length - 4)}）"
            )
        } catch (e: Exception) {

        }
        helper.setText(R.id.tvTips, "2小时内到账")
        helper.setVisible(R.id.ivCheck, item.isChecked)
        if (!item.bankName.isNullOrBlank()) {
            // The cases are tried in order and the first match wins. With a null or blank name,
            // the ImageView is left as it was.
            when {
                item.bankName.contains("工商") -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_gongshang)
                }
                item.bankName.contains("招商") -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_zhaoshang)
                }
                item.bankName.contains("建设") -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_jianshe)
                }
                item.bankName.contains("农业") -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_nongye)
                }
                item.bankName.contains("中国银行") -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_zhongguo)
                }
                else -> {
                    helper.setImageResource(R.id.ivBank, R.drawable.logo_bank_default)
                }
            }
        }
        helper.itemView.onClick {
            // Sets isChecked to true for the tapped item and to false for every other item in
            // data.
            data.map {
                it.isChecked = it == item
            }
            notifyDataSetChanged()
        }
    }

    fun getSelectedBankCard():BankCardProtocol.BankCardVOListBean?{
        return data.find { it.isChecked }
    }
}
