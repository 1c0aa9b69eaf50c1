package com.lorvatix.business.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.VersionRepository
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.RegisterActivity
import com.selvivex.library.widget.SuperInputField
import com.lorvatix.business.settle
import io.reactivex.Observable
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong

// Shared steps of this package's tests: a user opening screens, typing, tapping and waiting.

private val phones = AtomicLong(13_000_000_000L + System.currentTimeMillis() % 900_000_000L)

/**
 * Lazy, so the warm-up call is made only once even though every test calls serverUp().
 */
private val warm by lazy { VersionRepository.getDefault().update().answer() }

/**
 * The REST stand-in, warmed by one of the app's calls: the first call of a run loads many classes
 * and would outlast settle()'s wait.
 */
fun serverUp() {
    StandIn.server
    warm
}

/** A phone number no test has used yet in this run (the stand-in keeps members across tests). */
fun newPhone(): String = phones.incrementAndGet().toString()

fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

/** Opens the next activity [from] started, which must be of class [cls]. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val next = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, next?.component?.className)
    return open(cls, next)
}

/** The class of the next activity [from] started, or null. */
fun startedFrom(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

/** Time passes (delayed steps and countdowns run), then the network answers arrive. */
fun later(ms: Long) {
    // The first settle delivers pending answers before time moves. The second delivers answers to
    // calls the delayed steps made.
    settle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    settle()
}

/**
 * Weak keys, so views of finished screens are not held here.
 */
private val tapped = WeakHashMap<View, Long>()

/** A tap as a person makes it: not within the app's click throttles (1 s on the clock, 0.5 s real). */
fun tap(view: View) {
    // 1.1 s on the looper clock clears the 1 s throttle.
    later(1100)
    assertTrue("a tap on a disabled view", view.isEnabled)
    // The 0.5 s throttle uses the real clock, so this sleeps until 550 ms after the last tap on
    // this view.
    tapped[view]?.let { Thread.sleep(maxOf(0, it + 550 - System.currentTimeMillis())) }
    view.performClick()
    tapped[view] = System.currentTimeMillis()
    settle()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) = tap(findViewById<View>(id))

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun sms(phone: String): String = StandIn.server.lastSmsCode(phone)!!

/** The result of one of the app's calls (its answers come on the main thread). */
fun <T> Observable<T>.answer(): T {
    var result: T? = null
    var error: Throwable? = null
    subscribe({ result = it }, { error = it })
    val end = System.currentTimeMillis() + 10_000
    // This waits up to 10 s. On timeout result!! throws, so a missing answer fails the test
    // instead of returning.
    while (result == null && error == null && System.currentTimeMillis() < end) settle()
    error?.let { throw it }
    return result!!
}

/** Logs in a new member with phone and SMS code on the login screen; returns the login screen. */
fun signIn(phone: String = newPhone()): LoginActivity {
    val login = open(LoginActivity::class.java)
    login.type(R.id.et_phone, phone)
    login.tap(R.id.tv_code)
    login.type(R.id.et_password, sms(phone))
    login.tap(R.id.btn_login)
    return login
}

fun Activity.field(id: Int): SuperInputField = findViewById(id)

/** Registers a new member with a password on the register screen; returns the phone. */
fun registeredMember(password: String): String {
    val phone = newPhone()
    val screen = open(RegisterActivity::class.java)
    screen.field(R.id.etPhoneNum).text = phone
    tap(screen.field(R.id.etVerifyCode).codeTv)
    screen.field(R.id.etVerifyCode).text = sms(phone)
    screen.field(R.id.etPassword).text = password
    screen.field(R.id.etPasswordAgain).text = password
    screen.tap(R.id.btnRegister)
    // Registration goes on after a delay, so the clock is moved past it before the member is used.
    later(900)
    return phone
}

/** Logs in with phone and password on the login screen, which then routes on. */
fun passwordSignIn(phone: String, password: String): LoginActivity {
    val login = open(LoginActivity::class.java)
    login.tap(R.id.tv_password_login)
    login.type(R.id.et_phone, phone)
    login.type(R.id.et_password, password)
    login.tap(R.id.btn_login)
    // An empty error line plus a started screen means the password was accepted.
    assertEquals("", login.findViewById<TextView>(R.id.tv_phone_error).text.toString())
    assertNotNull(startedFrom(login))
    return login
}

/** A valid ID number (its check character computed) unique to the phone. */
fun idCard(phone: String): String {
    // The 17-character body ends in the phone's last 7 digits, so the number is unique per phone
    // in a run.
    val body = "1101011990" + phone.takeLast(7)
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    // The check character is looked up by the weighted sum mod 11. For example, a remainder of 2
    // gives 'X'.
    return body + "10X98765432"[body.indices.sumOf { (body[it] - '0') * weights[it] } % 11]
}

/** The user allows the permissions the screen asked for last. */
fun allow(activity: Activity) {
    val asked = shadowOf(activity).lastRequestedPermission
    shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
    // The zero-filled array is all PERMISSION_GRANTED, which is 0.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
    settle()
}

/** The right-hand text of a SuperTextView row. */
fun rightText(row: View): String = ((row as ViewGroup).getChildAt(1) as TextView).text.toString()
