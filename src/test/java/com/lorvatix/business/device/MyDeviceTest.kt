/*
 * Checks MyDeviceActivity's detail for an approved device, its delete through the confirm dialog,
 * and the ShowPictureActivity viewer. It also checks the audit status texts and colours in
 * DeviceListActivity. Devices are made through Setup with picture URLs on StandIn.server's /files/
 * path, keyed by template ids t1 and t2. The list opened before the detail is kept, so the test
 * can see it reload after the delete.
 */
package com.lorvatix.business.device

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.module.device.DeviceListActivity
import com.lorvatix.business.module.device.MyDeviceActivity
import com.lorvatix.business.module.device.ShowPictureActivity
import com.selvivex.lib.router.AppRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyDeviceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun detailShowsDeviceAndDeleteRemovesIt() {
        val token = Setup.newUser()
        val sample = "http://127.0.0.1:${StandIn.server.port}/files/sample.png"
        // t1 gets two pictures and t2 gets one, so the detail should show groups with two and one.
        val id = Setup.device(token, "1001", pictures = mapOf("t1" to listOf(sample, sample), "t2" to listOf(sample)))
        val list: DeviceListActivity = open(Intent(app, DeviceListActivity::class.java))
        assertEquals(1, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // The router path carries the device id as a query parameter, and the detail opens from
        // the started intent.
        AppRouter.openPath(app, "/my_device_info?param_device_id=$id")
        val detail: MyDeviceActivity = open(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("小型挖掘机", "SY60C", "三一", "审核通过"),
            listOf(R.id.tvDeviceType, R.id.tvDeviceModel, R.id.tvPs, R.id.tvStatus).map { detail.textOf(it) })
        val params = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, params.adapter!!.itemCount)
        assertEquals("斗容" to "0.23m³", params.text(0, R.id.tvLeft) to params.text(0, R.id.tvRight))
        // One picture group per template, in order, each with its pictures.
        val root = detail.findViewById<android.view.ViewGroup>(R.id.llRoot)
        // Picture groups are the llRoot children holding a tvName, and other children are skipped.
        val groups = (0 until root.childCount).map { root.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.tvName) != null }
        assertEquals(listOf("设备正面照", "设备铭牌"), groups.map { it.textOf(R.id.tvName) })
        assertEquals(listOf(2, 1), groups.map { it.findViewById<RecyclerView>(R.id.rvImage).adapter!!.itemCount })

        // Delete first asks for confirmation, and btnRight confirms it.
        click(detail.findViewById(R.id.btnDelete))
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("删除后将无法接单，是否确定删除录入设备信息？（请谨慎操作）", confirm.textOf(R.id.tvDialogContent))
        click(confirm.findViewById(R.id.btnRight))
        assertEquals("设备删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        // The server holds no device for the account after the delete.
        assertEquals(0, Setup.devices(token).size())
        // The list that was open reloads without the device.
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // The viewer takes the URL in the uri extra, and a set drawable shows that the image
        // loaded.
        val picture: ShowPictureActivity = open(Intent(app, ShowPictureActivity::class.java).putExtra("uri", sample))
        assertNotNull(picture.findViewById<ImageView>(R.id.ivPicture).drawable)
        // Tapping the picture closes the viewer.
        click(picture.findViewById(R.id.ivPicture))
        assertTrue(picture.isFinishing)
    }

    @Test
    fun auditStatusTextsAndColours() {
        val token = Setup.newUser()
        // The first device is rejected, the second is left pending, and the third is approved.
        // Newest first, the rows read approved, pending, rejected.
        val rejected = Setup.device(token, "1001", approve = false)
        StandIn.server.auditDevice(rejected, false)
        Setup.device(token, "1201", approve = false)
        Setup.device(token, "2101")
        val list: DeviceListActivity = open(Intent(app, DeviceListActivity::class.java))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        val blue = app.resources.getColor(R.color.cor_1683ff)
        val red = app.resources.getColor(R.color.color_ef4f2d)
        // Approved shows blue, while pending and rejected both show red.
        assertEquals(listOf("审核通过" to blue, "审核中" to red, "审核未通过" to red),
            (0..2).map { rv.row(it).findViewById<TextView>(R.id.auditStatus).let { s -> s.text.toString() to s.currentTextColor } })
    }
}
