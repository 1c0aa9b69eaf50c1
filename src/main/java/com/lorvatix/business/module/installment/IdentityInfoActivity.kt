/*
 * Collects a real name and ID number, sends them with the order id to InstallmentRepository to
 * create a personal account, and opens the url in the response through the app's webview route.
 * start() passes the order id as an intent extra, and initViews reads it back before wiring the
 * button, so the id is set before verify can run.
 */
package com.lorvatix.business.module.installment

import android.content.Context
import android.content.Intent

import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.onClick
import com.selvivex.library.utils.ToastUtils
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.InstallmentRepository

import kotlinx.android.synthetic.main.activity_identity_info.*

import java.net.URLEncoder

class IdentityInfoActivity : BaseDefaultActivity() {

    /**
     * Set in initViews; reading it before that throws, because lateinit has no default.
     */
    private lateinit var orderId: String

    companion object {

        private const val KEY_ORDER_ID = "key_order_id"

        fun start(context: Context, orderId: String = "") {
            val intent = Intent(context, IdentityInfoActivity::class.java).apply {
                putExtra(KEY_ORDER_ID, orderId)
            }
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        // A missing extra falls back to an empty string, the same value the start() default sends.
        orderId = intent.getStringExtra(KEY_ORDER_ID) ?: ""
        verifyButton.onClick {
            verify()
        }
    }

    private fun verify() {
        // The right-hand realName still refers to the synthetic view, because the local only
        // shadows it from the next line on; idNo works the same way.
        val realName = realName.text.toString()
        val idNo = idNo.text.toString()
        // The name is checked first, so with both fields blank only the name toast shows;
        // whitespace-only input passes, since isEmpty does not trim.
        if (realName.isEmpty()) {
            ToastUtils.showShortToast(this, "用户名不能为空")
            return
        }
        if (idNo.isEmpty()) {
            ToastUtils.showShortToast(this, "身份证号不能为空")
            return
        }
        // If default is null, the safe calls skip the request and the user sees nothing.
        InstallmentRepository
            .default?.createPersonalAccount(
                name = realName,
                idNo = idNo,
                orderId = orderId
            )?.subscribe({
                // A success without data opens nothing; the returned url is encoded as the url
                // query value, so its own query and fragment stay part of it.
                it.data?.let { eSignResponse ->
                    AppRouter.openPath(this, "/webview?url=" + URLEncoder.encode(eSignResponse.url, Charsets.UTF_8.name()))
                }
            }, {
                ToastUtils.showShortToast(this, it.message)
            })
    }

    override fun getData() {
    }

    override fun getLayoutResID(): Int = R.layout.activity_identity_info

    override fun isRegisterEventBus(): Boolean = false
}
