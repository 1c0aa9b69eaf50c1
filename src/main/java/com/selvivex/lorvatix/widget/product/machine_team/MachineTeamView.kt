/*
 * A lease input view that counts machine shifts: two date fields, a shift count with minus and
 * plus steps, a day total and a price line. Taps on the date fields and the rule icon go out
 * through MachineTeamListener. setSelectDate fills both dates, sets maxLeaseLength and resets the
 * count to that cap. The plus step reads maxLeaseLength, and getValue reads the date tags and the
 * count text.
 */
package com.selvivex.lorvatix.widget.product.machine_team

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.onClick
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
import kotlinx.android.synthetic.main.view_machine_team.view.*

class MachineTeamView : BaseLeaseView, LeaseViewInterface {
    // The cap stays at 30 until setSelectDate replaces it with the number of days between the
    // chosen dates.
    var maxLeaseLength: Float = 30f
    var listener: MachineTeamListener? = null


    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }


    private fun initView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) {
        // The layout is inflated into this view itself, so the synthetic view references below
        // resolve only after this call.
        LayoutInflater.from(context).inflate(R.layout.view_machine_team, this@MachineTeamView)


        // The listener is read when the tap happens, so it can be assigned after construction.
        tvLeaseStartTime.onClick {
            this.listener?.onSelectDateClick()
        }
        tvLeaseEndTime.onClick {
            this.listener?.onSelectDateClick()
        }
        ivLeaseRule.onClick {
            this.listener?.onTeamHelperClick()
        }

        // Each click changes the lease length by half a shift
        ivSubtract.onClick {
            try {
                // Empty text makes toFloat throw, and the catch below swallows it, so minus does
                // nothing on an empty field.
                val oldLength: Float =  leaseLength.text.toString().toFloat()
                // Only exactly zero is blocked, so 0.5 can still step down to 0.0.
                if(oldLength == 0f){
                    ToastUtils.showLongToast(context, "台班数必须大于0")
                } else{
                    // The text is built from a Double, so 1.5 becomes "1.0".
                    this@MachineTeamView.leaseLength.setText((oldLength-0.5).toString())
                    this.listener?.onLeaseTimeLengthChange(oldLength - 0.5f)
                }


            }catch (e: Exception){
                Log.e("test", e.message.toString())
            }

        }
        ivPlus.onClick {
            try {

                // Empty text counts as 0, so the first plus tap gives 0.5.
                val oldLength: Float = if (leaseLength.text.toString().isNotEmpty())leaseLength.text.toString().toFloat() else 0f
                // With a cap of 3, a count of 2.5 steps to 3.0, and the next tap only shows the
                // toast.
                if(oldLength >= maxLeaseLength){
                    ToastUtils.showLongToast(context, "已达最大可选台班")
                } else{
                    this@MachineTeamView.leaseLength.setText((oldLength+0.5).toString())
                    this.listener?.onLeaseTimeLengthChange(oldLength + 0.5f)
                }

            }catch (e: Exception){
                Log.e("test", e.message.toString())
            }
        }
    }

    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay) {
        // The text shows the readable date, while the tag keeps the formatted string that getValue
        // returns.
        tvLeaseStartTime.text = dateToChineseString(startDate.year, startDate.month, startDate.day)
        tvLeaseStartTime.tag = dateFormatString(startDate.year, startDate.month, startDate.day)
        tvLeaseEndTime.text = dateToChineseString(endDate.year, endDate.month, endDate.day)
        tvLeaseEndTime.tag = dateFormatString(endDate.year, endDate.month, endDate.day)
        val day = dayBetween(startDate, endDate)
        leaseLength.hint = "最长${day}台"
        // For 5 days the cap becomes 5.0 and the field shows "5.0", replacing any count entered
        // before.
        maxLeaseLength = day.toFloat()
        leaseLength.setText("$maxLeaseLength")
        tvDay.text = SpanUtils()
            .append("共计")
            .setFontSize(14, true)
            .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
            .append("$day")
            .setFontSize(14, true)
            .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_333333, null))
            .append("天")
            .setFontSize(14, true)
            .setForegroundColor(ResourcesCompat.getColor(resources, com.selvivex.library.R.color.cor_999999, null))
            .create()
        // The listener is called last, after the texts and the cap are updated, and it receives
        // the full day count.
        listener?.onLeaseTimeLengthChange(maxLeaseLength)
    }

    // The tags go with the texts, so getValue returns no dates after clearing; maxLeaseLength is
    // left as it was.
    override fun cleanUi() {
        tvLeaseStartTime.text = ""
        tvLeaseStartTime.tag = null
        tvLeaseEndTime.text = ""
        tvLeaseEndTime.tag = null
        leaseLength.text = ""
        tvDay.text = "0"
    }

    override fun getValue(): Map<String, Any?> {
       // An unset tag is reported as "" and an empty count as "0", so every key is present.
       return mapOf(
            MechanicalLeaseView.KEY_LEASE_START_DATE to (tvLeaseStartTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_END_DATE to (tvLeaseEndTime.tag ?: ""),
            MechanicalLeaseView.KEY_LEASE_TIME_LENTH to if(leaseLength.text.toString().isNotEmpty())leaseLength.text.toString() else "0"
        )
    }

    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, monthDesc: String) {
        // Only spanPriceDesc is shown.
        tvPrice.text = spanPriceDesc
    }

    override fun resetMoney(amount: OrderAmountCalResponse?) {
    }

    interface MachineTeamListener {
        fun onSelectDateClick()
        fun onOrderDetailClick()
        fun onLeaseTimeLengthChange(value: Float)
        fun onTeamHelperClick()
    }
}
