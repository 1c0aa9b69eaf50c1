/*
 * Robolectric tests that walk the order confirmation screen end to end: a device is registered for
 * a new member through Setup, the screen is opened by route, and the form is filled by tapping the
 * calendar, the map search and the lease controls as a user would. Child screens are reached with
 * openNext on the activity that started them, and their results are fed back with returnResult, so
 * each picker must close before its result is returned. After createOrder, lastOrder reads the
 * newest order from the server, and the test compares its stored fields with what the screen
 * showed.
 */
package com.lorvatix.business.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.hyphenate.easeui.protocol.EaseCommonAddressProtocol
import com.hyphenate.easeui.ui.MapActivity
import com.lorvatix.business.R
import com.lorvatix.business.module.main.CalendarActivity
import com.lorvatix.business.module.order.OrderConfirmActivity
import com.lorvatix.business.module.order.model.GoodsBean
import com.lorvatix.business.module.settleflow.OpenWalletActivity
import com.selvivex.lib.router.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OrderConfirmTest {
    /**
     * The Robolectric application, used to route paths, grant permissions and read the activities,
     * toasts and popups it records.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** A day the given number of months from now. */
    private fun day(months: Int, day: Int): Calendar =
        Calendar.getInstance().apply { add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, day) }

    /**
     * Gives the form the stored rentStartDate and rentEndDate take, so a picked Calendar can be
     * matched against the order read by lastOrder.
     */
    private fun ymd(c: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.time)

    /** Taps the days in the calendar, as the user does. */
    private fun tapDays(calendar: CalendarActivity, vararg days: Calendar) {
        // The month list is the first child of the calendar view's second child; a change to that
        // layout breaks every test that picks dates.
        val list = (calendar.findViewById<ViewGroup>(R.id.calendar_view).getChildAt(1) as ViewGroup).getChildAt(0) as RecyclerView
        val now = Calendar.getInstance()
        for (d in days) {
            // The row index counts months from the current one: from a November (MONTH 10) to the
            // next January (MONTH 0) it is 1 × 12 + 0 − 10 = 2. Child 1 of that row is its day
            // grid.
            val month = (list.row((d[Calendar.YEAR] - now[Calendar.YEAR]) * 12 + d[Calendar.MONTH] - now[Calendar.MONTH])
                as ViewGroup).getChildAt(1)
            // Blank cells before the 1st, with the grid taken to start on Sunday because
            // DAY_OF_WEEK is 1 for Sunday.
            val offset = (d.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }[Calendar.DAY_OF_WEEK] - 1
            val cell = offset + d[Calendar.DAY_OF_MONTH] - 1
            // Grid rows are the cells rounded up to whole weeks: a 31-day month whose 1st is a
            // Friday has offset 5 and (5 + 31 + 6) / 7 = 6 rows.
            val rows = (offset + d.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7
            // Taps the centre of the cell: in that month the 10th is cell 14, so column 0 and row
            // 2, giving x at half a column and y at two and a half rows of six.
            tap(month, month.width / 7f * (cell % 7 + 0.5f), month.height / rows.toFloat() * (cell / 7 + 0.5f))
        }
    }

    /** Picks the days in the calendar the confirmation opened last, and hands its result back. */
    private fun pickDates(confirm: Activity, vararg days: Calendar) {
        // Must run right after the tap that opened the calendar, as openNext takes the
        // confirmation's next started activity.
        val calendar: CalendarActivity = openNext(confirm)
        tapDays(calendar, *days)
        // The calendar closes itself once the wanted days are tapped: two taps for a range, one
        // for the single-day type.
        assertTrue(calendar.isFinishing)
        returnResult(calendar, confirm)
    }

    private fun confirmFor(goodsId: String, realGoodsId: String): OrderConfirmActivity {
        // The router starts the screen through the application, so the started intent is read from
        // the application's shadow and not from an activity.
        AppRouter.openPath(app, "/order_confirm?goodsId=$goodsId&realGoodsId=$realGoodsId")
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The amount rows shown under the form, as "title value". */
    private fun amounts(confirm: Activity): List<String> {
        val rv = confirm.findViewById<RecyclerView>(R.id.orderAmountDescRecyclerView)
        // Each row joins title and value with a space, so a total row reads "合计 ￥4000"; the
        // adapter must be set, or !! throws.
        return (0 until rv.adapter!!.itemCount).map { rv.text(it, R.id.title) + " " + rv.text(it, R.id.value) }
    }

    /** Picks the project address in the map screen: a tip for the keyword, then the first place near it. */
    private fun pickAddress(confirm: OrderConfirmActivity, keyword: String): String {
        // Location is granted first, because the map screen lists places near the current
        // position, and the next assertion expects that list to be non-empty.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        click(confirm.findViewById(R.id.layoutAddress))
        val map: MapActivity = openNext(confirm)
        val places = map.findViewById<ListView>(R.id.listView)
        assertTrue(places.adapter.count > 0)
        val search = map.findViewById<AutoCompleteTextView>(R.id.searchText)
        search.setText(keyword)
        // pump runs the pending work so the search tips arrive; the first tip must equal the
        // keyword before it is clicked.
        pump()
        assertEquals(keyword, search.adapter.getItem(0))
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        // Clicking the tip loads places near it; the first of them is picked and the map's result
        // is returned to the confirmation.
        pump()
        places.performItemClick(null, 0, 0)
        returnResult(map, confirm)
        // The returned text is the address the screen shows, which differs from what the server
        // stores as fullAddress.
        return confirm.textOf(R.id.tvProjectAddress)
    }

    private fun finishForm(confirm: OrderConfirmActivity) {
        // Fills address and phone, the fields that createOrder checks besides dates and length, so
        // callers only have to set up the lease.
        pickAddress(confirm, "天坛公园")
        confirm.type(R.id.userPhoneNumber, "13900000098")
    }

    /** Fields of the order the member made last, as the server holds it. */
    private fun lastOrder(token: String, vararg keys: String): List<String> {
        // The first record of page one is taken as the newest order, so each call must follow the
        // createOrder it checks.
        val list = Setup.call("/app/v1/order/b/list", Setup.obj("pageNum" to 1, "index" to false), token)!!.asJsonObject
        val order = Setup.call("/app/v1/order/b/detail/" + list["records"].asJsonArray[0].asJsonObject["orderId"].asString,
            null, token)!!.asJsonObject
        // Values come back in the order of the keys; quantityDesc is read from the first goods
        // entry and every other key from the order itself.
        return keys.map { (if (it == "quantityDesc") order["goods"].asJsonArray[0].asJsonObject else order)[it].asString }
    }

    /**
     * A new member with a ready wallet and a device for goods 1001; returns the token and the
     * device id Setup.device answers with, as the confirmation needs both ids.
     */
    private fun ready(): Pair<String, String> {
        val token = Setup.newUser()
        Setup.walletReady(token)
        return token to Setup.device(token, "1001")
    }

    /** The popup the app shows last: its title and text. */
    private fun popup() = shadowOf(app).latestPopupWindow.contentView.let { it.textOf(R.id.tvNewOrderTip) to it.textOf(R.id.tvOrderAdsTip) }

    @Test
    fun createOrderListOpensConfirmationForPickedDevice() {
        val (token, id) = ready()
        // A second device left unapproved; the list below must show only the approved one.
        Setup.device(token, "1201", approve = false)
        AppRouter.openPath(app, "/device_list?type=create_order")
        val list: Activity = open(shadowOf(app).nextStartedActivity)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, rv.adapter!!.itemCount)
        // In create_order mode the row's audit status and the add button are hidden.
        assertEquals(View.GONE, rv.row(0).findViewById<View>(R.id.auditStatus).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.addDevice).visibility)
        click(rv.row(0))
        // Picking a row closes the list and starts the confirmation with both ids as extras.
        assertTrue(list.isFinishing)
        val confirm: OrderConfirmActivity = openNext(list)
        assertEquals("1001" to id, confirm.intent.getStringExtra("goodsId") to confirm.intent.getStringExtra("realGoodsId"))
    }

    @Test
    fun timeLeaseOrderIsCreatedWithMapAddress() {
        val (token, id) = ready()
        val confirm = confirmFor("1001", id)
        assertEquals(listOf("￥200/小时", "￥1500/台班", "￥36000/月"), listOf(R.id.priceHour, R.id.spanPrice, R.id.priceMonth).map { confirm.textOf(it) })
        assertEquals("斗容：0.23m³", confirm.findViewById<RecyclerView>(R.id.goodsAttr).text(0, R.id.attrValue))
        val time = confirm.findViewById<View>(R.id.timeLeaseView)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(time, confirm.findViewById(R.id.llPayType)).map { it.visibility })
        click(time.findViewById(R.id.tvLeaseStartTime))
        // A range from the 10th to the 12th counts as two days and fills the length with its
        // maximum of 20 hours, so the total is 20 × ￥200 = ￥4000.
        pickDates(confirm, day(1, 10), day(1, 12))
        assertEquals("20" to "共计2天", time.textOf(R.id.leaseLength) to time.textOf(R.id.tvDay))
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥4000"), amounts(confirm))
        click(time.findViewById(R.id.ivPlus))
        // The plus button refuses to go past that maximum and the length stays 20; one minus then
        // gives 19 × 200 = 3800.
        assertEquals("已达最大可选时间" to "20", ShadowToast.getTextOfLatestToast() to time.textOf(R.id.leaseLength))
        click(time.findViewById(R.id.ivSubtract))
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥3800"), amounts(confirm))

        assertEquals("北京市北京市东城区景山前街4号", pickAddress(confirm, "故宫博物院"))
        confirm.type(R.id.userPhoneNumber, "13900000099")
        confirm.type(R.id.etRemark, "早上八点进场")
        // laterPay sets the pay type that the server stores as "1".
        click(confirm.findViewById(R.id.laterPay))
        click(confirm.findViewById(R.id.createOrder))
        assertTrue(confirm.isFinishing)
        val order = lastOrder(token, "rentStartDate", "rentEndDate", "orderAmount", "quantityDesc", "remark", "payType", "fullAddress")
        assertEquals(listOf(ymd(day(1, 10)), ymd(day(1, 12)), "￥3800", "19小时", "早上八点进场", "1"), order.take(6))
        // The stored fullAddress starts with the city and a bracketed coordinate, not the shown
        // street, so only that prefix is checked, with the full value as the failure message.
        assertTrue(order[6], order[6].startsWith("北京市（39.916"))
    }

    @Test
    fun eachLeaseTypeTakesItsDatesAndPrice() {
        val (token, id) = ready()
        val team = confirmFor("1001", id)
        // Address and phone are filled and later payment is picked under the hourly lease before
        // switching; address and phone carry over.
        finishForm(team)
        click(team.findViewById(R.id.laterPay))
        click(team.findViewById(R.id.rbMachineTeam))
        val teamView = team.findViewById<View>(R.id.machineTeamView)
        // The shift lease hides the pay type and order description rows.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(teamView, team.findViewById(R.id.llPayType), team.findViewById(R.id.layoutOrderDesc)).map { it.visibility })
        assertEquals("￥1500/台班", teamView.textOf(R.id.tvPrice))
        click(teamView.findViewById(R.id.ivLeaseRule))
        assertEquals("按台班租赁" to "一个台班为一天的作业，含操作手。", popup())
        // One plus before any dates gives a total of ￥750, half of one ￥1500 shift.
        click(teamView.findViewById(R.id.ivPlus))
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥750"), amounts(team))
        click(teamView.findViewById(R.id.tvLeaseStartTime))
        pickDates(team, day(2, 3), day(2, 5))
        // Two days allow two shifts, 2 × 1500 = 3000; plus then hits the maximum, and minus steps
        // back half a shift to 1.5 × 1500 = 2250.
        assertEquals("2.0" to "合计 ￥3000", teamView.textOf(R.id.leaseLength) to amounts(team)[2])
        click(teamView.findViewById(R.id.ivPlus))
        assertEquals("已达最大可选台班", ShadowToast.getTextOfLatestToast())
        click(teamView.findViewById(R.id.ivSubtract))
        assertEquals("合计 ￥2250", amounts(team)[2])
        click(team.findViewById(R.id.createOrder))
        // Paying later was chosen for the hourly lease, which offers it; the shift lease does not.
        assertEquals(listOf(ymd(day(2, 3)), ymd(day(2, 5)), "￥2250", "1.5台班", "0"),
            lastOrder(token, "rentStartDate", "rentEndDate", "orderAmount", "quantityDesc", "payType"))

        // A fresh confirmation for the same member and device; lastOrder then reads this newer
        // order.
        val month = confirmFor("1001", id)
        finishForm(month)
        click(month.findViewById(R.id.rbMonthLease))
        val monthView = month.findViewById<View>(R.id.monthLeaseView)
        assertEquals("￥36000/月" to "合计 ￥36000", monthView.textOf(R.id.tvPrice) to amounts(month)[2])
        assertEquals(View.VISIBLE, month.findViewById<View>(R.id.llPayType).visibility)
        click(monthView.findViewById(R.id.tvLeaseStartTime))
        // The month lease asks the calendar for a single day, checked on the pending intent before
        // pickDates consumes it.
        assertEquals(CalendarActivity.TYPE_SINGLE, shadowOf(month).peekNextStartedActivity().getStringExtra(CalendarActivity.CALENDAR_TYPE))
        pickDates(month, day(1, 5))
        // One month is shown as 30 days from the picked start, and the total is one month's price.
        assertEquals("共计30天", monthView.textOf(R.id.tvDay))
        click(month.findViewById(R.id.createOrder))
        assertEquals(listOf(ymd(day(1, 5)), "￥36000", "1个月"), lastOrder(token, "rentStartDate", "orderAmount", "quantityDesc"))

        val custom = confirmFor("1001", id)
        finishForm(custom)
        click(custom.findViewById(R.id.rbCustomerPrice))
        val prices = custom.findViewById<View>(R.id.customerPriceView).findViewById<RecyclerView>(R.id.recyclerView)
        // Three preset prices, then a last entry for a custom one.
        assertEquals(listOf("800", "1500", "3000", "自定义"), (0..3).map { prices.text(it, R.id.text) })
        assertEquals("400-800-0000", custom.findViewById<View>(R.id.customerPriceView).textOf(R.id.message))
        // The custom entry opens a dialog; 500 is refused as below the lowest preset of 800 and
        // the dialog stays open, so the same dialog then takes 2000.
        click(prices.row(3))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextNumberDecimal).setText("500")
        click(dialog.findViewById(R.id.btn_positive))
        assertEquals("不能小于最低价格：800", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.editTextNumberDecimal).setText("2000")
        click(dialog.findViewById(R.id.btn_positive))
        // The accepted price replaces the custom entry's label.
        assertEquals("2000", prices.text(3, R.id.text))
        click(custom.findViewById(R.id.createOrder))
        // A custom price needs a confirm dialog before the order is sent; its right button sends
        // it.
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("自定义价格订单以您填写的总价结算，确认继续下单？", tip.textOf(R.id.tvDialogContent))
        click(tip.findViewById(R.id.btnRight))
        assertTrue(custom.isFinishing)
        assertEquals(listOf("￥2000", "自定义价格"), lastOrder(token, "orderAmount", "quantityDesc"))
    }

    @Test
    fun goodsValuedByVehicleTakeOnlyTheVehicleLease() {
        val token = Setup.newUser()
        Setup.walletReady(token)
        // Goods 3101 is priced per vehicle.
        val confirm = confirmFor("3101", Setup.device(token, "3101"))
        val capacity = confirm.findViewById<View>(R.id.capacityLeaseView)
        assertEquals(View.VISIBLE, capacity.visibility)
        // The other three lease types are disabled, which leaves the vehicle lease.
        assertEquals(listOf(false, false, false),
            listOf(R.id.rbTimeLease, R.id.rbMachineTeam, R.id.rbMonthLease).map { confirm.findViewById<View>(it).isEnabled })
        assertEquals("￥800/台" to "1", capacity.textOf(R.id.tvPrice) to capacity.textOf(R.id.leaseLength))
        click(capacity.findViewById(R.id.ivLeaseRule))
        assertEquals("按车租赁", popup().first)
        click(capacity.findViewById(R.id.tvLeaseStartTime))
        pickDates(confirm, day(1, 8), day(1, 9))
        // The 8th to the 9th counts as one day, and one vehicle at ￥800 makes the total; no pay
        // type row is shown.
        assertEquals("共计1天" to "合计 ￥800", capacity.textOf(R.id.tvDay) to amounts(confirm)[2])
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.llPayType).visibility)
        finishForm(confirm)
        click(confirm.findViewById(R.id.createOrder))
        // As with the custom price, this order waits for its confirm dialog's right button.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight))
        assertEquals(listOf(ymd(day(1, 8)), ymd(day(1, 9)), "￥800", "1台"),
            lastOrder(token, "rentStartDate", "rentEndDate", "orderAmount", "quantityDesc"))
    }

    @Test
    fun addressWaitsForAnOpenedWallet() {
        // No walletReady here, so the member has no opened wallet.
        val token = Setup.newUser()
        val confirm = confirmFor("1001", Setup.device(token, "1001"))
        // The wallet check runs when the address row is tapped, before any map opens.
        click(confirm.findViewById(R.id.layoutAddress))
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("您尚未开通钱包账户，为保证正常收到服务款，请先开通钱包账户。", prompt.textOf(R.id.tvDialogContent))
        click(prompt.findViewById(R.id.btnRight))
        // The right button starts the wallet screen in place of the map.
        assertEquals(OpenWalletActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyOrWrongInputsAreRefused() {
        val (token, id) = ready()
        val confirm = confirmFor("1001", id)
        // Taps createOrder and returns the newest toast; each refusal names the first missing or
        // wrong field, in the order address, entry time, length, phone, phone format.
        fun create(): String? {
            click(confirm.findViewById(R.id.createOrder))
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请选择地址", create())
        pickAddress(confirm, "前门大街")
        assertEquals("请选择入场时间", create())
        // A day outside the calendar's range (before today, or after a year from now) is not taken.
        val time = confirm.findViewById<View>(R.id.timeLeaseView)
        click(time.findViewById(R.id.tvLeaseStartTime))
        val calendar: CalendarActivity = openNext(confirm)
        // On any day but the 1st, the 1st of this month is already past; on the 1st, the 28th
        // twelve months on is over a year away. Either way the tap is ignored and the calendar
        // stays open.
        tapDays(calendar, if (Calendar.getInstance()[Calendar.DAY_OF_MONTH] > 1) day(0, 1) else day(12, 28))
        assertFalse(calendar.isFinishing)
        tapDays(calendar, day(1, 1), day(1, 2))
        assertTrue(calendar.isFinishing)
        returnResult(calendar, confirm)
        // A length of 0 is refused like an empty one.
        time.findViewById<EditText>(R.id.leaseLength).setText("0")
        assertEquals("请输入使用时长", create())
        time.findViewById<EditText>(R.id.leaseLength).setText("8")
        assertEquals("用户手机号不能为空", create())
        confirm.type(R.id.userPhoneNumber, "1390000")
        assertEquals("手机号格式不正确", create())
        // A phone written with spaces is accepted, and the order goes through with 8 × ￥200 =
        // ￥1600.
        confirm.type(R.id.userPhoneNumber, "139 0000 0097")
        create()
        assertTrue(confirm.isFinishing)
        assertEquals(listOf("￥1600"), lastOrder(token, "orderAmount"))
    }

    @Test
    fun startedByItsStartFunctionTheScreenLoadsItsGoods() {
        val (_, id) = ready()
        // A plain activity set up by Robolectric serves as the caller of start.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start gets the goods bean and the device id, and the opened screen loads the goods
        // prices itself.
        OrderConfirmActivity.start(from, GoodsBean("1001", null, emptyList(), null, null, null, null), id)
        val confirm: OrderConfirmActivity = openNext(from)
        assertEquals("￥200/小时", confirm.textOf(R.id.priceHour))
        click(confirm.findViewById(R.id.rbCustomerPrice))
        val prices = confirm.findViewById<View>(R.id.customerPriceView).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("800", prices.text(0, R.id.text))
        // The custom entry picked and its price dialog cancelled: the preset is drawn unpicked.
        click(prices.row(3))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative))
        // Only the first preset's text colour is compared.
        assertEquals(confirm.getColor(R.color.cor_333333), prices.row(0).findViewById<TextView>(R.id.text).currentTextColor)
    }

    @Test
    fun aFailedOrderTypeRequestShowsItsError() {
        val (_, id) = ready()
        // Goods 9999 has no record, and the screen shows the server's message as a toast.
        confirmFor("9999", id)
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Starts the map with saved project addresses passed as a parcelable list under INTENT_DATA.
     */
    private fun openMap(vararg saved: EaseCommonAddressProtocol): MapActivity =
        open(Intent(app, MapActivity::class.java).putParcelableArrayListExtra(MapActivity.INTENT_DATA, arrayListOf(*saved)))

    /**
     * The title of the first nearby place, read as a PoiItem from the list adapter.
     */
    private fun firstPlace(map: MapActivity) = (map.findViewById<ListView>(R.id.listView).adapter.getItem(0) as PoiItem).title

    @Test
    fun mapDropdownTellsSavedAddressesFromTips() {
        // One saved address with id p1, its city and district names and its coordinates as
        // strings.
        val map = openMap(EaseCommonAddressProtocol("p1", "东区工地", "北京市东城区工地路1号", "北京市", "北京市", "东城区", "116.41", "39.90"))
        val search = map.findViewById<AutoCompleteTextView>(R.id.searchText)
        search.setText("天坛")
        pump()
        // Saved addresses that match come before the search tips: the saved address first, then
        // the tip.
        assertEquals(listOf("北京市东城区工地路1号", "天坛公园"), (0..1).map { search.adapter.getItem(it) })
        // Choosing a tip reloads the places and keeps the map open.
        search.onItemClickListener.onItemClick(null, null, 1, 1)
        pump()
        assertEquals("天坛公园" to false, firstPlace(map) to map.isFinishing)
        // Choosing a saved address closes the map at once and returns its id as projectId.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals("p1", shadowOf(map).resultIntent.getStringExtra("projectId"))
    }
}
