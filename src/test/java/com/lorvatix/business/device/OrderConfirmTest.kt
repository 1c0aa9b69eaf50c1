package com.lorvatix.business.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.hyphenate.easeui.ui.MapActivity
import com.lorvatix.business.R
import com.lorvatix.business.module.main.CalendarActivity
import com.lorvatix.business.module.order.OrderConfirmActivity
import com.lorvatix.business.module.settleflow.OpenWalletActivity
import com.selvivex.lib.router.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
    private val app = RuntimeEnvironment.getApplication()

    /** A day the given number of months from now. */
    private fun day(months: Int, day: Int): Calendar =
        Calendar.getInstance().apply { add(Calendar.MONTH, months); set(Calendar.DAY_OF_MONTH, day) }

    private fun ymd(c: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.time)

    /** Taps the days in the calendar, as the user does. */
    private fun tapDays(calendar: CalendarActivity, vararg days: Calendar) {
        val view = calendar.findViewById<ViewGroup>(R.id.calendar_view)
        val list = (view.getChildAt(1) as ViewGroup).getChildAt(0) as RecyclerView
        val now = Calendar.getInstance()
        for (d in days) {
            val month = (list.row((d[Calendar.YEAR] - now[Calendar.YEAR]) * 12 + d[Calendar.MONTH] - now[Calendar.MONTH])
                as ViewGroup).getChildAt(1)
            val first = (d.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
            val offset = first[Calendar.DAY_OF_WEEK] - 1
            val cell = offset + d[Calendar.DAY_OF_MONTH] - 1
            val rows = (offset + d.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7
            val x = month.width / 7f * (cell % 7 + 0.5f)
            val y = month.height / rows.toFloat() * (cell / 7 + 0.5f)
            val t = SystemClock.uptimeMillis()
            month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        pump()
    }

    /** Picks the days in the calendar the confirmation opened last, and hands its result back. */
    private fun pickDates(confirm: Activity, vararg days: Calendar) {
        val calendar: CalendarActivity = openNext(confirm)
        tapDays(calendar, *days)
        assertTrue(calendar.isFinishing)
        returnResult(calendar, confirm)
    }

    private fun confirmFor(goodsId: String, realGoodsId: String): OrderConfirmActivity {
        AppRouter.openPath(app, "/order_confirm?goodsId=$goodsId&realGoodsId=$realGoodsId")
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun lease(confirm: Activity, view: Int) = confirm.findViewById<View>(view)

    /** The amount rows shown under the form, as "title value". */
    private fun amounts(confirm: Activity): List<String> {
        val rv = confirm.findViewById<RecyclerView>(R.id.orderAmountDescRecyclerView)
        return (0 until rv.adapter!!.itemCount).map { rv.text(it, R.id.title) + " " + rv.text(it, R.id.value) }
    }

    /** Picks the project address in the map screen: a tip for the keyword, then the first place near it. */
    private fun pickAddress(confirm: OrderConfirmActivity, keyword: String): String {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        click(confirm.findViewById(R.id.layoutAddress))
        val map: MapActivity = openNext(confirm)
        val places = map.findViewById<ListView>(R.id.listView)
        assertTrue(places.adapter.count > 0)
        val search = map.findViewById<AutoCompleteTextView>(R.id.searchText)
        search.setText(keyword)
        pump()
        assertEquals(keyword, search.adapter.getItem(0))
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        pump()
        places.performItemClick(null, 0, 0)
        pump()
        returnResult(map, confirm)
        return confirm.text(R.id.tvProjectAddress)
    }

    /** The order the member made last, as the server holds it. */
    private fun lastOrder(token: String): JsonObject {
        val list = Setup.call("/app/v1/order/b/list", Setup.obj("pageNum" to 1, "index" to false), token)!!.asJsonObject
        val id = list["records"].asJsonArray[0].asJsonObject["orderId"].asString
        return Setup.call("/app/v1/order/b/detail/$id", null, token)!!.asJsonObject
    }

    private fun ready(): Pair<String, String> {
        val token = Setup.newUser()
        Setup.walletReady(token)
        return token to Setup.device(token, "1001")
    }

    @Test
    fun createOrderListOpensConfirmationForPickedDevice() {
        val (token, id) = ready()
        Setup.device(token, "1201", approve = false)
        AppRouter.openPath(app, "/device_list?type=create_order")
        val list: Activity = open(shadowOf(app).nextStartedActivity)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(View.GONE, rv.row(0).findViewById<View>(R.id.auditStatus).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.addDevice).visibility)
        click(rv.row(0))
        assertTrue(list.isFinishing)
        val confirm: OrderConfirmActivity = openNext(list)
        assertEquals("1001" to id, confirm.intent.getStringExtra("goodsId") to confirm.intent.getStringExtra("realGoodsId"))
        assertEquals("￥200/小时", confirm.text(R.id.priceHour))
    }

    @Test
    fun timeLeaseOrderIsCreatedWithMapAddress() {
        val (token, id) = ready()
        val confirm = confirmFor("1001", id)
        assertEquals(listOf("￥200/小时", "￥1500/台班", "￥36000/月"),
            listOf(confirm.text(R.id.priceHour), confirm.text(R.id.spanPrice), confirm.text(R.id.priceMonth)))
        assertEquals("斗容：0.23m³", confirm.findViewById<RecyclerView>(R.id.goodsAttr).text(0, R.id.attrValue))
        val time = lease(confirm, R.id.timeLeaseView)
        assertEquals(View.VISIBLE, time.visibility)
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.llPayType).visibility)

        click(time.findViewById(R.id.tvLeaseStartTime))
        pickDates(confirm, day(1, 10), day(1, 12))
        val length = time.findViewById<EditText>(R.id.leaseLength)
        assertEquals("20", length.text.toString())
        assertEquals("共计2天", time.findViewById<TextView>(R.id.tvDay).text.toString())
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥4000"), amounts(confirm))
        click(time.findViewById(R.id.ivPlus))
        assertEquals("已达最大可选时间", ShadowToast.getTextOfLatestToast())
        assertEquals("20", length.text.toString())
        click(time.findViewById(R.id.ivSubtract))
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥3800"), amounts(confirm))

        assertEquals("北京市北京市东城区景山前街4号", pickAddress(confirm, "故宫博物院"))
        confirm.findViewById<EditText>(R.id.userPhoneNumber).setText("13900000099")
        confirm.findViewById<EditText>(R.id.etRemark).setText("早上八点进场")
        click(confirm.findViewById(R.id.laterPay))
        click(confirm.findViewById(R.id.createOrder))
        assertTrue(confirm.isFinishing)

        val order = lastOrder(token)
        assertEquals(listOf(ymd(day(1, 10)), ymd(day(1, 12)), "￥3800", "早上八点进场", "1"),
            listOf("rentStartDate", "rentEndDate", "orderAmount", "remark", "payType").map { order[it].asString })
        assertEquals("19小时", order["goods"].asJsonArray[0].asJsonObject["quantityDesc"].asString)
        assertTrue(order["fullAddress"].asString, order["fullAddress"].asString.startsWith("北京市（39.916"))
    }

    /** The popup the app shows last: its title and text. */
    private fun popup(): Pair<String, String> = shadowOf(app).latestPopupWindow.contentView.let {
        it.findViewById<TextView>(R.id.tvNewOrderTip).text.toString() to it.findViewById<TextView>(R.id.tvOrderAdsTip).text.toString()
    }

    private fun finishForm(confirm: OrderConfirmActivity) {
        pickAddress(confirm, "天坛公园")
        confirm.findViewById<EditText>(R.id.userPhoneNumber).setText("13900000098")
    }

    @Test
    fun eachLeaseTypeTakesItsDatesAndPrice() {
        val (token, id) = ready()
        val team = confirmFor("1001", id)
        finishForm(team)
        click(team.findViewById(R.id.laterPay))
        click(team.findViewById(R.id.rbMachineTeam))
        val teamView = lease(team, R.id.machineTeamView)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(teamView, team.findViewById(R.id.llPayType),
            team.findViewById<View>(R.id.layoutOrderDesc)).map { it.visibility })
        assertEquals("￥1500/台班", teamView.findViewById<TextView>(R.id.tvPrice).text.toString())
        click(teamView.findViewById(R.id.ivLeaseRule))
        assertEquals("按台班租赁" to "一个台班为一天的作业，含操作手。", popup())
        click(teamView.findViewById(R.id.ivPlus))
        assertEquals(listOf("运费 ￥0", "优惠价 ￥0", "合计 ￥750"), amounts(team))
        click(teamView.findViewById(R.id.tvLeaseStartTime))
        pickDates(team, day(2, 3), day(2, 5))
        assertEquals("2.0", teamView.findViewById<TextView>(R.id.leaseLength).text.toString())
        assertEquals("合计 ￥3000", amounts(team)[2])
        click(teamView.findViewById(R.id.ivPlus))
        assertEquals("已达最大可选台班", ShadowToast.getTextOfLatestToast())
        click(teamView.findViewById(R.id.ivSubtract))
        assertEquals("合计 ￥2250", amounts(team)[2])
        click(team.findViewById(R.id.createOrder))
        var order = lastOrder(token)
        // Paying later was chosen for the hourly lease, which offers it; the shift lease does not.
        assertEquals(listOf(ymd(day(2, 3)), ymd(day(2, 5)), "￥2250", "0"),
            listOf("rentStartDate", "rentEndDate", "orderAmount", "payType").map { order[it].asString })
        assertEquals("1.5台班", order["goods"].asJsonArray[0].asJsonObject["quantityDesc"].asString)

        val month = confirmFor("1001", id)
        finishForm(month)
        click(month.findViewById(R.id.rbMonthLease))
        val monthView = lease(month, R.id.monthLeaseView)
        assertEquals("￥36000/月", monthView.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("合计 ￥36000", amounts(month)[2])
        assertEquals(View.VISIBLE, month.findViewById<View>(R.id.llPayType).visibility)
        click(monthView.findViewById(R.id.tvLeaseStartTime))
        assertEquals(CalendarActivity.TYPE_SINGLE, shadowOf(month).peekNextStartedActivity().getStringExtra(CalendarActivity.CALENDAR_TYPE))
        pickDates(month, day(1, 5))
        assertEquals("共计30天", monthView.findViewById<TextView>(R.id.tvDay).text.toString())
        val end = day(1, 5).apply { add(Calendar.DAY_OF_MONTH, 30) }
        assertEquals("${end[Calendar.MONTH] + 1}月${end[Calendar.DAY_OF_MONTH]}日",
            monthView.findViewById<TextView>(R.id.tvLeaseEndTime).text.toString().substringBefore(" "))
        click(month.findViewById(R.id.createOrder))
        order = lastOrder(token)
        assertEquals(listOf(ymd(day(1, 5)), "￥36000", "1个月"), listOf(order["rentStartDate"].asString,
            order["orderAmount"].asString, order["goods"].asJsonArray[0].asJsonObject["quantityDesc"].asString))

        val custom = confirmFor("1001", id)
        finishForm(custom)
        click(custom.findViewById(R.id.rbCustomerPrice))
        val prices = lease(custom, R.id.customerPriceView).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("800", "1500", "3000", "自定义"), (0..3).map { prices.text(it, R.id.text) })
        assertEquals("400-800-0000", lease(custom, R.id.customerPriceView).findViewById<TextView>(R.id.message).text.toString())
        click(prices.row(3))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextNumberDecimal).setText("500")
        click(dialog.findViewById(R.id.btn_positive))
        assertEquals("不能小于最低价格：800", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.editTextNumberDecimal).setText("2000")
        click(dialog.findViewById(R.id.btn_positive))
        assertEquals("2000", prices.text(3, R.id.text))
        click(custom.findViewById(R.id.createOrder))
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("自定义价格订单以您填写的总价结算，确认继续下单？", tip.findViewById<TextView>(R.id.tvDialogContent).text.toString())
        click(tip.findViewById(R.id.btnRight))
        assertTrue(custom.isFinishing)
        order = lastOrder(token)
        assertEquals("￥2000" to "自定义价格",
            order["orderAmount"].asString to order["goods"].asJsonArray[0].asJsonObject["quantityDesc"].asString)
    }

    @Test
    fun goodsValuedByVehicleTakeOnlyTheVehicleLease() {
        val token = Setup.newUser()
        Setup.walletReady(token)
        val confirm = confirmFor("3101", Setup.device(token, "3101"))
        val capacity = lease(confirm, R.id.capacityLeaseView)
        assertEquals(View.VISIBLE, capacity.visibility)
        assertEquals(listOf(false, false, false), listOf(R.id.rbTimeLease, R.id.rbMachineTeam, R.id.rbMonthLease)
            .map { confirm.findViewById<View>(it).isEnabled })
        assertEquals("￥800/台" to "1", capacity.findViewById<TextView>(R.id.tvPrice).text.toString() to
            capacity.findViewById<TextView>(R.id.leaseLength).text.toString())
        click(capacity.findViewById(R.id.ivLeaseRule))
        assertEquals("按车租赁", popup().first)
        click(capacity.findViewById(R.id.tvLeaseStartTime))
        pickDates(confirm, day(1, 8), day(1, 9))
        assertEquals("共计1天", capacity.findViewById<TextView>(R.id.tvDay).text.toString())
        assertEquals("合计 ￥800", amounts(confirm)[2])
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.llPayType).visibility)
        finishForm(confirm)
        click(confirm.findViewById(R.id.createOrder))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight))
        val order = lastOrder(token)
        assertEquals(listOf(ymd(day(1, 8)), ymd(day(1, 9)), "￥800", "1台"), listOf(order["rentStartDate"].asString,
            order["rentEndDate"].asString, order["orderAmount"].asString,
            order["goods"].asJsonArray[0].asJsonObject["quantityDesc"].asString))
    }

    @Test
    fun addressWaitsForAnOpenedWallet() {
        val token = Setup.newUser()
        val confirm = confirmFor("1001", Setup.device(token, "1001"))
        click(confirm.findViewById(R.id.layoutAddress))
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("您尚未开通钱包账户，为保证正常收到服务款，请先开通钱包账户。",
            prompt.findViewById<TextView>(R.id.tvDialogContent).text.toString())
        click(prompt.findViewById(R.id.btnRight))
        assertEquals(OpenWalletActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyOrWrongInputsAreRefused() {
        val (token, id) = ready()
        val confirm = confirmFor("1001", id)
        fun create(): String? {
            click(confirm.findViewById(R.id.createOrder))
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("请选择地址", create())
        pickAddress(confirm, "前门大街")
        assertEquals("请选择入场时间", create())
        // A day outside the calendar's range (before today, or after a year from now) is not taken.
        val time = lease(confirm, R.id.timeLeaseView)
        click(time.findViewById(R.id.tvLeaseStartTime))
        val calendar: CalendarActivity = openNext(confirm)
        tapDays(calendar, if (Calendar.getInstance()[Calendar.DAY_OF_MONTH] > 1) day(0, 1) else day(12, 28))
        assertFalse(calendar.isFinishing)
        tapDays(calendar, day(1, 1), day(1, 2))
        assertTrue(calendar.isFinishing)
        returnResult(calendar, confirm)
        time.findViewById<EditText>(R.id.leaseLength).setText("0")
        assertEquals("请输入使用时长", create())
        time.findViewById<EditText>(R.id.leaseLength).setText("8")
        assertEquals("用户手机号不能为空", create())
        confirm.findViewById<EditText>(R.id.userPhoneNumber).setText("1390000")
        assertEquals("手机号格式不正确", create())
        confirm.findViewById<EditText>(R.id.userPhoneNumber).setText("139 0000 0097")
        create()
        assertTrue(confirm.isFinishing)
        assertEquals("￥1600", lastOrder(token)["orderAmount"].asString)
    }
}
