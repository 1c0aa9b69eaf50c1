/*
 * Shows the amount just paid and closes on the confirm button. Callers open it through start,
 * which places the amount in the bundle under the payTotal key that initView reads back.
 */
package com.lorvatix.business.module.wallet

import android.app.Activity
import android.os.Bundle
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.activity_pay_total.*

open class PaySucActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_total
    }

    override fun requestData() {
    }

    override fun initView() {
        // A missing extra shows as zero rather than failing.
        val payTotal = intent.getDoubleExtra("payTotal",0.0)
        // Formatted to two decimal places behind a yuan sign.
        tvPayTotal.text = "¥${NumberUtils.formatDecimal(payTotal,2)}"
        RxClick.clicks(btnPaySucConfirm) {
            finishActivity()
        }
    }

    companion object {
        fun start(context: Activity,payTotal:Double){
            val bundle = Bundle()
            bundle.putDouble("payTotal",payTotal)
            ActivityUtils.startActivity(context,PaySucActivity(),bundle)
        }
    }
}
