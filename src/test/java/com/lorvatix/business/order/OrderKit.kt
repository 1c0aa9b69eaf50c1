package com.lorvatix.business.order

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.settle
import io.reactivex.Observable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Setup, the other parties and user gestures shared by the order tests. */
object OrderKit {
    /**
     * Added to the clock-derived digits, so two calls in the same millisecond still differ; %
     * 100_000_000 keeps eight digits, e.g. prefix "139" gives an 11-character number.
     */
    private var phones = 0L

    /** A phone number no other test of this run has used. */
    fun phone(prefix: String) = prefix + String.format("%08d", (System.currentTimeMillis() * 10 + phones++) % 100_000_000)

    /** The result of an app repository's call (answers arrive on the main looper). */
    fun <T> await(o: Observable<T>?): T {
        // A null result means no answer yet; the loop ends at the first value or error.
        var result: T? = null
        var error: Throwable? = null
        // A null Observable fails here with a NullPointerException.
        o!!.subscribe({ result = it }, { error = it })
        // After ten seconds without an answer, result!! throws.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && error == null && System.currentTimeMillis() < end) {
            // Answers are posted to the main looper, so it is idled on each pass; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // An error becomes an AssertionError carrying its cause, so the test fails there.
        error?.let { throw AssertionError(it) }
        return result!!
    }

    /** Signs a new business member in (the app's SMS login); with [device], one approved device. */
    fun member(device: Boolean = true): String {
        val phone = phone("135")
        val server = StandIn.server
        // Granted before login, so screens opened later never stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val users = UserRepository.getDefault()
        await(users.sendSMS(phone, 0))
        // The login code is read back from StandIn.server for this phone; the location matches the
        // device and order coordinates.
        val login = await(users.loginSMS(phone, server.lastSmsCode(phone), "", "", "", AMapLocation(30.657, 104.066, 0, "")))
        // Later repository calls act as this member.
        AccountManager.getDefault().saveAccountInfo(login.data, phone)
        if (device) device(true)
        return phone
    }

    /** The member adds a device (goods 1001); the platform's staff approve it when [approve]. */
    fun device(approve: Boolean) {
        val devices = DeviceRepository.getDefault()!!
        await(devices.addDevice("1001", "", "30.657", "104.066", emptyMap()))
        // A new member has only this device, so records[0] is the one just added.
        if (approve) StandIn.server.auditDevice(await(devices.getDeviceList(1, 0)).data.records[0].realGoodsId, true)
    }

    /** A customer's new order for goods 1001, 8 hours, paid ahead (payType 0) or later (1); returns its id. */
    fun newOrder(customer: String, payType: Int = 0): String =
        StandIn.server.customerPlacesOrder(customer, "1001", 0, 8.0, payType, "510100", "成都市武侯区天府大道北段1700号")

    /** The member takes a new order and starts it (its clock running): what the detail screen does. */
    fun startedOrder(customer: String): String {
        val orders = OrderRepository.getDefault()
        await(orders.takeOrder(0))
        val id = newOrder(customer)
        await(orders.grabOrder(id))
        // An empty code starts the order; finish passes the customer's code instead.
        await(orders.startOrFinishOrder(id, ""))
        // This leaves the order at 30, where one btnStartWork takes it to 31.
        await(orders.startOrStopWork(id))
        return id
    }

    /** The member finishes a started order with the code the customer was texted. */
    fun finish(id: String, customer: String) {
        await(OrderRepository.getDefault().getOrderCode(id))
        await(OrderRepository.getDefault().startOrFinishOrder(id, StandIn.server.lastSmsCode(customer)))
    }

    /** The order as the server holds it now. */
    fun order(id: String) = await(OrderRepository.getDefault().getOrderDetail(id, false)).data!!

    /** The customer's name as the stand-in makes it. */
    fun name(customer: String) = "客户" + customer.takeLast(4)

    /**
     * Opens a screen as a phone does: its views are laid out once before onStart, as a first frame
     * comes before any network answer (here the answers can be quicker than that).
     */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = opened(cls, intent).get()

    /** [open], keeping the screen's controller (to take it through its lifecycle). */
    fun <T : Activity> opened(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        // Only create runs before the views are measured and laid out at the screen size the
        // test's @Config qualifiers give.
        val c = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).create()
        val metrics = c.get().resources.displayMetrics
        c.get().window.decorView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        // The rest of the lifecycle follows, then look() lets the first answers land.
        c.start().postCreate(null).resume().visible()
        look()
        return c
    }

    /** The intent of the activity the app started last, from [from] or the application. */
    fun started(from: Activity): Intent? =
        shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The activity the app started last, opened. */
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        // started looks at the activity first, then the application.
        val intent = started(from) ?: throw AssertionError("no activity started")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Lets answers arrive and the screen lay out (a few frames). */
    fun look() {
        // settle() first, then 100 ms of looper time.
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** A tap; the clock first moves on past the app's click throttling (a second). */
    fun click(v: View) {
        // 1.1 s of looper time moves past the app's one-second click throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
        look()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Every text shown in the view and its children. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list row (a child of [list]) that shows [text]. */
    fun row(list: ViewGroup, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { r -> texts(r).any { it.contains(text) } } ?: throw AssertionError("no row shows $text")

    /** The showing dialog (a CommonDialog or an AlertDialog) with a text that contains [text]. */
    fun dialog(text: String): Dialog = ShadowDialog.getShownDialogs().lastOrNull { d ->
        d.isShowing && texts(d.window!!.decorView).any { it.contains(text) }
    } ?: throw AssertionError("no dialog shows $text")

    /** Taps the right button of the CommonDialog showing [text], checking its label. */
    fun confirm(text: String, label: String = "确认") {
        // The right button's id comes from the library's dialog layout.
        val right = dialog(text).findViewById<TextView>(com.selvivex.library.R.id.btnRight)
        if (right.text.toString() != label) throw AssertionError("right button reads ${right.text}, not $label")
        click(right)
    }

    /** A finger moved across [v]: a slide to its end (dx) or a swipe up (dy < 0). */
    fun drag(v: View, dx: Float = 0f, dy: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        // A slide starts 2 px in from the left edge; a swipe up starts 2 px above the bottom.
        val x = if (dx > 0) 2f else v.width / 2f
        val y = if (dy < 0) v.height - 2f else v.height / 2f
        // DOWN at the start, then a single MOVE and an UP at the end, so the view sees one jump.
        for ((action, f) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            // All three events share one downTime and eventTime and carry no meta state.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx * f, y + dy * f, 0))
        }
        look()
    }

    /** Drags a SlideView's thumb to its end. */
    fun slide(v: View) = drag(v, dx = v.width.toFloat())
}
