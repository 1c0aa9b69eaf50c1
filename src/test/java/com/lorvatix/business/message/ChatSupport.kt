package com.lorvatix.business.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.Constant
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.settle
import io.reactivex.Observable
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Seeded from the clock so that separate runs start from different numbers; it wraps every
 * 100,000,000.
 */
private var phoneSeq = System.currentTimeMillis() % 100_000_000

/** A phone number no test has used yet. */
fun freshPhone(): String = "137" + (phoneSeq++ % 100_000_000).toString().padStart(8, '0')

/** Signs a new member in as a user does: LoginActivity's code login. Returns the phone. */
fun signIn(phone: String = freshPhone()): String {
    // The value is not used; the read only initialises StandIn before the login screen sends its
    // first request.
    StandIn.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.et_phone).setText(phone)
    login.findViewById<View>(R.id.tv_code).performClick()
    // The code comes back from the network, so it is polled for rather than read at once.
    waitFor { StandIn.server.lastSmsCode(phone) != null }
    login.findViewById<EditText>(R.id.et_password).setText(StandIn.server.lastSmsCode(phone))
    tap(login.findViewById(R.id.btn_login))
    // Both the chat login and the app login must finish before the caller goes on.
    waitFor { EMClient.getInstance().isLoggedInBefore && AccountManager.getDefault().isLogin() }
    return phone
}

/** Runs the main looper until the condition holds (answers from the network can be slow). */
fun waitFor(condition: () -> Boolean) {
    // Gives up after ten seconds without failing; the caller's own assertions report anything
    // still missing.
    val end = System.currentTimeMillis() + 10_000
    settle()
    while (!condition() && System.currentTimeMillis() < end) settle(50)
}

/** Forgets the activities started so far. */
fun drain() {
    // Each read removes one intent from the queue, so the loop ends with the queue empty.
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
}

/**
 * A user's tap: the app drops taps within a second of the last one, and Robolectric's clock starts
 * near zero, so the clock is moved on first.
 */
fun tap(v: View) {
    ShadowSystemClock.advanceBy(Duration.ofMillis(1100))
    v.performClick()
    settle()
}

/** The permissions the chat and web screens ask for, as a user grants them. */
fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE
)

/** The next activity started of the class, skipping the others started meanwhile. */
fun started(cls: Class<out Activity>): Intent {
    val app = RuntimeEnvironment.getApplication()
    while (true) {
        // Intents skipped on the way are gone from the queue, so a later call cannot find them.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
        if (intent.component?.className == cls.name) return intent
    }
}

fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
    Robolectric.buildActivity(cls, intent).setup().get().also { settle() }

/** The other side of the chat sends a text to the signed-in user. */
fun receive(from: String, text: String, nickName: String = "客户") {
    send(EMMessage.createTxtSendMessage(text, EMClient.getInstance().currentUser), from, nickName)
}

fun send(message: EMMessage, from: String, nickName: String = "客户") {
    // Setting the sender to the other side makes the send arrive as an incoming message for the
    // member.
    message.from = from
    message.setAttribute(Constant.USER_NAME, nickName)
    EMClient.getInstance().chatManager().sendMessage(message)
    settle()
}

/** The value of an app call, once its answer has arrived. */
fun <T> await(o: Observable<T>?): T {
    var value: T? = null
    var error: Throwable? = null
    // Only a single settle() is run, so an answer that arrives later makes value!! fail.
    o!!.subscribe({ value = it }, { error = it })
    settle()
    error?.let { throw it }
    return value!!
}

/** Every text shown under the view. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The first view of the class under v. */
fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

fun texts(a: Activity): List<String> = texts(a.window.decorView)
