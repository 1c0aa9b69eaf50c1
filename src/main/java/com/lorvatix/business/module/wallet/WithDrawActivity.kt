/*
 * Lets the user withdraw wallet funds to a chosen bank card. requestData loads the card list, the
 * service-fee rate and the preselected card, while onResume refreshes the withdrawable amount. The
 * bank-selection and withdraw-button handlers read the shared fields available, serviceFree,
 * defaultBankId and mobile, so those fields must be loaded before a withdrawal can pass
 * validation. A successful withdraw request opens a captcha dialog, and once a code is confirmed
 * the activity moves to the success screen and finishes itself.
 */
package com.lorvatix.business.module.wallet

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.selvivex.library.WebActivity
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.utils.StringUtil
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnInputCaptchaCallBack
import com.lorvatix.business.protocol.BankCardProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.ServiceFreeProtocol
import com.lorvatix.business.protocol.WithDrawProtocol
import com.lorvatix.business.utils.MoneyValueFilter
import com.lorvatix.business.widget.SelectBandCardDialog
import com.lorvatix.business.widget.WithDrawCaptchaDialog
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_with_draw.*

class WithDrawActivity : BaseActivity() {

    // Latest withdrawable balance from getCanDrawAmount, never negative; it stays 0.0 until that
    // request succeeds, which blocks every withdrawal.
    private var available = 0.0
    // Cached card list filled by getBankCard; null means it has not been loaded yet, so the
    // selector fetches it before opening.
    var bankCardList: List<BankCardProtocol.BankCardVOListBean>? = null
    var dialog: SelectBandCardDialog? = null
    // Fee rate taken as-is from the server; the withdraw check compares it directly against the
    // available balance.
    var serviceFree = 0.0
    var defaultBankNumber = ""
    // Id of the card that receives the withdrawal; it starts from the intent extra and is replaced
    // when the user picks another card.
    var defaultBankId = ""
    // Phone number of the selected card, passed to the captcha dialog.
    var mobile = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_with_draw
    }

    override fun initView() {
        titleBar.setOnRightTxtClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                WebActivity.start(this@WithDrawActivity,
                    "https://www.app.example:8090/others/withdrawalRules", "提现规则")
            }
        })

        etWithDrawAmt.filters = arrayOf(MoneyValueFilter())
        // The dialog is created once and then reused; its listener copies the picked card into the
        // shared fields and refreshes the label and logo.
        RxClick.clicks(tvWithDrawBankName, object : OnClickListener {
            override fun onClick(v: View?) {
                if (dialog == null) {
                    dialog = SelectBandCardDialog(this@WithDrawActivity)
                    dialog?.setListener(object : SelectBandCardDialog.Listener{
                        override fun onSelectBankCard(bankCard: BankCardProtocol.BankCardVOListBean) {
                            defaultBankNumber = bankCard.bankCardNo
                            defaultBankId = bankCard.bankCardId
                            mobile = bankCard.phone
                            setBankInfo(bankCard.bankName,defaultBankNumber)
                        }
                    })
                }
                // If the list is not cached, the dialog opens only after getBankCard succeeds with
                // a non-null list, so a failed fetch never shows it.
                if (bankCardList == null) {
                    getBankCard {
                        dialog?.setData(bankCardList)
                        dialog?.showDialog()
                    }
                } else {
                    dialog?.setData(bankCardList)
                    dialog?.showDialog()
                }
            }
        })

        RxClick.clicks(tvWithDrawAll, object : OnClickListener {
            override fun onClick(v: View?) {
                // An exact 0.0 means either no balance or the amount request has not succeeded
                // yet.
                if (available == 0.0) {
                    showToast("可提现金额不足")
                    return
                }
                // Fills in the whole balance with two decimals, then moves the cursor to the end
                // of the text.
                etWithDrawAmt.setText(NumberUtils.formatDecimal(available, 2))

                val txtString = StringUtil.getTxtString(etWithDrawAmt)
                if (!txtString.isNullOrBlank()) {
                    etWithDrawAmt.setSelection(txtString.length)
                }
            }

        })

        RxClick.clicks(btnWithDraw, object : OnClickListener {
            override fun onClick(v: View?) {
                var txtString = StringUtil.getTxtString(etWithDrawAmt)
                // Commas are stripped first so a grouped value such as "1,000.50" parses as
                // 1000.50.
                txtString = txtString.replace(",", "")


                if (TextUtils.isEmpty(txtString)) {
                    showToast("请输入提现金额")
                    return
                }

                if (txtString.toDouble() == 0.00) {
                    showToast("提现金额不能为0")
                    return
                }

                // Example with available 100 and serviceFree 2: "50" goes on to withDraw, while
                // "120" is refused. If available is 1 and serviceFree is 2, every amount is
                // refused.
                if (available == 0.0 || txtString.toDouble()
                    > available || available < serviceFree
                ) {
                    showToast("可提现金额不足")
                } else {
                    withDraw(txtString)
                }
            }
        })

    }


    override fun requestData() {

        // A missing extra becomes "", which matches no card, so the bank label stays unset.
        defaultBankId = intent.getStringExtra("defaultBankId") ?: ""
        WalletRepository.getDefault()?.getBankList()
            ?.subscribe(object :
                Consumer<BaseProtocol<BankCardProtocol>> {
                override fun accept(t: BaseProtocol<BankCardProtocol>) {

                    t.data?.let {
                        val bankCardVOList = it.bankCardVOList
                        if (bankCardVOList.isNullOrEmpty()) return

                        var bankName = ""

                        // The loop scans every card, so if several ids match, the last one wins.
                        // If none match, bankName stays "" and setBankInfo returns without
                        // changing the view.
                        for (item in bankCardVOList) {
                            if (defaultBankId == item.bankCardId) {
                                bankName = item.bankName
                                defaultBankNumber = item.bankCardNo
                                mobile = item.phone
                                defaultBankId = item.bankCardId
                            }
                        }

                        setBankInfo(bankName, defaultBankNumber)
                    }
                }
            }, object : Consumer<Throwable> {

                override fun accept(t: Throwable) {
                    showAPIError(this@WithDrawActivity, t)
                }
            })

        // This runs at the same time as the card request; serviceFree stays 0.0 until it arrives.
        WalletRepository.getDefault()?.getServiceFree()
            ?.subscribe(object : Consumer<BaseProtocol<ServiceFreeProtocol>> {
                override fun accept(t: BaseProtocol<ServiceFreeProtocol>) {
                    t.data?.let {
                        serviceFree = it.rate
                    }
                }
            }, object : Consumer<Throwable> {

                override fun accept(t: Throwable) {
                    showAPIError(this@WithDrawActivity, t)
                }
            })
        // Preloads bankCardList with a no-op callback so the first click on the selector can open
        // the dialog at once.
        getBankCard(){}
    }

    // Caches the list and then calls onNext only when the response has a non-null list. An empty
    // list is still cached and still triggers onNext.
    fun getBankCard(onNext:()->Unit){
        WalletRepository.getDefault()?.getBankList()
            ?.subscribe(object :
                Consumer<BaseProtocol<BankCardProtocol>> {
                override fun accept(t: BaseProtocol<BankCardProtocol>) {

                    t.data?.let {
                        val bankCardVOList = it.bankCardVOList
                        if (bankCardVOList == null) return
                        bankCardList = it.bankCardVOList
                        onNext.invoke()
                    }
                }
            }, object : Consumer<Throwable> {

                override fun accept(t: Throwable) {
                    showAPIError(this@WithDrawActivity, t)
                }
            })
    }

    // The balance is fetched again each time the screen returns to the foreground, so the checks
    // use fresh values.
    override fun onResume() {
        super.onResume()
        getCanDrawAmount()
    }

    private fun getCanDrawAmount() {

        WalletRepository.getDefault()?.getAllCanDraw()
            ?.subscribe(object : Consumer<BaseProtocol<Double>> {
                override fun accept(t: BaseProtocol<Double>) {
                    // A null payload is treated as 0.0 and a negative one is clamped to 0.0.
                    available = t.data?: 0.0
                    if (available < 0.0)
                        available = 0.0
                    tvAvailable.text = "可提现金额：" + NumberUtils.formatDecimal(available, 2)
                }
            }, object : Consumer<Throwable> {

                override fun accept(t: Throwable) {
                    // On failure only the label resets; the field keeps its last value.
                    tvAvailable.text = "可提现金额：0.00"
                    showAPIError(this@WithDrawActivity, t)
                }
            })
    }

    // The amount string is sent as a Double together with defaultBankId. The order number from the
    // response, plus the trade number (null or blank becomes ""), go to the captcha dialog.
    private fun withDraw(txtString: String) {
        WalletRepository.getDefault()?.withDraw(txtString.toDouble(), defaultBankId)
            ?.subscribe(object :Consumer<BaseProtocol<WithDrawProtocol>>{
                override fun accept(t: BaseProtocol<WithDrawProtocol>) {
                    WithDrawCaptchaDialog.showTradeCaptcha(
                        this@WithDrawActivity,
                        StringUtil.getTxtString(tvWithDrawBankName),
                        defaultBankId, mobile, txtString,
                        t.data!!.bizOrderNo,
                        t.data!!.tradeNo.let {
                            if (it.isNullOrBlank()) "" else it
                        },serviceFree,
                        object : OnInputCaptchaCallBack{
                            override fun onCallBack(args: Array<String>) {
                                // Only a non-blank first callback argument counts as a confirmed
                                // code; it opens the success screen with the amount, bank label
                                // and fee, then closes this screen.
                                if (!args[0].isNullOrBlank()){
                                    WithDrawSucActivity.start(this@WithDrawActivity,
                                    txtString,StringUtil.getTxtString(tvWithDrawBankName),
                                    serviceFree)
                                    finishActivity()
                                }
                            }
                        })
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    showAPIError(this@WithDrawActivity, t)
                }
            })
    }


    // Does nothing for an empty bank name. The suffix needs bankCardNo to have at least four
    // characters, since it takes the substring from length minus 4 to the end.
    fun setBankInfo(bankName: String, bankCardNo: String) {

        if (TextUtils.isEmpty(bankName)) return

        // Bank name followed by the last four digits of the card number
        tvWithDrawBankName.text = bankName + "(" + bankCardNo.substring(bankCardNo.length - 4, bankCardNo.length) + ")"

        // Chooses a logo by the first substring found in the bank name, in the order shown, and
        // falls back to the default logo.
        val resId = when {
            bankName.contains("招商") -> R.drawable.logo_zhaoshang
            bankName.contains("建设") -> R.drawable.logo_jianshe
            bankName.contains("农业") -> R.drawable.logo_nongye
            bankName.contains("工商") -> R.drawable.logo_gongshang
            bankName.contains("中国银行") -> R.drawable.logo_zhongguo
            else -> R.drawable.logo_bank_default
        }

        ivBankType?.setImageResource(resId)
    }

    companion object {

        const val REQUEST_BANK_INFO = 99

        /**
         * Passes the preselected card id under the "defaultBankId" key, which requestData reads
         * back.
         */
        fun start(context: Activity, defaultBankId: String) {
            val bundle = Bundle()
            bundle.putString("defaultBankId", defaultBankId)
            ActivityUtils.startActivity(context, WithDrawActivity(), bundle)
        }
    }
}
