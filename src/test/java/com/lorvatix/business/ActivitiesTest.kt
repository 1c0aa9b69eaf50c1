/*
 * Opens each activity the app's manifest declares under Robolectric, and fails with a list of
 * those that threw. The extras map gives the intent extras an activity needs, keyed by the end of
 * its class name. After each setup, settle runs posted work and waits for network calls, so they
 * finish before the next activity starts. A failure is recorded and printed, and the loop goes on.
 */
package com.lorvatix.business

import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every activity of the manifest opens (created, started, resumed) with the extras its callers pass. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    private val extras = mapOf(
        "module.order.OrderDetailActivity" to mapOf("orderId" to "o1"),
        "module.order.ConfirmOrderActivity" to mapOf("orderId" to "o1"),
        "module.order.TimerActivity" to mapOf("orderId" to "o1"),
        "module.order.LiveActivity" to mapOf("intent_extra_order_id" to "o1", "intent_extra_total_second" to "60"),
        "module.order.OrderConfirmActivity" to mapOf("goodsId" to "g1", "realGoodsId" to "r1"),
        "module.message.ChatActivity" to mapOf("userId" to "b2", "nickName" to "客户"),
        "module.device.MyDeviceActivity" to mapOf("param_device_id" to "r1"),
        "module.device.ShowPictureActivity" to mapOf("uri" to "http://127.0.0.1:18080/files/none"),
        "module.WebViewActivity" to mapOf("url" to "http://127.0.0.1:18080/", "title" to "页面"),
        "com.selvivex.library.WebActivity" to mapOf("url" to "http://127.0.0.1:18080/", "title" to "页面"),
        "module.user.ResetPassword2Activity" to mapOf("mobile" to "13800000000"),
        "module.user.ResetPassword3Activity" to mapOf("mobile" to "13800000000", "captcha" to "123456"),
        "module.user.InputCaptchaActivity" to mapOf("mobile" to "13800000000"),
        "module.user.BindMobileActivity" to mapOf("code" to "wx1"),
        "module.wallet.PaySucActivity" to mapOf("amount" to "12.5"),
    )

    @Test
    fun everyActivityOpens() {
        // Reading the lazy property starts the REST server at the api_base_url port before any
        // activity can call it.
        StandIn.server
        val app = RuntimeEnvironment.getApplication()
        val activities = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        // A floor on the count, so an empty or cut-down activity list cannot pass with nothing
        // tested.
        assertTrue(activities.size > 50)
        val failures = mutableListOf<String>()
        for (info in activities) {
            val intent = Intent().setClassName(app, info.name)
            // Keys match by name suffix, and the first match in map order wins; activities without
            // a key get an intent with no extras.
            extras.entries.firstOrNull { info.name.endsWith(it.key) }?.value?.forEach { (k, v) -> intent.putExtra(k, v) }
            try {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(info.name) as Class<android.app.Activity>
                Robolectric.buildActivity(cls, intent).setup()
                settle()
            } catch (e: Throwable) {
                // Catching Throwable records errors as well as exceptions.
                failures += info.name + ": " + e
                e.printStackTrace()
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
