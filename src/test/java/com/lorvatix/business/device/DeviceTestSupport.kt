package com.lorvatix.business.device

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvatix.business.StandIn
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.settle
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.random.Random

/** What the other parties and earlier steps made, set up over HTTP against the stand-in. */
object Setup {
    private val http = OkHttpClient()
    /**
     * Serials start at a random number from 10,000,000 to 89,990,000, and each newUser takes the
     * next one, so phone numbers differ within a run.
     */
    private var serial = Random.nextInt(1000, 9000) * 10000

    /** The envelope's data of a POST (GET when body is null) to the stand-in; fails on a non-zero code. */
    fun call(path: String, body: JsonObject? = JsonObject(), token: String? = null): JsonElement? {
        // A null token is sent as an empty header.
        val builder = Request.Builder().url("http://127.0.0.1:${StandIn.server.port}$path").header("token", token ?: "")
        // Without a body the builder stays a GET.
        if (body != null) builder.post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
        val text = http.newCall(builder.build()).execute().body()!!.string()
        val envelope = JsonParser.parseString(text).asJsonObject
        // The raw reply goes into the failure message.
        check(envelope["code"].asInt == 0) { "$path: $text" }
        return envelope["data"]
    }

    fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        // Gson turns maps and lists into nested JSON, and a null value becomes JSON null.
        pairs.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) }
    }

    /** A new member signed in with a fresh phone; the app holds its token. Returns the token. */
    fun newUser(): String {
        // "137" plus the 8-digit serial makes 11 digits, for example 137 followed by 10000001.
        val phone = "137" + (++serial).toString().padStart(8, '0')
        val login = call("/app/v1/login/quick", obj("token" to "onekey-$phone"))!!.asJsonObject
        val token = login["token"].asString
        AccountManager.getDefault().setToken(token)
        AccountManager.getDefault().setUserId(login["userId"].asString)
        return token
    }

    /** Real name checked and the wallet opened and bound, as the order steps need. */
    fun walletReady(token: String) {
        // The base is 17 characters, one per weight; its last 7 are the current serial mod
        // 10,000,000, zero-padded.
        val base = "1101011990" + (serial % 10000000).toString().padStart(7, '0')
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = base.indices.sumOf { (base[it] - '0') * weights[it] }
        // The last character is picked by the weighted digit sum mod 11, so the number carries a
        // matching check character.
        call("/member/idCardCheck", obj("idCard" to base + "10X98765432"[sum % 11], "name" to "测试"), token)
        call("/wallet/add", obj(), token)
        call("/wallet/send/code", obj(), token)
        val user = call("/member/getPersonalInformation", obj(), token)!!.asJsonObject
        // The code the SMS step sent is read back from StandIn.server.
        val code = StandIn.server.lastSmsCode(user["phone"].asString)
        call("/wallet/phoneRealName/bindValidate", obj("userId" to user["userId"].asString, "verificationCode" to code), token)
    }

    /** Adds a device of the model with pictures per template id; returns its id, approved unless said otherwise. */
    fun device(token: String, goodsId: String, approve: Boolean = true, pictures: Map<String, List<String>> = emptyMap()): String {
        val templates = pictures.map { (id, urls) -> mapOf("templateDetailId" to id, "imgUrls" to urls) }
        call("/app/v1/goods/business/add", obj("goodsId" to goodsId, "lat" to "30.657", "lng" to "104.066",
            "deviceTemplates" to templates), token)
        // The list is newest first, so the device just added is at index 0.
        val id = devices(token)[0].asJsonObject["realGoodsId"].asString
        if (approve) StandIn.server.auditDevice(id, true)
        return id
    }

    /** The member's devices, newest first. */
    fun devices(token: String) =
        call("/goods/real/list", obj("pageNum" to 1, "pageSize" to 100, "type" to 0), token)!!.asJsonObject["records"].asJsonArray
}

/** Lets network answers arrive, then runs the frames and short delays they caused. */
fun pump() {
    settle()
    // One second of main-looper time runs the frames and delays posted up to that length.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    // Settling again lets answers arrive for requests made during that second.
    settle()
}

/** The view of the adapter row at the position, scrolled into the list when it is not there. */
fun RecyclerView.row(position: Int): View {
    // Pending layout runs first, so a row already bound is found without scrolling.
    pump()
    if (findViewHolderForAdapterPosition(position) == null) {
        scrollToPosition(position)
        pump()
    }
    // This throws when the position is not in the adapter.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The text of the view with the id (0: the row itself) in the row at the position. */
fun RecyclerView.text(position: Int, id: Int = 0): String =
    row(position).let { if (id == 0) it else it.findViewById<View>(id) }.let { (it as TextView).text.toString() }

/** The text of the TextView with the id in this view or activity. */
fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()
fun Dialog.textOf(id: Int) = findViewById<TextView>(id).text.toString()

/** A tap at (x, y) of the view, as a finger makes it. */
fun tap(view: View, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // The up comes 50 ms after the down, a quick tap rather than a long press.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    pump()
}

/** A click after the throttle windows of earlier clicks have passed. */
fun click(view: View) {
    // 1100 ms pass before each click, so a throttle window up to that length never drops it.
    ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
    view.performClick()
    pump()
}

/** Starts the activity as Android would for the intent. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> open(intent: Intent): T {
    // The intent must name its component; this builds the class it names.
    val cls = Class.forName(intent.component!!.className) as Class<T>
    // setup() runs create, start and resume, and makes the window visible.
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    pump()
    return activity
}

/** The activity the given one started last, opened. */
fun <T : Activity> openNext(from: Activity): T = open(shadowOf(from).nextStartedActivity)

/** Hands the result of a finished activity back to the one that started it for a result. */
fun returnResult(from: Activity, to: Activity) {
    // from.intent must be the intent `to` started it with, since the request code is looked up by
    // it. This holds when from came from openNext(to).
    shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    pump()
}
