/*
 * Binds bank card rows for a BaseQuickAdapter list. Each row masks the card number, labels the
 * card type and flags the default card. It also picks logo, background and large images by
 * matching keywords in the bank name. The card area is registered as a child view, so taps on it
 * reach the adapter's child-click listener.
 */
package com.lorvatix.business.adpter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvatix.business.R
import com.lorvatix.business.protocol.BankCardProtocol

class BankCardAdapter(data: List<BankCardProtocol.BankCardVOListBean>) :
    BaseQuickAdapter<BankCardProtocol.BankCardVOListBean>(R.layout.item_bank, data) {

    override fun convert(helper: BaseViewHolder, item: BankCardProtocol.BankCardVOListBean) {
        // Keeps only the last four characters, so "6222001234" shows as "**** **** **** 1234", and
        // the number needs at least four characters.
        helper.setText(R.id.tvBankNumber,
            "**** **** **** ${item.bankCardNo.substring(item.bankCardNo.length - 4, item.bankCardNo.length)}")
        helper.setText(R.id.tvBankName, item.bankName)
        // A cardType of 1 is labelled as a debit card (借记卡), and any other value as a credit card
        // (信用卡).
        helper.setText(R.id.tvBankType, if (item.cardType == 1) "借记卡" else "信用卡")
        helper.setVisible(R.id.tvDefaultCard, item.defaultBank)
        // A null or blank name matches no keyword and takes the default images, so a recycled row
        // does not keep the previous card's images.
        (item.bankName ?: "").apply {
            // Branches are tried in order and the first keyword found wins, so a name that
            // contains two keywords takes the earlier branch's images.
            when {
                contains("工商") -> {
                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_gongshang)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_gongshang)
                    helper.setImageResource(R.id.ivBankBig, R.mipmap.ic_bank_big_gs)
                }
                contains("招商") -> {
                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_zhaoshang)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_zhaoshang)
                    helper.setImageResource(R.id.ivBankBig, R.mipmap.ic_bank_big_zs)
                }
                contains("建设") -> {
                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_jianshe)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_xinye)
                    helper.setImageResource(R.id.ivBankBig, R.mipmap.ic_bank_big_js)
                }

                contains("农业") -> {
                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_nongye)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_youzheng)
                    helper.setImageResource(R.id.ivBankBig, R.mipmap.ic_bank_big_ny)
                }
                contains("中国银行") -> {

                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_zhongguo)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_zhaoshang)
                    helper.setImageResource(R.id.ivBankBig, R.mipmap.ic_bank_big_zg)
                }
                else -> {
                    helper.setImageResource(R.id.ivBankLogo, R.drawable.logo_bank_default)
                    helper.setImageResource(R.id.ivBankCard, R.drawable.bg_gongshang)
                    // Clears the large image so that a recycled row shows none instead of the
                    // previous card's image.
                    helper.setImageDrawable(R.id.ivBankBig, null)
                }
            }
        }
        // Registers the card container for child-click dispatch, so the hosting screen receives
        // taps on it through the adapter's child-click listener.
        helper.addOnClickListener(R.id.layoutBackCard)
    }
}
