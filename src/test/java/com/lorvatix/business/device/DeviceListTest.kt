/*
 * Tests DeviceListActivity, opened through the AppRouter path "/device_list". It covers the first
 * page of ten, loading more by dragging up on the SmartRefreshLayout, reloading by pull or by an
 * EventBus post, and opening the detail and add screens. Devices are created beforehand by Setup
 * and listed newest first, so the device made first lands alone on the second page. The second
 * test swaps AccountManager's token for "expired" to make loads fail, then checks that later loads
 * still ask for the right page. drag imitates a finger with a down, two moves and an up.
 */
package com.lorvatix.business.device

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.lorvatix.business.R
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.device.AddDeviceActivity
import com.lorvatix.business.module.device.DeviceListActivity
import com.lorvatix.business.module.device.MyDeviceActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selvivex.lib.router.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    /**
     * The events are 50 ms apart at x 50, passing through the midpoint. A drag from 300 to 100
     * moves upward, which at the list's end makes the layout load more.
     */
    private fun drag(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50f, (fromY + toY) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50f, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50f, toY, 0))
        pump()
    }

    @Test
    fun drawerListPagesRefreshesAndOpensDevices() {
        val token = Setup.newUser()
        // Only first is approved. The ten created after it are newer, so they fill page one and
        // first is left for page two.
        val first = Setup.device(token, "1001")
        repeat(10) { Setup.device(token, "1201", approve = false) }
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openPath(app, "/device_list")
        val list: DeviceListActivity = open(shadowOf(app).nextStartedActivity)
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)

        // The first load shows ten rows, so a page holds ten devices.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals("中型挖掘机", rv.text(0, R.id.deviceName))
        assertEquals("设备型号：CAT320", rv.text(0, R.id.deviceType))
        assertEquals("审核中", rv.text(0, R.id.auditStatus))
        assertEquals("所属城市：成都市", rv.text(0, R.id.tvCityName))

        // Dragging up at the end of the list loads the next page after the first.
        rv.scrollToPosition(9)
        // pump lets the scroll settle so the list is at its end before the drag.
        pump()
        drag(list.findViewById<SmartRefreshLayout>(R.id.srlDeviceList), 300f, 100f)
        // Eleven rows means the second page added only the oldest device.
        assertEquals(11, rv.adapter!!.itemCount)
        assertEquals("审核通过", rv.text(10, R.id.auditStatus))
        assertEquals("设备型号：SY60C", rv.text(10, R.id.deviceType))

        rv.row(10).let { click(it) }
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(MyDeviceActivity::class.java.name, detail.component!!.className)
        // The row opens MyDeviceActivity with the device's id under param_device_id.
        assertEquals(first, detail.getStringExtra("param_device_id"))

        click(list.findViewById(R.id.addDevice))
        assertEquals(AddDeviceActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        // A device added elsewhere shows at the top once the list is told to refresh.
        Setup.device(token, "2101", approve = false)
        // A post under the tag tag_refresh_device_list makes the open list reload.
        EventBus.getDefault().post("", "tag_refresh_device_list")
        pump()
        assertEquals("汽车吊", rv.text(0, R.id.deviceName))

        // Pulling down reloads the first page.
        list.findViewById<SmartRefreshLayout>(R.id.srlDeviceList).autoRefresh(0)
        pump()
        // The reload goes back to page one, so the count drops from eleven to ten.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals("汽车吊", rv.text(0, R.id.deviceName))
    }

    @Test
    fun loadMoreAndRefreshEndAtTheLastPageAndOnFailure() {
        val token = Setup.newUser()
        // Eleven devices make two pages, one of ten and one of one.
        repeat(11) { Setup.device(token, "1201", approve = false) }
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openPath(app, "/device_list")
        val list: DeviceListActivity = open(shadowOf(app).nextStartedActivity)
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        val srl = list.findViewById<SmartRefreshLayout>(R.id.srlDeviceList)
        // more scrolls to the last loaded row and then drags up, so load-more can fire.
        fun more() {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            pump()
            drag(srl, 300f, 100f)
        }
        fun refresh() {
            srl.autoRefresh(0)
            pump()
        }

        // A failed load-more ends, and the next one loads the page it missed.
        AccountManager.getDefault().setToken("expired")
        // This load fails under the expired token. The token is then restored, and the next more
        // asks for the same page again.
        more()
        AccountManager.getDefault().setToken(token)
        more()
        // Eleven rows means the retry fetched page two and nothing was counted twice.
        assertEquals(11, rv.adapter!!.itemCount)
        // At the last page a load-more ends without a request; a failed refresh ends too.
        more()
        AccountManager.getDefault().setToken("expired")
        // The refresh under the expired token fails and must end, so the following refresh can
        // run.
        refresh()
        AccountManager.getDefault().setToken(token)
        Setup.device(token, "2101", approve = false)
        refresh()
        assertEquals("汽车吊", rv.text(0, R.id.deviceName))
        more()
        // Twelve devices now make a full first page and two on page two, so one more brings the
        // count to twelve.
        assertEquals(12, rv.adapter!!.itemCount)
    }
}
