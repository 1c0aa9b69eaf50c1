/*
 * Groups three confirm prompts, each shown through CommonDialog with a fixed title, message and
 * pair of buttons. The negative button runs no code, and the positive button opens the screen the
 * user must finish first: bank-card binding, wallet opening, or identity verification for an
 * order. The methods keep no state and can be called in any order.
 */
package com.lorvatix.business.widget

import android.app.Activity
import android.os.Bundle
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.widget.CommonDialog
import com.lorvatix.business.module.installment.IdentityInfoActivity
import com.lorvatix.business.module.settleflow.OpenWalletActivity
import com.lorvatix.business.module.wallet.BindBankCardActivity

//Dialog工厂类
class DialogFactory {
    companion object {
        fun noticeBindBank(activity: Activity) {
            CommonDialog.showDialog(activity, "绑定银行卡提示", "您当前尚未添加提现银行卡，请先添加银行卡再进行结算提现", "取消", "立即绑卡", object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // A new BindBankCardActivity instance is handed to ActivityUtils, and no
                    // extras are passed.
                    ActivityUtils.startActivity(activity, BindBankCardActivity())
                }

                override fun onClickNegativeButton() {}
            })
        }

        /**
         * 开通钱包提示
         */
        fun noticeOpenWallet(activity: Activity, isOpened: Boolean) {
            CommonDialog.showDialog(activity, "提示", "您尚未开通钱包账户，为保证正常收到服务款，请先开通钱包账户。", "取消", "去开通", object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    val bundle = Bundle()
                    // OpenWalletActivity must read this same key to receive isOpened.
                    bundle.putBoolean("intent_extra_is_open_wallet", isOpened)
                    ActivityUtils.startActivity(activity, OpenWalletActivity(), bundle)
                }

                override fun onClickNegativeButton() {}
            })
        }

        fun showBusinessSignDialog(activity: Activity, orderId: String) {
            CommonDialog.showDialog(activity, "提示", "请先进行实名认证", "取消", "确认", object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // The orderId is passed unchanged to IdentityInfoActivity.start.
                    IdentityInfoActivity.start(activity, orderId)
                }

                override fun onClickNegativeButton() {}
            })
        }

    }

}
