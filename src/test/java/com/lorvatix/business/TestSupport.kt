package com.lorvatix.business

import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.rest.RestStandIn

/** The REST stand-in at the port the app's api_base_url names, started once for the test run. */
object StandIn {
    val server: RestStandIn by lazy {
        RestStandIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port)
    }
}

/**
 * Lets the app's background calls finish: runs the main looper until nothing new has been posted
 * for a while (network answers arrive from other threads).
 */
fun settle(quietMs: Long = 400, maxMs: Long = 10_000) {
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + maxMs
    var quietSince = System.currentTimeMillis()
    while (System.currentTimeMillis() < end) {
        if (!looper.isIdle) {
            looper.idle()
            quietSince = System.currentTimeMillis()
        } else if (System.currentTimeMillis() - quietSince > quietMs) {
            return
        }
        Thread.sleep(20)
    }
}
