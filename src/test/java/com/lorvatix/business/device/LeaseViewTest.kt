/*
 * Builds MechanicalLeaseView in a bare AppCompatActivity and drives it through radio-button
 * clicks, setSelectDate, the price setters and cleanUi. After each change it compares the whole
 * map from getValue. Which KEY_* entries appear, and whether a value is a String or an Int,
 * depends on the selected lease type. The date helpers are checked with CalendarDay months counted
 * from 0.
 */
package com.lorvatix.business.device

import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvatix.business.R
import com.lorvatix.business.utils.dateToChineseString
import com.lorvatix.business.utils.dayBetween
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_CS_PRICE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_END_DATE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_START_DATE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_TIME_LENTH
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_TYPE
import com.selvivex.lorvatix.widget.product.capacity.CapacityLeaseView
import com.selvivex.lorvatix.widget.product.cs_price.CustomerPriceModel
import com.selvivex.lorvatix.widget.product.cs_price.MechanicalCustomerPriceView
import com.sunyuan.calendarlibrary.model.CalendarDay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** What each lease type of MechanicalLeaseView reports under its KEY_* names, and the date rules. */
@RunWith(RobolectricTestRunner::class)
class LeaseViewTest {

    @Test
    fun eachLeaseTypeReportsItsDatesLengthAndPrice() {
        val view = MechanicalLeaseView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        // Clicking a radio button selects the lease type that the next setSelectDate and getValue
        // use.
        fun check(id: Int) = view.findViewById<RadioButton>(id).performClick()
        fun price(id: Int) = view.findViewById<android.view.View>(id).textOf(R.id.tvPrice)
        // Months are 0-based, so these are 30 January and 2 February 2024, reported as "2024-1-30"
        // and "2024-2-2".
        val jan30 = CalendarDay(2024, 0, 30)
        val feb2 = CalendarDay(2024, 1, 2)
        // The three price texts fill the hourly, shift and month views in that order.
        view.formatPriceElement("￥200/小时", "￥1500/台班", "￥36000/月")
        // The first customer option is preselected at 800, and the second is a custom entry.
        view.setCustomerPriceData(mutableListOf(CustomerPriceModel().apply { price = 800; selected = true },
            CustomerPriceModel().apply { custom = true }), "400-800-0000")
        assertEquals(listOf("￥200/小时", "￥1500/台班", "￥36000/月"),
            listOf(price(R.id.timeLeaseView), price(R.id.machineTeamView), price(R.id.monthLeaseView)))

        // Hourly lease (the first shown): ten hours a day of the range at most, all of them at first.
        view.setSelectDate(jan30, feb2)
        // dayBetween gives 3 days for this range, and 3 × 10 hours gives the hourly length "30".
        assertEquals(mapOf(KEY_LEASE_START_DATE to "2024-1-30", KEY_LEASE_END_DATE to "2024-2-2",
            KEY_LEASE_TIME_LENTH to "30", KEY_LEASE_TYPE to 0), view.getValue())
        check(R.id.rbMachineTeam)
        view.setSelectDate(jan30, feb2)
        // The shift lease over the same range reports the day count as the decimal string "3.0",
        // with type 1.
        assertEquals(mapOf(KEY_LEASE_START_DATE to "2024-1-30", KEY_LEASE_END_DATE to "2024-2-2",
            KEY_LEASE_TIME_LENTH to "3.0", KEY_LEASE_TYPE to 1), view.getValue())
        // A month lease takes its start only and runs 30 days.
        check(R.id.rbMonthLease)
        // The end is null because a month lease takes its start only. Its length is the Int 1, not
        // a String.
        view.setSelectDate(CalendarDay(2024, 0, 31), null)
        assertEquals(mapOf(KEY_LEASE_START_DATE to "2024-1-31", KEY_LEASE_TIME_LENTH to 1, KEY_LEASE_TYPE to 3), view.getValue())
        // 31 January plus 30 days is 1 March, since February 2024 has 29 days.
        assertEquals("3月1日 星期五", view.findViewById<android.view.View>(R.id.monthLeaseView)
            .findViewById<TextView>(R.id.tvLeaseEndTime).text.toString())
        check(R.id.rbCustomerPrice)
        // The customer type reports only the price and type 2, starting from the preselected 800.
        assertEquals(mapOf(KEY_CS_PRICE to 800, KEY_LEASE_TYPE to 2), view.getValue())
        // setCustomerPriceValue replaces the preselected price in the reported map.
        view.setCustomerPriceValue(2000)
        assertEquals(mapOf(KEY_CS_PRICE to 2000, KEY_LEASE_TYPE to 2), view.getValue())

        // Goods valued by vehicle: the vehicle count is the length, reported under the customer type.
        view.valuationMethod = "3"
        view.formatPriceElement("￥800/台", "暂不支持", "暂不支持")
        // The enabled count of 2 becomes the length "2", reported with type 2.
        view.onlyEnableCapacityLeaseView(2)
        view.setSelectDate(jan30, feb2)
        assertEquals(mapOf(KEY_LEASE_START_DATE to "2024-1-30", KEY_LEASE_END_DATE to "2024-2-2",
            KEY_LEASE_TIME_LENTH to "2", KEY_LEASE_TYPE to 2), view.getValue())
        assertEquals("￥800/台", price(R.id.capacityLeaseView))

        // The same day gives 0, crossing the year end gives 1, and the leap year 2024 gives 366.
        assertEquals(listOf(0L, 1L, 366L), listOf(dayBetween(jan30, jan30), dayBetween(CalendarDay(2024, 11, 31),
            CalendarDay(2025, 0, 1)), dayBetween(CalendarDay(2024, 0, 1), CalendarDay(2025, 0, 1))))
        assertEquals("1月1日 星期一", dateToChineseString(2024, 0, 1))
    }

    @Test
    fun clearedViewsReportNoDatesAndTheFirstPrice() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = MechanicalLeaseView(activity)
        val (start, end) = CalendarDay(2024, 0, 30) to CalendarDay(2024, 1, 2)
        // A missing key reads as an empty string, so an absent date and an empty one both pass.
        fun dates(value: Map<String, Any?>) = listOf(value[KEY_LEASE_START_DATE] ?: "", value[KEY_LEASE_END_DATE] ?: "")
        // CapacityLeaseView is checked on its own: after cleanUi, the dates it was given are gone.
        val capacity = CapacityLeaseView(activity).apply { setSelectDate(start, end); cleanUi() }
        assertEquals(listOf("", ""), dates(capacity.getValue()))
        // Each date-based type in turn is selected, given dates and cleared.
        for (id in listOf(R.id.rbMachineTeam, R.id.rbTimeLease, R.id.rbMonthLease)) {
            view.findViewById<RadioButton>(id).performClick()
            view.setSelectDate(start, end)
            view.cleanUi()
            assertEquals(listOf("", ""), dates(view.getValue()))
        }
        // The second option is preselected at 1500, and no phone is passed.
        view.setCustomerPriceData(mutableListOf(CustomerPriceModel().apply { price = 800 },
            CustomerPriceModel().apply { price = 1500; selected = true }, CustomerPriceModel().apply { custom = true }), null)
        // Clearing the customer price view drops that selection, so choosing the customer type
        // then reports the first option's 800.
        view.findViewById<MechanicalCustomerPriceView>(R.id.customerPriceView).cleanUi()
        view.findViewById<RadioButton>(R.id.rbCustomerPrice).performClick()
        assertEquals(800, view.getValue()[KEY_CS_PRICE])
    }
}
