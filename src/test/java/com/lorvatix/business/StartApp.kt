package com.lorvatix.business

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvatix.business.module.GuideActivity
import com.lorvatix.business.module.user.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start: `mvn -q -B test -Dtest=StartApp`. Starts the REST stand-in, then the app from its
 * launcher intent as on a new phone, and follows each screen it reaches up to the login screen.
 * Each screen is saved under target/start as <nn>-<Activity>.png (its picture) and .txt (its texts).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Deleted and remade at the start of each run, so only this run's screens are there.
     */
    private val out = File("target/start")
    private var count = 0

    @Test
    fun start() {
        println("REST stand-in on port " + StandIn.server.port)
        out.deleteRecursively()
        out.mkdirs()
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo
        var intent: Intent? = launcher.setClassName(app, info.name)
        // Follows the started activities one by one. The walk stops at LoginActivity, or when a
        // screen starts nothing within its wait.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // One second for the screen to load and its first network answers to arrive before it
            // is saved.
            wait(Duration.ofSeconds(1))
            save(activity)
            if (activity is LoginActivity) break
            // A new user's choices on the first run: agree to the agreement, enter from the guide's last page.
            val dialog = ShadowDialog.getLatestDialog()
            // Any dialog still showing must contain act_login_confirm; otherwise findViewById
            // gives null and the run stops.
            if (dialog != null && dialog.isShowing) {
                dialog.findViewById<View>(R.id.act_login_confirm).performClick()
            }
            if (activity is GuideActivity) {
                val pager = activity.findViewById<ViewGroup>(R.id.bga_welcome).getChildAt(0) as ViewPager
                // The last page is the one that shows the entry button.
                pager.currentItem = pager.adapter!!.count - 1
                wait(Duration.ofSeconds(1))
                save(activity)
                activity.findViewById<View>(R.id.layoutEntry).performClick()
            }
            // More than the 1.5 s the splash tests wait before the splash starts its next screen.
            wait(Duration.ofSeconds(2))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /** Lets the time pass that a user waits or looks at the screen, then lets the app's network answers arrive. */
    private fun wait(time: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
        settle()
    }

    /** Saves the screen (the activity's window and a dialog over it) as a picture and its texts. */
    private fun save(activity: Activity) {
        val windows = mutableListOf(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { windows += it.window!!.decorView }
        val root = windows[0]
        // The picture takes the activity window's size; a dialog window is drawn onto it at its
        // own screen position.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val texts = StringBuilder()
        for (window in windows) {
            val at = IntArray(2).also { window.getLocationOnScreen(it) }
            canvas.save()
            // Moves the canvas to the window's screen position, so a dialog lands where it shows
            // over the activity.
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
            collectTexts(window, texts)
        }
        // The two-digit counter keeps the files in visit order when they are sorted by name.
        val name = "%02d-%s".format(++count, activity.javaClass.simpleName)
        val png = File(out, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "$name.txt").writeText(texts.toString())
        println("screen: " + png.path)
        println("texts:  " + File(out, "$name.txt").path)
    }

    private fun collectTexts(view: View, texts: StringBuilder) {
        // Skips hidden views and views clipped fully off the screen.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // EditText is checked first because it is also a TextView; an empty field records its hint
        // instead.
        if (view is EditText) {
            texts.append(if (view.text.isNullOrEmpty()) view.hint ?: "" else view.text).append('\n')
        } else if (view is TextView && !view.text.isNullOrBlank()) {
            texts.append(view.text).append('\n')
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
        }
    }
}
