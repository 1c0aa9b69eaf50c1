/*
 * Shows a lease with a fixed length of 30 days. The host passes a start date to setSelectDate, and
 * the view derives the end date 30 days later and a day-count label. getValue returns the start
 * date with a lease length of 1 as request parameters. Taps on the start-date field and the rule
 * icon go to MonthLeaseListener, and the chosen date comes back through setSelectDate. The start
 * date is kept in tvLeaseStartTime.tag, so getValue reports a date only after setSelectDate has
 * run and before cleanUi clears it.
 */
package com.selvivex.lorvatix.widget.product.month_lease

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
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_month_lease.view.*
import java.util.Calendar

class MonthLeaseView : BaseLeaseView, LeaseViewInterface {
    /**
     * Receives the click callbacks; while it is null, taps do nothing.
     */
    var listener: MonthLeaseListener? = null

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    /**
     * attrs and the style arguments are accepted but never read; inflating into this view attaches
     * the layout, so the synthetic view references below resolve.
     */
    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_month_lease, this)
        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }
        ivLeaseRule.onClick {
            listener?.onMonthHelperClick()
        }
    }

    fun setSelectDate(startDate: CalendarDay) {
        tvLeaseStartTime.text = dateToChineseString(startDate.year,startDate.month,startDate.day)
        // The tag holds the formatted date that getValue sends, while the text holds the display
        // form.
        tvLeaseStartTime.tag = dateFormatString(startDate.year,startDate.month,startDate.day)
        // The Calendar is set from the CalendarDay fields as given, then 30 days are added, which
        // rolls over month and year; for example, a start on the 20th of a 31-day month ends on
        // the 19th of the next month.
        var c = Calendar.getInstance()
        c.set(Calendar.YEAR, startDate.year)
        c.set(Calendar.MONTH, startDate.month)
        c.set(Calendar.DAY_OF_MONTH, startDate.day)
        c.add(Calendar.DAY_OF_MONTH, 30)
        tvLeaseEndTime.text = dateToChineseString(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH))
        tvLeaseEndTime.tag = dateFormatString(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH))

        // The day-count label is always 30, matching the fixed offset added above.
        tvDay.text = SpanUtils()
                .append("共计")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .append(30.toString())
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_333333, null))
                .append("天")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .create()
    }

    /**
     * Only the start label and its date are cleared; the end label and day count keep their old
     * text until the next setSelectDate.
     */
    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseStartTime.tag = null
    }

    override fun getValue(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        // Falls back to an empty string when no start date has been set or after cleanUi.
        params[MechanicalLeaseView.KEY_LEASE_START_DATE] = tvLeaseStartTime.tag ?: ""
        // A month lease is always sent with length 1, as an Int.
        params[MechanicalLeaseView.KEY_LEASE_TIME_LENTH] = 1

        return params
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // Only the month description is shown; priceDesc and spanPriceDesc are ignored.
        tvPrice.text = monthDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {

    }

    interface MonthLeaseListener {
        fun onSelectDateClick()

        fun onMonthHelperClick()

        fun onOrderDetailClick()
    }
}
