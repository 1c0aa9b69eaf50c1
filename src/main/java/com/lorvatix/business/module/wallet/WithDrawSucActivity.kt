/*
 * Confirmation screen shown after a withdrawal. start packs the amount, bankNumber and serviceFree
 * into a bundle, and initView reads the same keys back to fill the labels. The button only
 * finishes the screen, and requestData does nothing.
 */
package com.lorvatix.business.module.wallet

import android.app.Activity
import android.os.Bundle
import com.selvivex.library.base.BaseActivity
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.NumberUtils
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.activity_with_draw_suc.*

class WithDrawSucActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_with_draw_suc

    override fun requestData() {

    }

    override fun initView() {
        // Missing extras fall back to an empty string or 0.0, so the labels still render when the
        // screen is launched without start.
        val amount = intent.getStringExtra("amount") ?: ""
        val bankNumber = intent.getStringExtra("bankNumber") ?: ""
        val serviceFree = intent.getDoubleExtra("serviceFree", 0.0)
        tvAmount.text = "¥${NumberUtils.formatDecimal(amount, 2)}"
        tvBankName.text = bankNumber
        tvServiceFree.text = "¥${NumberUtils.formatDecimal(serviceFree, 2)}"
        RxClick.clicks(btnConfirm, OnClickListener {
            finishActivity()
        })
    }

    companion object {
        fun start(context: Activity, amount: String, bankNumber: String, serviceFree: Double) {
            val bundle = Bundle()
            bundle.putString("amount", amount)
            bundle.putString("bankNumber", bankNumber)
            bundle.putDouble("serviceFree", serviceFree)
            // These bundle keys must match the ones initView reads.
            ActivityUtils.startActivity(context, WithDrawSucActivity(), bundle)
        }
    }

}
