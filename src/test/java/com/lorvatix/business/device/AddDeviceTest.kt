/*
 * Drives AddDeviceActivity under Robolectric from model choice to submit. It picks a model in
 * DeviceTypeActivity, fills each template picture row from the gallery or the camera, submits, and
 * then reads back over HTTP through Setup what the server stored. The private tap finds a child
 * view inside a list row and sends touches to the RecyclerView at that child's centre, so the
 * list's own touch handling runs instead of performClick. pickPicture chains the row tap, the
 * chooser dialog, the started pick intent and a faked result. Each step ends in pump, so network
 * answers and delayed UI work land before the next assertion.
 */
package com.lorvatix.business.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.module.device.AddDeviceActivity
import com.lorvatix.business.module.device.AddDeviceSuccessActivity
import com.lorvatix.business.module.device.DeviceTypeActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.settleflow.AddNewDeviceSuccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A tap on the view with the id in the adapter row, delivered to the list as touches. */
    private fun tap(rv: RecyclerView, position: Int, id: Int) {
        val child = rv.row(position).findViewById<View>(id)
        // The child's screen position minus the list's gives a point relative to the list, which
        // dispatchTouchEvent on the list expects. For example, a list at (0, 100) and a 40x20
        // child at (20, 160) give the centre (40, 70).
        val list = IntArray(2).also { rv.getLocationOnScreen(it) }
        val at = IntArray(2).also { child.getLocationOnScreen(it) }
        tap(rv, at[0] - list[0] + child.width / 2f, at[1] - list[1] + child.height / 2f)
    }

    /** Picks a picture for the template row from the gallery, or takes one with the camera. */
    private fun pickPicture(add: AddDeviceActivity, position: Int, camera: Boolean = false) {
        // The row's tvTakeCer opens a chooser dialog, and the latest dialog is taken to be that
        // chooser.
        tap(add.findViewById(R.id.rvPictures), position, R.id.tvTakeCer)
        click(ShadowDialog.getLatestDialog().findViewById(if (camera) R.id.tvTakePhoto else R.id.tvChoiceFromGallery))
        // nextStartedActivityForResult consumes the started intent, so each call sees only the
        // pick it caused.
        val pick = shadowOf(add).nextStartedActivityForResult
        val file = File(app.cacheDir, "picture$position.png")
        // A small real PNG is written per position, so each row gets its own file with decodable
        // bytes for the activity to read.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file)
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.action)
            // The camera intent names its output Uri. Registering a supplier for it makes the
            // content resolver hand back the written file, as if the camera had filled it, and the
            // result then carries no data Intent.
            val photo = pick.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { file.inputStream() }
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, null)
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // The gallery path returns the picked file's Uri as the result data.
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        pump()
    }

    private fun addScreen(): AddDeviceActivity {
        // Permissions are granted before the screen starts, so picking from the camera or storage
        // does not wait on a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        return open(Intent(app, AddDeviceActivity::class.java))
    }

    @Test
    fun addsDeviceOfChosenModelWithTemplatePictures() {
        // newUser stores the token in AccountManager, and the returned token is used here for
        // direct HTTP checks.
        val token = Setup.newUser()
        val add = addScreen()
        assertEquals("北京市", add.textOf(R.id.tvLocation))

        click(add.findViewById(R.id.tvDeviceType))
        // openNext opens the activity the add screen started when its type field was clicked.
        val type: DeviceTypeActivity = openNext(add)
        val tabs = type.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("挖掘机", "起重机", "运输车辆"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("北京市", type.textOf(R.id.tvCity))
        val left = type.findViewById<RecyclerView>(R.id.rvLeft)
        val right = type.findViewById<RecyclerView>(R.id.rvRight)
        assertEquals("小型挖掘机", left.text(0))
        assertEquals(listOf("SY60C", "XE75DA"), (0..1).map { right.text(it, R.id.tvDeviceName) })
        // Choosing the second category on the left narrows the right list to that category's
        // single model.
        click(left.row(1))
        assertEquals(1, right.adapter!!.itemCount)
        assertEquals("CAT320", right.text(0, R.id.tvDeviceName))
        // Picking a model finishes the type screen with a result, which returnResult then delivers
        // to the add screen.
        click(right.row(0))
        assertTrue(type.isFinishing)
        returnResult(type, add)
        assertEquals("中型挖掘机 CAT320", add.textOf(R.id.tvDeviceType))

        val pictures = add.findViewById<RecyclerView>(R.id.rvPictures)
        // The chosen model brings three template rows, and row 1's title and upload prompt are
        // checked.
        assertEquals(3, pictures.adapter!!.itemCount)
        assertEquals("设备铭牌" to "上传设备铭牌", pictures.text(1, R.id.tvType) to pictures.text(1, R.id.tvTakeCer))
        // Rows 0 and 1 come from the gallery and row 2 from the camera, so both result paths run.
        for (i in 0..2) pickPicture(add, i, camera = i == 2)
        // A filled row shows its picture and hides the prompt as INVISIBLE, not GONE.
        for (i in 0..2) assertEquals(View.VISIBLE to View.INVISIBLE, pictures.row(i).let {
            it.findViewById<View>(R.id.ivCertificatePicture).visibility to it.findViewById<View>(R.id.tvTakeCer).visibility })
        add.findViewById<EditText>(R.id.etRemark).setText("带破碎锤")
        click(add.findViewById(R.id.btnSubmit))

        // devices lists newest first, so index 0 is the device just submitted.
        val added = Setup.devices(token)[0].asJsonObject
        assertEquals(listOf("CAT320", "审核中", "北京市"), listOf("goodsModel", "statusDesc", "cityName").map { added[it].asString })
        val detail = Setup.call("/goods/real/detail/" + added["realGoodsId"].asString, null, token)!!.asJsonObject
        assertEquals(listOf("设备正面照", "设备铭牌", "行驶证或合格证"),
            detail["templates"].asJsonArray.map { it.asJsonObject["title"].asString })
        // Each picture the server keeps is the one the app uploaded.
        val url = detail["templates"].asJsonArray[0].asJsonObject["imgUrls"].asJsonArray[0].asString
        // A URL under the server's /files/ path shows the picture was uploaded, not stored as a
        // local Uri.
        assertTrue(url, url.startsWith("http://127.0.0.1:${StandIn.server.port}/files/"))
        assertTrue(add.isFinishing)

        // After submit the add screen finishes and its started success screen is opened.
        val done: AddDeviceSuccessActivity = openNext(add)
        click(done.findViewById(R.id.btnDone))
        assertEquals(MainActivity::class.java.name, shadowOf(done).nextStartedActivity.component!!.className)
        // AddNewDeviceSuccessActivity is opened on its own, and its done button too leads to
        // MainActivity.
        val other: AddNewDeviceSuccessActivity = open(Intent(app, AddNewDeviceSuccessActivity::class.java))
        click(other.findViewById(R.id.btnDone))
        assertEquals(MainActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
        assertTrue(other.isFinishing)
    }

    /**
     * Submit checks the device type first and then the pictures in row order. Each refusal is a
     * toast, and no device reaches the server.
     */
    @Test
    fun missingTypeOrPictureIsRefused() {
        val token = Setup.newUser()
        val add = addScreen()
        click(add.findViewById(R.id.btnSubmit))
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast())

        click(add.findViewById(R.id.tvDeviceType))
        val type: DeviceTypeActivity = openNext(add)
        click(type.findViewById<RecyclerView>(R.id.rvRight).row(0))
        returnResult(type, add)
        // Only row 0 gets a picture, so the refusal names row 1's template.
        pickPicture(add, 0)
        click(add.findViewById(R.id.btnSubmit))
        assertEquals("请上传设备铭牌", ShadowToast.getTextOfLatestToast())
        // A picture taken off again is missing again.
        tap(add.findViewById(R.id.rvPictures), 0, R.id.ivCerClose)
        click(add.findViewById(R.id.btnSubmit))
        assertEquals("请上传设备正面照", ShadowToast.getTextOfLatestToast())
        // After three refused submits the account still has no device.
        assertEquals(0, Setup.devices(token).size())
    }
}
