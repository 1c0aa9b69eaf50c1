/*
 * Checks the profile screen of a member with a real name: the shown name and today's join date,
 * the camera and gallery offers on the avatar row, a gallery upload saved as the avatar on the
 * server, and ChangeSexDialog's choice reaching its listener. Dialogs are found through
 * ShadowDialog.getLatestDialog, so each step reads the dialog the tap just before it opened.
 */
package com.lorvatix.business.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.module.user.UserInfoActivity
import com.lorvatix.business.widget.ChangeSexDialog
import com.selvivex.library.utils.TimeUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Issue 13, job 3: the profile (avatar, real name, join date) and the sex picker. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun server() = serverUp()

    @Test
    fun avatarRealNameAndJoinDate() {
        val phone = newPhone()
        signIn(phone)
        UserRepository.getDefault().authRealName(idCard(phone), "赵六").answer()
        val profile = open(UserInfoActivity::class.java)
        assertEquals("赵六", profile.findViewById<TextView>(R.id.tvUserRealName).text.toString())
        // The expected date comes from the current time, so the test assumes sign-in and this
        // check fall on the same day.
        val today = TimeUtils.formatMils(System.currentTimeMillis().toString(), "yyyy年MM月dd日")
        assertEquals(today, rightText(profile.findViewById(R.id.stvJoinDate)))

        // The camera is offered too.
        profile.tap(R.id.layoutUserAvatar)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto))
        // The camera asks for a permission first; only after allow grants it does the capture
        // intent start.
        allow(profile)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).nextStartedActivityForResult.intent.action)

        // A picture from the gallery, cut square, uploaded and saved as the avatar.
        profile.tap(R.id.layoutUserAvatar)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvChoiceFromGallery))
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = File(profile.cacheDir, "photo.png")
        // Writes a 40x30 PNG into the cache directory to serve as the picked file.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the picture's file URI as if the gallery had answered the pick request.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // later(0) runs queued main-thread work and network answers without advancing the clock.
        later(0)
        assertEquals("修改成功", toast())
        val head = UserRepository.getDefault().getUserInfo(false).answer().data.headUrl
        // The avatar URL the server holds must point at its own files path on its port, which
        // shows the upload reached it.
        assertTrue(head, head.startsWith(StandIn.server.let { "http://127.0.0.1:" + it.port + "/files/" }))
        assertEquals(head, profile.headerUrl)

        // The sex picker hands its choice to the caller that opens it.
        var chosen = ""
        // Built directly rather than from the profile's row, so this checks only the listener.
        ChangeSexDialog(profile).setSelectListener { chosen = it }.showDialog()
        val sheet = ShadowDialog.getLatestDialog()
        tap(sheet.findViewById(R.id.tvWoman))
        assertEquals("女", chosen)
        // Choosing an option also closes the sheet.
        assertFalse(sheet.isShowing)
    }
}
