package com.lorvatix.business

import android.net.Uri
import android.os.Looper
import com.lorvatix.business.data.retrofit.RetrofitHelper
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import standin.rest.RestStandIn

/** The REST stand-in at the port the app's api_base_url names, started once for the test run. */
object StandIn {
    /**
     * Lazy, so the server starts at most once per test run, on the port the app already calls.
     */
    val server: RestStandIn by lazy {
        RestStandIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port)
    }
}

/** The calls the app's OkHttp client is running now (0 before its first call). */
private fun runningCalls(): Int {
    // Reads RetrofitHelper's private static retrofit field by name; renaming that field breaks
    // this at run time.
    val field = RetrofitHelper::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
    val retrofit = field.get(null) as Retrofit? ?: return 0
    return (retrofit.callFactory() as OkHttpClient).dispatcher().runningCallsCount()
}

/**
 * Lets the app's background calls finish: runs the main looper until no call is running and
 * nothing new has been posted for a while (network answers arrive from other threads).
 */
fun settle(quietMs: Long = 100, maxMs: Long = 10_000) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + maxMs
    var quietSince = System.currentTimeMillis()
    while (System.currentTimeMillis() < end) {
        // Busy means posted main-thread work or a running OkHttp call, and either one resets the
        // quiet clock.
        if (!looper.isIdle || runningCalls() > 0) {
            looper.idle()
            quietSince = System.currentTimeMillis()
        } else if (System.currentTimeMillis() - quietSince > quietMs) {
            // With the defaults, this needs over 100 ms of quiet, polled every 20 ms. After 10 s
            // it returns without failing, busy or not.
            return
        }
        Thread.sleep(20)
    }
}
