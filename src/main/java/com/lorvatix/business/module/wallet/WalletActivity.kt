/*
 * Shows the wallet balance and income total above the record tabs, and decides whether a
 * withdrawal may start. getData fills tvCount and tvTotalIncome. queryWalletData runs on each
 * resume and sets defaultBankId and isBindBankCard. withdraw reads all three: it checks the time
 * window, then the displayed amount, then whether a card is bound. It then opens either the bind
 * prompt or the withdraw screen.
 */
package com.lorvatix.business.module.wallet

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.TitleBar
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_wallet.*
import java.time.LocalTime

class WalletActivity : BaseDefaultActivity() {
    /**
     * An empty string means no default card. Only queryWalletData sets it, and it is passed to
     * both the bank card screen and the withdraw screen.
     */
    private var defaultBankId: String = ""
    private var isBindBankCard = false

    override fun initViews() {
        viewPager.adapter = WalletPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        titleBar.setOnRightTxtClickListener(object : TitleBar.OnViewClickListener {
            override fun onClick() {
                BankCardActivity.start(this@WalletActivity, defaultBankId)
            }
        })

        RxClick.clicks(tvWithdraw, OnClickListener {
            withdraw()
        })
    }

    private fun withdraw() {

        // LocalTime needs API 26, so below that level the time window is not enforced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val startTime = LocalTime.of(14, 0, 0)
            val endTime = LocalTime.of(20, 0, 0)
            val current = LocalTime.now()

            // The window is inclusive: 14:00:00 and 20:00:00 both pass, while 20:00:01 is
            // rejected.
            if (!current.isBefore(startTime) && !current.isAfter(endTime)) {
                //可以提现
            } else {
                showToastLong("请在14:00-20:00提现!")
                return
            }
        }

        // The balance is read back from the view, and commas are stripped before parsing, so
        // 1,234.50 becomes 1234.50. Empty text means the balance has not loaded yet, and the tap
        // is ignored.
        val amount = tvCount.text.toString().replace(",", "")
        if (TextUtils.isEmpty(amount)) {
            return
        }

        if (amount.toDouble() == 0.0) {
            showToast("当前可提现金额不足")
            return
        }

        if (!isBindBankCard) {
            DialogFactory.noticeBindBank(this)
        } else {
            WithDrawActivity.start(this, defaultBankId)
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_wallet

    override fun getData() {
        addDisposable(WalletRepository.default?.getWalletBalance()
            ?.subscribe({
                val result = it.data ?: return@subscribe
                tvTotalIncome.text = "累计收益（元）：${NumberUtils.formatDecimal(result.income, 2)}"
                tvCount.text = NumberUtils.formatDecimal(result.amount, 2)
            }, {
                showAPIError(it)
            }))
    }

    override fun isRegisterEventBus(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Re-queried on every resume so the bound-card state is current whenever the user returns
        // to this screen.
        queryWalletData()
    }

    private fun queryWalletData() {
        addDisposable(WalletRepository.default?.getDefaultBank()?.subscribe({
            defaultBankId = it.data?.bankCardId?.takeIf {
                it.isNotBlank()
            } ?: ""
            isBindBankCard = defaultBankId.isNotBlank()
        }, {
            showAPIError(it)
        }))
    }

    companion object {
        fun start(context: Activity) {
            ActivityUtils.startActivity(context, WalletActivity())
        }
    }
}
