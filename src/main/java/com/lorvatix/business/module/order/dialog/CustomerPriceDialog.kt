/*
 * A dialog that asks for a price, which must be at least minPrice. The two setters label and wire
 * the buttons and return the dialog, so calls can be chained before show. When it is created from
 * an AppCompatActivity, it observes that activity's lifecycle and dismisses itself on destroy.
 */
package com.lorvatix.business.module.order.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.selvivex.library.ext.onClick
import com.selvivex.library.utils.ToastUtils
import com.lorvatix.business.R
import kotlinx.android.synthetic.main.dialog_customer_price.*

/**
 * @title 描述:输入价格的对话框
 */
class CustomerPriceDialog(context: Context, minPrice: Int) : Dialog(context, R.style.LightDialog),
    LifecycleObserver {

    private var minValue: Int = minPrice

    init {
        setContentView(R.layout.dialog_customer_price)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window?.attributes
        // Dims the screen content behind the transparent dialog window to half strength.
        params?.dimAmount = 0.5f
        window?.attributes = params
        addLifecycle(context)
    }

    fun setPositiveButton(
        text: CharSequence = "确定",
        listener: ((price : Int) -> Unit)? = null
    ): CustomerPriceDialog {
        btn_positive.text = text
        btn_positive.onClick {
            var price : Int = 0
            price = try {
                // Parsing as a Float first accepts decimal input and then truncates it, so "12.9"
                // becomes 12. Empty or unparsable text becomes 0, which is rejected whenever
                // minValue is above 0.
                editTextNumberDecimal.text.toString().toFloat().toInt()
            }catch (e : Exception){
                0
            }

            if(price < minValue){
                ToastUtils.showLongToast(context, "不能小于最低价格：${minValue}")
            }else{
                // The dialog is dismissed before the listener receives the accepted price.
                this@CustomerPriceDialog.dismiss()
                listener?.invoke(price)
            }
        }
        return this
    }

    fun setNegativeButton(
        text: CharSequence = "取消",
        listener: (() -> Unit)? = null
    ): CustomerPriceDialog {
        btn_negative.text = text
        btn_negative.onClick {
            listener?.invoke()
            this@CustomerPriceDialog.dismiss()
        }
        return this
    }

    private fun addLifecycle(context: Context) {
        if (context is AppCompatActivity) {
            // Registering the observer lets closeSelf run on ON_DESTROY. With any other Context,
            // the dialog is not tied to a lifecycle.
            context.lifecycle.addObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun closeSelf() {
        if (isShowing) {
            dismiss()
        }
    }
}
