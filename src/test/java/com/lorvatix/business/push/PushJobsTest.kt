/*
 * Drives the app's push handling under Robolectric: messages are injected through PushManager's
 * deliverTransmission and deliverNotification, and each test reads the outcome from the shadowed
 * application, in the form of the activities and services it started, its latest popup window, its
 * dialogs and the EventBus events it posted. agree() has to come before a push is expected to
 * reach the app, because accepting the agreement on the splash screen is what yields a client id.
 * Signing in changes the routing, and the screen on top (main, live or splash) changes how a
 * new-order push is shown.
 */
package com.lorvatix.business.push

import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import com.igexin.sdk.PushManager
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.message.await
import com.lorvatix.business.message.open
import com.lorvatix.business.message.signIn
import com.lorvatix.business.message.started
import com.lorvatix.business.message.tap
import com.lorvatix.business.message.waitFor
import com.lorvatix.business.message.drain
import com.lorvatix.business.message.texts
import com.lorvatix.business.module.SplashActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.order.LiveActivity
import com.lorvatix.business.module.order.OrderDetailActivity
import com.lorvatix.business.service.PlayerService
import com.lorvatix.business.settle
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.time.Duration

/** Issue 14, job 1 and 2: the Getui stand-in, GTPushService and NewOrderPopup. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Agrees to the user agreement on the splash screen, which starts the push SDK. */
    private fun agree() {
        open(SplashActivity::class.java)
        // The confirm button lives inside the agreement dialog, so it is found through the latest
        // shown dialog rather than the activity.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.act_login_confirm))
        // A non-empty client id in AccountManager is the sign that the push SDK has registered
        // after the agreement.
        waitFor { AccountManager.getDefault().gtClientId.isNotEmpty() }
    }

    private fun push(json: String) {
        PushManager.getInstance().deliverTransmission(app, json)
        // settle lets the work the push handler posts run, so the assertions that follow see its
        // started activities, popups and events.
        settle()
    }

    /**
     * The latest popup window stays recorded after it is dismissed, so it counts only while it is
     * still showing.
     */
    private fun popup(): PopupWindow? = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }

    /** A member who can take orders: an approved device, taking orders on; returns a new order near it. */
    private fun readyForOrders(): String {
        signIn()
        await(DeviceRepository.getDefault()!!.addDevice("1001", "", "30.657", "104.066", emptyMap()))
        val device = await(DeviceRepository.getDefault()!!.getDeviceList(1, 0)).data.records[0]
        StandIn.server.auditDevice(device.realGoodsId, true)
        await(OrderRepository.getDefault().takeOrder(0))
        // The order's id is what the new-order push must carry for the popup's grab to act on a
        // real order.
        return StandIn.server.customerPlacesOrder("13900000001", "1001", 0, 8.0, 0, "510100", "成都市武侯区天府大道北段1700号")
    }

    @Test
    fun pushStartsOnAgreementUploadsItsIdAndDeliversMessages() {
        signIn()
        agree()
        assertTrue(AccountManager.getDefault().gtClientId.startsWith("standin-"))
        assertFalse(AccountManager.getDefault().isGtIdUploaded)
        open(MainActivity::class.java)
        // The id is uploaded only once MainActivity opens, not at agreement.
        assertTrue(AccountManager.getDefault().isGtIdUploaded)
        val errors = mutableListOf<Throwable>()
        // Errors that reach RxJava's global handler would otherwise pass silently, so they are
        // collected around the notification and the handler is reset afterwards, since it is
        // shared by every later test.
        RxJavaPlugins.setErrorHandler { errors += it }
        PushManager.getInstance().deliverNotification(app, "新订单提醒", "")
        settle()
        RxJavaPlugins.setErrorHandler(null)
        assertTrue(errors.toString(), errors.isEmpty())

        // For type 0 the payload is a plain string taken as the order id.
        push("""{"type":0,"payload":"o123"}""")
        assertEquals("o123", started(OrderDetailActivity::class.java).getStringExtra("orderId"))

        val orderId = StandIn.server.customerPlacesOrder("13900000002", "1001", 0, 4.0, 0, "510100", "成都市高新区益州大道")
        val detail = open(OrderDetailActivity::class.java, android.content.Intent(app, OrderDetailActivity::class.java).putExtra("orderId", orderId))
        assertFalse(texts(detail).contains("已取消"))
        StandIn.server.customerCancels(orderId)
        PushManager.getInstance().deliverNotification(app, "用户订单取消", "客户取消了订单")
        settle()
        // The open detail screen reloads on the cancellation notification and shows the cancelled
        // status without being reopened.
        assertTrue(texts(detail).contains("已取消"))
    }

    @Test
    fun newOrderPopupShowsTheOrderAndGrabsIt() {
        val orderId = readyForOrders()
        agree()
        open(MainActivity::class.java)
        val order = """{"type":14,"payload":{"orderId":"$orderId","fullAddress":"成都市武侯区天府大道北段1700号","remark":"需要带破碎锤",
            "distance":"3.2km","orderType":"按小时","payType":"预付","quantityDesc":"8小时","goods":"三一 SY60C","amount":"1600"}}"""
        push(order)
        val card = popup()!!.contentView
        assertTrue(texts(card).containsAll(listOf("成都市武侯区天府大道北段1700号", "需要带破碎锤", "3.2km", "按小时", "预付", "8小时", "三一 SY60C", "1600")))
        // Closing dismisses the popup only after the clock moves on, which is why the looper is
        // idled before the check.
        card.findViewById<View>(R.id.iv_close_order_dialog).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(popup())
        push(order)

        // The same card view from the first push is clicked, so the test relies on the second push
        // reusing the popup's content view.
        card.findViewById<View>(R.id.btnStartOrder).performClick()
        settle()
        val intent = started(OrderDetailActivity::class.java)
        assertEquals(orderId, intent.getStringExtra("orderId"))
        assertTrue(texts(open(OrderDetailActivity::class.java, intent)).contains("待开始"))
        // Started services are consumed one by one until the queue returns null, so PlayerService
        // is found wherever it sits in the queue.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.any { it.component!!.className == PlayerService::class.java.name })
    }

    /** Records the events GTPushService posts under the subscribers' tags. */
    class Events {
        /**
         * Entries are appended in the order the events arrive on the main thread, and that order
         * is asserted.
         */
        val got = mutableListOf<String>()

        @Subscriber(tag = "orderStatusChanged", mode = ThreadMode.MAIN)
        fun orderStatus(e: String) { got += "orderStatusChanged" }

        @Subscriber(tag = "newOrder", mode = ThreadMode.MAIN)
        fun newOrder(e: String) { got += "newOrder" }

        @Subscriber(tag = "tagDeviceAudit", mode = ThreadMode.MAIN)
        fun deviceAudit(e: String) { got += "tagDeviceAudit" }

        @Subscriber(tag = "orderTimeOut", mode = ThreadMode.MAIN)
        fun timeOut(e: String) { got += "orderTimeOut" }
    }

    @Test
    fun dispatchByType() {
        // Before sign-in, a type 3 push must start no activity.
        agree()
        push("""{"type":3,"payload":""}""")
        assertNull(shadowOf(app).nextStartedActivity)

        signIn()
        drain()
        // Types 2, 21 and 7 all carry the order id as a plain string payload and all open the
        // detail screen.
        for (type in listOf(2, 21, 7)) {
            push("""{"type":$type,"payload":"o$type"}""")
            assertEquals("o$type", started(OrderDetailActivity::class.java).getStringExtra("orderId"))
        }
        push("""{"type":1,"payload":{"orderId":"o1"}}""")
        assertEquals("o1", started(OrderDetailActivity::class.java).getStringExtra("orderId"))
        // Empties the queue of started services so that the next assertion sees only the service
        // the voice push starts.
        while (shadowOf(app).nextStartedService != null) Unit
        // With a voiceUrl, a type 1 push plays the voice through PlayerService instead of opening
        // the order.
        push("""{"type":1,"payload":{"orderId":"o1"},"voiceUrl":"http://127.0.0.1/v.mp3"}""")
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("http://127.0.0.1/v.mp3", shadowOf(app).nextStartedService.getStringExtra("voiceUrl"))
        push("""{"type":3,"payload":""}""")
        started(MainActivity::class.java)

        val events = Events()
        EventBus.getDefault().register(events)
        // The expected list pairs each title with its tag: the type 10 push gives orderTimeOut,
        // the two payment and cancel titles both give orderStatusChanged, and "其他" posts nothing,
        // which makes five entries from six inputs.
        push("""{"type":10,"payload":""}""")
        for (title in listOf("订单支付成功", "用户订单取消", "新订单提醒", "设备审核", "其他")) {
            PushManager.getInstance().deliverNotification(app, title, "")
        }
        settle()
        EventBus.getDefault().unregister(events)
        assertEquals(listOf("orderTimeOut", "orderStatusChanged", "orderStatusChanged", "newOrder", "tagDeviceAudit"), events.got)

        val live = open(LiveActivity::class.java, android.content.Intent(app, LiveActivity::class.java)
            .putExtra("intent_extra_order_id", "o1").putExtra("intent_extra_total_second", "60"))
        // With the live screen open, the same type 10 push shows an auto-ended dialog instead of
        // only posting an event.
        push("""{"type":10,"payload":""}""")
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("系统已自动结束") })
        live.finish()

        open(SplashActivity::class.java)
        push("""{"type":14,"payload":{"orderId":"o5","fullAddress":"地址","distance":"1km","orderType":"","payType":"","quantityDesc":"","goods":"","amount":"1"}}""")
        // While the splash screen is on top the popup is held back, and it appears only after the
        // clock moves about two seconds.
        assertNull(popup())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        settle()
        assertTrue(texts(popup()!!.contentView).contains("地址"))
    }
}
