package com.lorvatix.business.wallet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/** A member of the stand-in, signed in for the app as LoginManager leaves it. */
class Member(val phone: String, val token: String, val userId: String)

/**
 * What earlier screens and the other parties leave on the stand-in, made through its HTTP
 * endpoints; and small helpers to drive the app's screens.
 */
object Fx {
    private val http = OkHttpClient()
    /**
     * Starts at a random multiple of 100 below 5,000,000, so phones and ID numbers from separate
     * runs rarely clash.
     */
    private val seq = AtomicInteger(Random.nextInt(50_000) * 100)
    const val CARD = "6222021234567890"

    /**
     * Gives 11 digits, e.g. seq 1234567 gives 14701234567.
     */
    fun phone() = "147%08d".format(seq.incrementAndGet())

    /** A valid, unused 18-character ID number (ISO 7064 MOD 11-2 check character). */
    fun idCard(): String {
        val n = seq.incrementAndGet()
        // 17 characters: region 510107, a birth date 19YY0615 with YY from 50 to 99, then three
        // sequence digits; e.g. n = 1234567 gives 51010719840615567.
        val body = "510107" + "19%02d0615".format(50 + n / 1000 % 50) + "%03d".format(n % 1000)
        val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        // The weighted digit sum mod 11 picks the check character; for the example above, 315 mod
        // 11 = 7, which gives '5'.
        return body + "10X98765432"[body.indices.sumOf { (body[it] - '0') * w[it] } % 11]
    }

    /** Calls the stand-in; fails unless it answers code 0. Returns the envelope's data. */
    fun call(path: String, token: String?, vararg body: Pair<String, Any?>): JsonElement {
        // A "GET " prefix selects GET; any other call is a POST whose JSON body is the pairs
        // given, {} when there are none.
        val get = path.startsWith("GET ")
        val req = Request.Builder().url("http://127.0.0.1:${StandIn.server.port}${path.removePrefix("GET ")}")
        if (!get) req.post(RequestBody.create(MediaType.parse("application/json"), Gson().toJson(body.toMap())))
        token?.let { req.header("token", it) }
        // The token header is sent only when a token is given.
        val env = JsonParser.parseString(http.newCall(req.build()).execute().body()!!.string()).asJsonObject
        check(env["code"].asInt == 0) { "$path: ${env["message"]}" }
        return env["data"]
    }

    fun sms(phone: String) = StandIn.server.lastSmsCode(phone)

    /** A new member signed in by SMS code, real-named unless [realName] is null. */
    fun member(realName: String? = "王测试"): Member {
        val phone = phone()
        call("/common/sendShortMessage", null, "phone" to phone, "shortMessageType" to 0)
        val d = call("/member/validateCodeLogin", null, "phone" to phone, "validateCode" to sms(phone)).asJsonObject
        val m = Member(phone, d["token"].asString, d["userId"].asString)
        // AccountManager gets this member's token, so the app's screens act as this member.
        AccountManager.getDefault().apply { token = m.token; userId = m.userId; mobile = phone }
        if (realName != null) call("/member/idCardCheck", m.token, "idCard" to idCard(), "name" to realName)
        return m
    }

    fun openWallet(m: Member) {
        call("/wallet/add", m.token)
        call("/wallet/send/code", m.token)
        call("/wallet/phoneRealName/bindValidate", m.token, "userId" to m.userId, "verificationCode" to sms(m.phone))
    }

    /** A card bound to the wallet; returns its id. */
    fun bindCard(m: Member, cardNo: String = CARD): String {
        // The first step's data is a JSON string holding tranceNum, so it is parsed a second time.
        val first = JsonParser.parseString(call("/wallet/bankCard/add", m.token, "bankNo" to cardNo,
            "phone" to m.phone, "idCard" to idCard(), "userName" to "王测试").asString).asJsonObject
        call("/wallet/bankCard/add/confirm", m.token, "tranceNum" to first["tranceNum"].asString,
            "bankNo" to cardNo, "verificationCode" to sms(m.phone))
        // The newest card is taken to be the last one in the list.
        return cards(m).last()["bankCardId"].asString
    }

    fun cards(m: Member): List<JsonObject> =
        call("/wallet/bankCard/list/get", m.token).asJsonObject["bankCardVOList"].asJsonArray.map { it.asJsonObject }

    fun balance(m: Member): String = call("GET /app/v1/wallet/record", m.token).asJsonObject["amount"].asString

    /** A customer's order for one shift (1500 yuan, paid ahead) taken and finished by the member. */
    fun earn(m: Member) {
        call("/app/v1/goods/business/add", m.token, "goodsId" to "1001", "lat" to "30.65", "lng" to "104.06")
        val device = call("/goods/real/list", m.token).asJsonObject["records"].asJsonArray[0].asJsonObject
        StandIn.server.auditDevice(device["realGoodsId"].asString, true)
        call("/order/take", m.token, "takeOrderStatus" to 0)
        val customer = phone()
        val order = StandIn.server.customerPlacesOrder(customer, "1001", 1, 1.0, 0, "510100", "成都市武侯区1号")
        call("/order/rush", m.token, "orderId" to order)
        // The order is run twice: first with an empty code, then with the code sent to the
        // customer's phone.
        call("/order/run", m.token, "orderId" to order, "validateCode" to "")
        call("/order/validate-code/send", m.token, "orderId" to order)
        call("/order/run", m.token, "orderId" to order, "validateCode" to sms(customer))
        call("/order/take", m.token, "takeOrderStatus" to 1)
    }

    // ---- driving screens

    /** Runs the main looper, lets network answers arrive and delayed posts (auto refresh, 860 ms closes) run. */
    fun pump(ms: Long = 1000) {
        settle()
        // Advances the looper clock, so delayed posts due within [ms] run; the settle on each side
        // lets network answers arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { pump() }

    /** The activity [from] started last, opened as Android would. */
    fun next(from: Activity): ActivityController<out Activity> {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun nextClass(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    private var lastTap = 0L

    /** Clicks as a user would: after the 500 ms (real time) click throttle of the app's RxClick. */
    fun View.tap() {
        // The throttle counts wall-clock time, not looper time, so this sleeps until 600 ms have
        // passed since the last tap.
        Thread.sleep(maxOf(0L, lastTap + 600 - System.currentTimeMillis()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Fails when the view has no click handler.
        check(performClick()) { "nothing handled the click on $this" }
        lastTap = System.currentTimeMillis()
        pump()
    }

    fun <V : View> Activity.v(id: Int): V = findViewById(id)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Every text shown in the view tree. */
    fun View.texts(): List<String> = when {
        // Hidden views add nothing, and neither do their children.
        visibility != View.VISIBLE -> emptyList()
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        this is TextView -> listOf(text.toString())
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The showing dialog that holds the view [id]. */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs()
        .last { it.isShowing && it.findViewById<View>(id) != null }

    /** Runs [block] while the device's local time of day is [hour]:[minute] (time zone moved accordingly). */
    fun <T> at(hour: Int, minute: Int, block: () -> T): T {
        val saved = TimeZone.getDefault()
        // Zones move by whole minutes: keep clear of the next minute while the block runs.
        while (LocalTime.now(ZoneOffset.UTC).second >= 50) Thread.sleep(500)
        var offset = (hour * 60 + minute) - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60
        // Keeps the offset within ±12 h: e.g. 01:00 wanted at 23:00 UTC gives 60 − 1380 = −1320,
        // then +1440 = 120 min, which is UTC+2.
        if (offset > 12 * 60) offset -= 24 * 60 else if (offset < -12 * 60) offset += 24 * 60
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)))
        try {
            return block()
        } finally {
            // The zone is restored even if the block throws.
            TimeZone.setDefault(saved)
        }
    }
}
