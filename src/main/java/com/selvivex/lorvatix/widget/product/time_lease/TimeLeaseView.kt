/*
 * Lets the user pick a start date, an end date and an hour count for a time-based lease. The hour
 * count is capped at ten hours per day of the chosen range. setSelectDate stores both dates in the
 * text views' tags, computes the cap into maxLeaseLength and prefills the hour field. The minus
 * and plus buttons and direct typing all edit that field, and the text-change handler reports each
 * value from 0 up to the cap through onLeaseTimeLengthChange. getValue reads the tags and the
 * field as request parameters, and cleanUi empties all of them.
 */
package com.selvivex.lorvatix.widget.product.time_lease

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.onTextChanged
import com.selvivex.library.utils.ToastUtils
import com.selvivex.lorvatix.widget.product.BaseLeaseView
import com.selvivex.lorvatix.widget.product.LeaseViewInterface
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView
import com.lorvatix.business.R
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import com.lorvatix.business.utils.dateFormatString
import com.lorvatix.business.utils.dateToChineseString
import com.lorvatix.business.utils.dayBetween
import com.sunyuan.calendarlibrary.model.CalendarDay
import kotlinx.android.synthetic.main.view_time_lease.view.*

class TimeLeaseView : BaseLeaseView, LeaseViewInterface {
    var listener: TimeLeaseListener? = null
    // Upper bound in hours for the field; it starts at 30 until setSelectDate replaces it with the
    // number of days times 10.
    var maxLeaseLength = 30

    constructor(context: Context) : super(context) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_time_lease, this)
        // Both date fields raise the same callback, and the host supplies both dates together
        // through setSelectDate.
        tvLeaseStartTime.onClick {
            listener?.onSelectDateClick()
        }
        tvLeaseEndTime.onClick {
            listener?.onSelectDateClick()
        }
        ivLeaseRule.onClick {
            listener?.onTimeHelperClick()
        }
        ivSubtract.onClick {
            // Empty or non-numeric text makes toInt throw, which is caught and logged, so the tap
            // changes nothing.
            try {
                var leaseHours = leaseLength.text.toString().toInt()
                // At 0 the value is not decremented, so this button never takes the field below
                // zero.
                if (leaseHours == 0) {
                    ToastUtils.showLongToast(context, "输入时间必须大于0")
                    return@onClick
                }
                leaseLength.setText((leaseHours - 1).toString())
            } catch (e: java.lang.Exception) {
                Log.e("test", e.message.toString())
            }
        }
        ivPlus.onClick {
            try {
                // Empty text counts as 0, so the first tap on an empty field yields 1.
                val leaseHours = if (leaseLength.text.toString().isNotEmpty()) {
                    leaseLength.text.toString().toInt()
                } else {
                    0
                }
                // Blocks the tap only when the current value is already above maxLeaseLength.
                if (leaseHours > maxLeaseLength) {
                    ToastUtils.showLongToast(context, "输入时间必须大于0")
                    return@onClick
                }
                leaseLength.setText((leaseHours + 1).toString())

            } catch (e: java.lang.Exception) {
                Log.e("test", e.message.toString())
            }
        }
        leaseLength.onTextChanged {
            if (it != null) {
                // Empty text is treated as 0 and, being in range, reaches the listener as 0.
                val leaseHours = if (it.toString().isNotEmpty()) {
                    it.toString().toInt()
                } else {
                    0
                }
                when {
                    // Values above the cap are rewritten to the cap; for example, typing 50 with a
                    // cap of 30 sets the field to 30 and shows a toast, and 50 is never passed to
                    // the listener.
                    leaseHours > maxLeaseLength -> {
                        leaseLength.setText(maxLeaseLength.toString())
                        ToastUtils.showLongToast(context, "已达最大可选时间")
                    }
                    leaseHours < 0 -> {
                        ToastUtils.showLongToast(context, "输入时间有误")
                    }
                    else -> {
                        // Only values from 0 through maxLeaseLength reach the listener.
                        listener?.onLeaseTimeLengthChange(leaseHours)
                    }
                }
            }

        }
    }

    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay) {
        tvLeaseStartTime.text = dateToChineseString(startDate.year, startDate.month, startDate.day)
        tvLeaseStartTime.tag = dateFormatString(startDate.year, startDate.month, startDate.day)
        tvLeaseEndTime.text = dateToChineseString(endDate.year, endDate.month, endDate.day)
        tvLeaseEndTime.tag = dateFormatString(endDate.year, endDate.month, endDate.day)
        // The day count from dayBetween drives both the label below and the hour cap.
        val differDays = dayBetween(startDate, endDate)
        // Ten hours per day: a 3-day range gives a cap of 30 hours, which the hint then shows.
        this.maxLeaseLength = differDays.toInt() * 10
        leaseLength.hint = "最长${maxLeaseLength}小时"
        // Prefills the field with the full cap, so a new date range starts at the longest allowed
        // length.
        leaseLength.setText(maxLeaseLength.toString())
        tvDay.text = SpanUtils()
                .append("共计")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .append(differDays.toString())
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_333333, null))
                .append("天")
                .setFontSize(14, true)
                .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
                .create()
    }

    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseStartTime.tag = null
        tvLeaseEndTime.text = ""
        tvLeaseEndTime.tag = null
        leaseLength.setText("")
        tvDay.text = ""
    }

    override fun getValue(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        // Both dates come from the tags set in setSelectDate, or are empty strings after cleanUi.
        params[MechanicalLeaseView.KEY_LEASE_START_DATE] = tvLeaseStartTime.tag ?: ""
        params[MechanicalLeaseView.KEY_LEASE_END_DATE] = tvLeaseEndTime.tag ?: ""
        val leaseValue = leaseLength.text.toString()
        // The hour count is sent as the field's raw string, with "0" for an empty field, rather
        // than as an Int.
        params[MechanicalLeaseView.KEY_LEASE_TIME_LENTH] = if (leaseValue.isEmpty()) {
            "0"
        } else {
            leaseValue
        }
        return params
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // Only priceDesc is shown here; spanPriceDesc and monthDesc are ignored.
        tvPrice.text = priceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {

    }


    interface TimeLeaseListener {
        fun onSelectDateClick()

        fun onTimeHelperClick()

        fun onOrderDetailClick()

        fun onLeaseTimeLengthChange(value: Int)
    }
}
