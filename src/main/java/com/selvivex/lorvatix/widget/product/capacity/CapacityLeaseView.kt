/*
 * A lease form view for capacity products that shows a start date, an end date, a day count, a
 * device quantity and a price. Taps on the date fields and the rule icon go to the listener, and
 * the host supplies the chosen dates through setSelectDate. Each date is kept twice: Chinese text
 * for display and a formatted string in the field's tag. getValue reads the tags and the quantity
 * back into a map keyed by MechanicalLeaseView's constants.
 */
package com.selvivex.lorvatix.widget.product.capacity

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.onClick
import com.selvivex.lorvatix.widget.product.BaseLeaseView
import com.selvivex.lorvatix.widget.product.LeaseViewInterface
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView
import com.lorvatix.business.R
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import com.lorvatix.business.utils.dateFormatString
import com.lorvatix.business.utils.dateToChineseString
import com.lorvatix.business.utils.dayBetween
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_capacity_lease.view.*

class CapacityLeaseView: BaseLeaseView, LeaseViewInterface {

    interface CapacityLeaseListener {

        fun onSelectDateClick()

        fun onOrderDetailClick()

        fun onCapacityHelperClick()

        fun onCapacityChange(value: Float)
    }


    // While this is null, every tap and day-count change is dropped silently.
    var listener: CapacityLeaseListener? = null


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    // Both date fields call the same listener method, so the listener cannot tell which one was
    // tapped.
    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_capacity_lease, this)

        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }
        tvLeaseEndTime.onClick {
            listener?.onSelectDateClick()
        }

        ivLeaseRule.onClick {
            listener?.onCapacityHelperClick()
        }


    }

    /**
     * 说明一下，基础版本的日期格式选择
     */
    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay) {
        tvLeaseStartTime.text = dateToChineseString(startDate.year, startDate.month, startDate.day)
        // The tag holds the formatted date that getValue returns; the text is only for display.
        tvLeaseStartTime.tag = dateFormatString(startDate.year, startDate.month, startDate.day)
        tvLeaseEndTime.text = dateToChineseString(endDate.year, endDate.month, endDate.day)
        tvLeaseEndTime.tag =  dateFormatString(endDate.year, endDate.month, endDate.day)

        val dayBetween = dayBetween(startDate, endDate)
        tvDay.text = dayBetween.toString()
        // Builds 共计N天 with the count in a darker colour than the words around it, all at 14 dp;
        // for example, 3 days shows a dark 3 between grey words.
        tvDay.text = SpanUtils()
                .append("共计")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .append(dayBetween.toString())
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_333333, null))
                .append("天")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .create()

        // The listener gets the day count as a Float on every call, even when the dates are
        // unchanged.
        listener?.onCapacityChange(dayBetween.toFloat())
    }

    /**
     * 设备数量设置.
     */
    fun deviceQuantity(quantity: Int? =0) {
        // A null quantity shows as the text null, because toString is called on the nullable Int.
        leaseLength.text = quantity.toString()
    }


    // After this, getValue returns empty date strings and a length of 0, and the day label shows a
    // plain 0 without the styled span.
    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseStartTime.tag = null
        tvLeaseEndTime.text = ""
        tvLeaseEndTime.tag = null
        leaseLength.text = ""
        tvDay.text = "0"
    }

    override fun getValue(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().also {
            it[MechanicalLeaseView.KEY_LEASE_START_DATE] = tvLeaseStartTime.tag ?: ""
            it[MechanicalLeaseView.KEY_LEASE_END_DATE] = tvLeaseEndTime.tag ?: ""
            val length = leaseLength.text.toString()
            // An empty quantity is reported as the string 0, so the map holds three keys with
            // non-null values.
            it[MechanicalLeaseView.KEY_LEASE_TIME_LENTH] = if (length.isNotEmpty()) {
                length
            } else {
                "0"
            }
        }
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
            tvPrice.text = priceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse) {
    }


}
