/*
 * Robolectric tests that drive the order flow against StandIn.server. The steps run from grabbing
 * and starting an order, through the work timer and live view, to completion with the customer's
 * SMS code. Other tests cover cancelling, signing an instalment contract, the status tables of
 * OrderDetailHelper and time formatting. The OrderKit helpers sign a member in, create orders for
 * a customer phone and read an order's status back from the server. They also tap, slide and
 * confirm dialogs, and pick up the activity a given activity started. Asserts compare numeric
 * order statuses, and eachStatusOffersItsActions ties those numbers to the buttons each status
 * offers. The tests run with a 360dp-by-1400dp screen configuration.
 */
package com.lorvatix.business.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.hyphenate.chat.EMClient
import com.lorvatix.business.App
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.InstallmentRepository
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.module.WebViewActivity
import com.lorvatix.business.module.installment.IdentityInfoActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.order.ConfirmOrderActivity
import com.lorvatix.business.module.order.LiveActivity
import com.lorvatix.business.module.order.OrderDetailActivity
import com.lorvatix.business.module.order.OrderDetailHelper
import com.lorvatix.business.module.order.OrderHeaderType
import com.lorvatix.business.module.order.OrderOptionButton
import com.lorvatix.business.module.order.TimerActivity
import com.lorvatix.business.module.order.model.NewOrderGoods
import com.lorvatix.business.module.order.model.NewOrderRequest
import com.lorvatix.business.order.OrderKit.await
import com.lorvatix.business.order.OrderKit.click
import com.lorvatix.business.order.OrderKit.confirm
import com.lorvatix.business.order.OrderKit.dialog
import com.lorvatix.business.order.OrderKit.look
import com.lorvatix.business.order.OrderKit.member
import com.lorvatix.business.order.OrderKit.name
import com.lorvatix.business.order.OrderKit.newOrder
import com.lorvatix.business.order.OrderKit.next
import com.lorvatix.business.order.OrderKit.open
import com.lorvatix.business.order.OrderKit.order
import com.lorvatix.business.order.OrderKit.phone
import com.lorvatix.business.order.OrderKit.slide
import com.lorvatix.business.order.OrderKit.started
import com.lorvatix.business.order.OrderKit.startedOrder
import com.lorvatix.business.order.OrderKit.text
import com.lorvatix.business.order.OrderKit.texts
import com.lorvatix.business.order.OrderKit.toast
import com.lorvatix.business.protocol.gtpush.GTOrderMessageEntity
import com.lorvatix.business.widget.NewOrderPopup
import com.selvivex.library.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.simple.eventbus.EventBus
import java.time.Duration

/** Issue 7: an order's detail, work timer, live view and completion. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class OrderFlowTest {

    /**
     * Opens the order detail for an id passed as the "orderId" extra.
     */
    private fun detail(id: String) = open(OrderDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java).putExtra("orderId", id))

    private fun screen(a: Activity) = texts(a.window.decorView)

    @Test
    fun detailGrabsStartsAndOpensTheTimer() {
        member()
        await(OrderRepository.getDefault().takeOrder(0))
        val customer = phone("139")
        val id = newOrder(customer)
        val a = detail(id)
        // A new order's detail shows the customer's name, the project address and the grab button.
        assertTrue(screen(a).containsAll(listOf(name(customer), "项目地址: 成都市武侯区天府大道北段1700号", "立即接单")))
        click(a.findViewById(R.id.btnGetOrder))
        // After grabbing, the detail switches to a waiting state that shows a total of ￥1600.
        assertTrue(screen(a).containsAll(listOf("待开始", "合计", "￥1600")))
        slide(a.findViewById(R.id.sbStart))
        // Starting takes a slide plus a confirmation, and only then does the status become 30.
        confirm("是否确认开始订单计时")
        assertEquals(30, order(id).orderStatus)
        // Advances the main looper's clock by 1.5 s, so any delayed step after the start runs
        // before next(a) looks for the started timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val timer = next(a)
        assertTrue(timer is TimerActivity)
        assertEquals(id, timer.intent.getStringExtra("orderId"))
    }

    @Test
    fun timerPausesGoesLiveAndFinishes() {
        member()
        val customer = phone("139")
        val id = startedOrder(customer)
        val a = detail(id)
        click(a.findViewById(R.id.btnGotoTimer))
        val timer = next(a) as TimerActivity
        // A work timer that has just started shows "00:00:0" and a single seconds digit, so only
        // that digit may differ.
        assertTrue(text(timer, R.id.tvWorkTimeLength).startsWith("00:00:0"))
        assertEquals("00", text(timer, R.id.tvHour))
        assertTrue(text(timer, R.id.tvPredictInCome).startsWith("￥"))
        click(timer.findViewById(R.id.btnLive))
        confirm("施工直播授权")
        val live = started(timer)!!
        assertEquals(LiveActivity::class.java.name, live.component!!.className)
        assertEquals(id, live.getStringExtra(LiveActivity.INTENT_EXTRA_ORDER_ID))
        // The start-work button moves the order from 30 to 31 and hides the live button; status 31
        // is the one that also offers completion.
        click(timer.findViewById(R.id.btnStartWork))
        assertEquals(31, order(id).orderStatus)
        assertEquals(View.GONE, timer.findViewById<View>(R.id.btnLive).visibility)
        slide(timer.findViewById(R.id.sbComplete))
        // Completing sends the customer an SMS code, which the server records, and opens
        // ConfirmOrderActivity.
        confirm("请您确认是否已完成施工作业")
        assertEquals("已向客户发送短信核验码", toast())
        val done = next(timer)
        assertTrue(done is ConfirmOrderActivity)
        assertTrue(StandIn.server.lastSmsCode(customer) != null)
    }

    @Test
    fun liveWorksPausesAndFinishes() {
        member()
        val customer = phone("139")
        val id = startedOrder(customer)
        // startOrStopWork changes the order's status before the live view opens; the following
        // assert shows that joining the conference puts it back at 30.
        await(OrderRepository.getDefault().startOrStopWork(id))
        val live = open(LiveActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LiveActivity::class.java)
            .putExtra(LiveActivity.INTENT_EXTRA_ORDER_ID, id).putExtra(LiveActivity.INTENT_EXTRA_TOTAL_SECOND, "0"))
        // Joining the conference starts work again.
        assertEquals(30, order(id).orderStatus)
        // The complete slider is hidden while the status is 30 and shown once the start-work
        // button turns it to 31.
        assertEquals(View.GONE, live.findViewById<View>(R.id.sbComplete).visibility)
        assertTrue(text(live, R.id.tvDuration).startsWith("已直播时长："))
        click(live.findViewById(R.id.btnStartWork))
        assertEquals(31, order(id).orderStatus)
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.sbComplete).visibility)
        click(live.findViewById(R.id.ivHelper))
        dialog("重要提示")
        // An orderTimeOut event opens another dialog, and confirming it opens
        // ConfirmOrderActivity.
        EventBus.getDefault().post("", "orderTimeOut")
        look()
        confirm("服务商您好")
        assertTrue(next(live) is ConfirmOrderActivity)
        slide(live.findViewById(R.id.sbComplete))
        confirm("请您确认是否已完成施工作业")
        assertEquals("已向客户发送短信核验码", toast())
        // Leaving the live view asks for confirmation and then finishes it.
        click(live.findViewById(R.id.btnBack))
        confirm("您确定要退出直播？")
        assertTrue(live.isFinishing)
    }

    @Test
    fun liveSaysWhyItCannotGoLiveAndEachRoomHasItsOwnPassword() {
        member()
        val id = startedOrder(phone("139"))
        val app = RuntimeEnvironment.getApplication()
        fun live() = open(LiveActivity::class.java, Intent(app, LiveActivity::class.java).putExtra(LiveActivity.INTENT_EXTRA_ORDER_ID, id))
        // Walks the server's state along "state", "orders", the order id, and
        // "conferencePassword". Maps are looked up by key, and any other object is read through
        // its declared field of that name.
        fun password(): Any? = listOf("state", "orders", id, "conferencePassword").fold(StandIn.server as Any?) { o, k ->
            if (o is Map<*, *>) o[k] else o!!.javaClass.getDeclaredField(k).apply { isAccessible = true }.get(o) }
        // With camera and microphone denied, the live view asks for them; the test answers that
        // request with every permission DENIED, and the screen must toast and finish.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val refused = live()
        val asked = shadowOf(refused).lastRequestedPermission
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        look()
        assertEquals("请打开摄像头和麦克风权限", toast())
        assertTrue(refused.isFinishing)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val conferences = EMClient.getInstance().conferenceManager()
        // A failed conference join finishes the live view, while a failed publish only shows a
        // toast and keeps it open.
        conferences.failNextJoin = true
        assertTrue(live().isFinishing)
        assertEquals("直播开启失败：network unreachable", toast())
        conferences.failNextPublish = true
        assertFalse(live().isFinishing)
        assertEquals("视频发送失败：network unreachable", toast())
        val first = password()
        live()
        // Each opening of the live view must give the room a new password, so the password read
        // after one opening differs from the one after the next. The assert message holds both
        // values.
        assertTrue("$first ${password()}", first != null && first != password())
    }

    @Test
    fun timerStopsTickingWhenItCloses() {
        member()
        val id = startedOrder(phone("139"))
        val c = Robolectric.buildActivity(TimerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TimerActivity::class.java).putExtra("orderId", id)).setup()
        look()
        // The timer is closed before the reading; after more than a second of real time the shown
        // length must not change, which shows ticking stopped when the activity closed.
        c.pause().stop().destroy()
        val shown = text(c.get(), R.id.tvWorkTimeLength)
        Thread.sleep(1100)
        look()
        assertEquals(shown, text(c.get(), R.id.tvWorkTimeLength))
    }

    @Test
    fun customersCodeFinishesTheOrder() {
        member()
        val customer = phone("139")
        val id = startedOrder(customer)
        // Asks the server to send the customer a code, so lastSmsCode has a value to type in
        // later.
        await(OrderRepository.getDefault().getOrderCode(id))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ConfirmOrderActivity.start(host, id)
        val c = next(host)
        assertEquals(name(customer), text(c, R.id.textClient))
        assertEquals("￥1600", text(c, R.id.tvPayMoney))
        // The back key is consumed and returns true, and the screen stays open until a code is
        // entered.
        assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(c.isFinishing)
        // Typing the customer's code completes the order at status 40 and starts MainActivity.
        c.findViewById<EditText>(R.id.pwdInputFiled).setText(StandIn.server.lastSmsCode(customer))
        look()
        assertEquals("订单已完成", toast())
        assertEquals(40, order(id).orderStatus)
        assertEquals(MainActivity::class.java.name, started(c)!!.component!!.className)
    }

    @Test
    fun writeOffCodeThroughTheHomeScreen() {
        member()
        val customer = phone("139")
        val id = startedOrder(customer)
        val main = open(MainActivity::class.java)
        // What adpter/OrderAdapter does for an order under way that needs its write-off code.
        App.needWriteOffOrderId.set(id)
        EventBus.getDefault().post("", "getCode")
        look()
        assertEquals("已向客户发送短信核验码", toast())
        assertTrue(StandIn.server.lastSmsCode(customer) != null)
        val done = started(main)!!
        assertEquals(ConfirmOrderActivity::class.java.name, done.component!!.className)
        assertEquals(id, done.getStringExtra("intent_extra_order_id"))
    }

    @Test
    fun eachStatusOffersItsActions() {
        // Expected buttons per status; 7, 40 and 99 offer none.
        val options = mapOf(1 to listOf(OrderOptionButton.NEW_ORDER), 12 to listOf(OrderOptionButton.SING),
            10 to listOf(OrderOptionButton.ORDER_BEGIN), 20 to listOf(OrderOptionButton.ORDER_BEGIN),
            30 to listOf(OrderOptionButton.ORDER_PAUSE), 31 to listOf(OrderOptionButton.ORDER_PAUSE, OrderOptionButton.ORDER_COMPLETE),
            7 to listOf(), 40 to listOf(), 99 to listOf())
        for ((status, buttons) in options) assertEquals("status $status", buttons, OrderDetailHelper.orderOptions(status))
        // Over statuses 1 to 99, cancel is visible only for 10, 11, 12 and 20, and the TIMER
        // header appears only for 1.
        assertEquals(listOf(10, 11, 12, 20), (1..99).filter { OrderDetailHelper.cancelButtonIsVisible(it) })
        assertEquals(listOf(1), (1..99).filter { OrderDetailHelper.orderHeaderType(it) == OrderHeaderType.TIMER })
        assertEquals(R.mipmap.bg_order_detail_1, OrderDetailHelper.orderBackground(40))
        assertEquals(R.mipmap.icon_order_status_1, OrderDetailHelper.orderStatusIcon(99))
        assertEquals("是否确定取消本次订单?", OrderDetailHelper.cancelMessage(20))
    }

    @Test
    fun instalmentOrderIsSignedBeforeItStarts() {
        member()
        await(OrderRepository.getDefault().takeOrder(0))
        // A payType 2 order, once grabbed, waits for a contract to be signed.
        val id = newOrder(phone("139"), payType = 2).also { await(OrderRepository.getDefault().grabOrder(it)) }
        val a = detail(id)
        assertTrue(screen(a).containsAll(listOf("待签约", "签订合同")))
        // Without an e-sign account the business is asked for its identity first.
        click(a.findViewById(R.id.btnBusSign))
        confirm("请先进行实名认证")
        started(a)!!.let {
            assertEquals(IdentityInfoActivity::class.java.name, it.component!!.className)
            assertEquals(id, it.getStringExtra("key_order_id"))
        }
        // Once the personal account exists, the same button opens the account's signing URL in
        // WebViewActivity.
        val url = await(InstallmentRepository.getDefault()?.createPersonalAccount("张伟", "11010519491231002X", id)).data!!.url
        click(a.findViewById(R.id.btnBusSign))
        started(a)!!.let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals(url, it.getStringExtra("url"))
        }
        // Signed on the e-sign page, the order can start once the detail is refreshed.
        StandIn.server.signContract(id)
        EventBus.getDefault().post("", "refreshOrder")
        look()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.sbStart).visibility)
    }

    @Test
    fun cancelFromTheMenuOrOnTheCustomersRequest() {
        member()
        await(OrderRepository.getDefault().takeOrder(0))
        // A pushed new order taken from its popup opens the detail.
        val first = newOrder(phone("139"))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = NewOrderPopup(host)
        popup.showPopupWindow()
        // The first field of the push entity is the order id; tapping start in the popup grabs the
        // order, which becomes 20, and opens its detail.
        popup.setData(GTOrderMessageEntity(first, "成都市", null, "1.2km", "按小时", "先付", "8小时", "SY60C", "￥1600.00"))
        click(popup.contentView.findViewById(R.id.btnStartOrder))
        val a = next(host) as OrderDetailActivity
        assertEquals(20, order(first).orderStatus)
        // Cancelling from the menu runs menu, popup, confirmation, ends at status 99 and finishes
        // the detail.
        click(a.findViewById(R.id.bar_option))
        click(a.popupWindow!!.contentView)
        confirm("是否取消当前订单？")
        assertEquals(99, order(first).orderStatus)
        assertTrue(a.isFinishing)
        // An order the business made for a customer waits for the customer's payment: no start yet.
        val customer = phone("139")
        await(OrderRepository.getDefault().newCreateOrder(NewOrderRequest().apply {
            payType = 0; lat = "30.657"; lng = "104.066"; userPhone = customer
            goods = mutableListOf(NewOrderGoods().apply { goodsId = "1001"; quantity = 8.0 })
        }))
        // The order made by the business is found among status-1 orders by the customer's name,
        // because creating it does not return an id here.
        val second = await(OrderRepository.getDefault().getOrderList(status = 1)).data!!.records
            .first { it.name == name(customer) }.orderId
        val b = detail(second)
        slide(b.findViewById(R.id.sbStart))
        // While the customer has not paid, the start slide only shows a notice and the status
        // stays 10.
        confirm("客户尚未支付服务款，暂无法开始订单")
        assertEquals(10, order(second).orderStatus)
        // The customer cancels it; the push "用户订单取消" refreshes the detail.
        assertEquals(View.GONE, b.findViewById<View>(R.id.btnConfirmCancel).visibility)
        StandIn.server.customerCancels(second)
        EventBus.getDefault().post("用户订单取消", "orderStatusChanged")
        look()
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.btnConfirmCancel).visibility)
        click(b.findViewById(R.id.btnConfirmCancel))
        confirm("是否确认取消订单？")
        assertEquals("取消成功", toast())
        assertEquals(99, order(second).orderStatus)
    }

    @Test
    fun pausedOrderFinishesOnTheDetailOnlyWithTheCustomersCode() {
        member()
        val customer = phone("139")
        // A started order is toggled once through startOrStopWork before the detail opens.
        val id = startedOrder(customer).also { await(OrderRepository.getDefault().startOrStopWork(it)) }
        val a = detail(id)
        slide(a.findViewById(R.id.sbComplete))
        confirm("是否确认完成当前订单？")
        assertEquals("验证码已发送", toast())
        val code = StandIn.server.lastSmsCode(customer)
        val input = dialog("请输入客户收到的短信核验码").findViewById<EditText>(R.id.authCodeInput)
        // The wrong code is picked so it never equals the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        input.setText(if (code == "000000") "111111" else "000000")
        look()
        assertEquals("验证码错误", toast())
        // A wrong code leaves the order at 31; the real code completes it at 40.
        assertEquals(31, order(id).orderStatus)
        input.setText(code)
        look()
        assertEquals(40, order(id).orderStatus)
        assertTrue(screen(a).contains("已完成"))
    }

    @Test
    fun timesAreFormattedForTheClockAndTheHeaders() {
        // 3725 = 3600 + 120 + 5, so the argument counts seconds and gives 01:02:05. 90000 seconds
        // is 25 hours, shown as "25" because hours do not wrap at 24.
        assertEquals("01:02:05", TimeUtils.formatMsToTime(3725))
        assertEquals("25:00:00", TimeUtils.formatMsToTime(90000))
        // formatHMToTime drops the seconds: 3725 gives 1 hour 2 minutes. formatMsToHM(125) gives
        // minutes and seconds, 2·60 + 5, so "02:05".
        assertEquals("1小时2分", TimeUtils.formatHMToTime(3725))
        assertEquals("02:05", TimeUtils.formatMsToHM(125))
    }
}
