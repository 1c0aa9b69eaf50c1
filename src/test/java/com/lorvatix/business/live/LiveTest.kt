/*
 * Robolectric tests for the construction live screens of an operator whose account a merchant
 * links to a device. link sets up the two members and the link request, and work records stretches
 * of work on the server, with real sleeps between operations so that durations reach whole
 * seconds. Tests then open the live main screen, the construction tabs, the living screen, the
 * work detail screens and the real-name screen. They check views, toasts, dialogs and started
 * activities, and read the state StandIn.server keeps through reflection. Push messages are
 * delivered through PushManager after the agreement event is posted.
 */
package com.lorvatix.business.live

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.hyphenate.EMConferenceListener
import com.hyphenate.chat.EMClient
import com.hyphenate.media.EMCallSurfaceView
import com.igexin.sdk.PushManager
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.live.ConstructionLiveActivity
import com.lorvatix.business.module.live.LiveMainActivity
import com.lorvatix.business.module.live.LivingActivity
import com.lorvatix.business.module.live.RealNameActivity
import com.lorvatix.business.module.live.WorkRecordFragment
import com.lorvatix.business.module.live.WorkRecordDetailActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.wallet.Fx
import com.lorvatix.business.wallet.Fx.tap
import com.lorvatix.business.wallet.Fx.text
import com.lorvatix.business.wallet.Fx.texts
import com.lorvatix.business.wallet.Fx.v
import com.lorvatix.business.wallet.Member
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selvivex.library.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.simple.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.selvivex.library.R as LR

@RunWith(RobolectricTestRunner::class)
class LiveTest {
    /**
     * Today's date as the record lists show it, so rows can be matched against the day a test
     * records work.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** A merchant (张老板) asked to link the operator's account (李操作, signed in) to its 挖掘机. */
    private fun link(confirmed: Boolean = true): Pair<Member, Member> {
        // Both members are made here; the request goes from the boss's phone to the operator's and
        // returns its associate id.
        val boss = Fx.member("张老板")
        val op = Fx.member("李操作")
        val id = StandIn.server.requestDeviceLink(op.phone, boss.phone, "挖掘机")
        // Only when confirmed does the operator accept the request on the server; otherwise the
        // screens are left to ask.
        if (confirmed) Fx.call("/device/associate/confirm", op.token, "associateId" to id)
        return boss to op
    }

    /** Work recorded as LivingActivity records it: start, then after each pause of [ms] a stop or start, then the end. */
    private fun work(op: Member, vararg types: Int, ms: Long = 1100) {
        // A temporary conference is made first, and its id tags every operation that follows.
        val id = Fx.call("/conference/temp/add", op.token, "conferenceId" to "c" + Fx.phone(), "password" to "123456").asString
        // Type 3 runs first and 4 last around the given types; with 2 and 3 in between they show
        // as start, pause, continue and end, so work(op, 2, 3) records two working stretches of
        // about 1.1 s with one pause between.
        for (type in intArrayOf(3, *types, 4)) {
            Fx.call("/conference/temp/operate", op.token, "tempConferenceId" to id, "tempType" to type)
            // There is no sleep after the end, so each stretch between two operations lasts about
            // ms; the default of 1100 makes a stretch just over a second, shown as 1秒.
            if (type != 4) Thread.sleep(ms)
        }
    }

    /**
     * Reads the next started intent as "action data", such as a CALL with a tel: URI.
     */
    private fun call(from: android.app.Activity): String = shadowOf(from).nextStartedActivity.let { "${it.action} ${it.data}" }

    /** The stand-in's push: a pass-through message of type 16 with the device-link payload. */
    private fun pushDeviceLink(type: Int, associateId: String) {
        EventBus.getDefault().post("", "tag_user_agree_agreement")
        // The payload type is 0 below for a link request and 1 for an ended link.
        PushManager.getInstance().deliverTransmission(RuntimeEnvironment.getApplication(), """{"type":16,"voiceUrl":"",""" +
            """"payload":{"associateId":"$associateId","userName":"张老板","deviceTag":"挖掘机","type":$type}}""")
        Fx.pump()
    }

    /**
     * getDeclaredField searches only the object's own class, so the field must be declared there
     * and not in a superclass.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun liveMainConfirmsTheLinkShowsRecordsStartsLiveAndSignsOut() {
        // Left unconfirmed, so the live main screen has to ask the operator.
        val (boss, op) = link(confirmed = false)
        EventBus.getDefault().post("", "tag_user_agree_agreement")
        Fx.pump()
        // The client id is not yet uploaded after the agreement event; opening the screen uploads
        // it.
        assertTrue(!AccountManager.getDefault().isGtIdUploaded())
        val c = Fx.open(LiveMainActivity::class.java)
        val a = c.get()
        assertTrue(AccountManager.getDefault().isGtIdUploaded())
        val ask = Fx.dialogWith(R.id.tvNotice)
        assertEquals("张老板请求关联我的挖掘机设备，进行施工过程管理。", ask.findViewById<TextView>(R.id.tvNotice).text.toString())
        // Confirming links the account; the boss's name then heads the screen, and its phone row
        // dials the boss.
        ask.findViewById<View>(R.id.btnSure).tap()
        assertEquals("关联成功", Fx.toast())
        assertEquals("张老板", a.text(R.id.tvName))
        a.v<View>(R.id.tvPhone).tap()
        assertEquals("android.intent.action.CALL tel:${boss.phone}", call(a))

        work(op)
        // The stop and restart cycle brings the screen back to resumed, so it reloads the records
        // made by work.
        c.pause().stop().restart().resume()
        Fx.pump()
        assertEquals("有效总时长：1秒", a.text(R.id.tvTotalTime))
        val rows = a.v<View>(LR.id.recyclerView).texts()
        // The list shows a row for today with one second of work.
        assertTrue(rows.toString(), today in rows && "1秒" in rows)

        a.v<View>(R.id.btnLive).tap()
        // Going live asks for confirmation before LivingActivity starts.
        Fx.dialogWith(LR.id.btnRight).findViewById<View>(LR.id.btnRight).tap()
        assertEquals(LivingActivity::class.java.name, Fx.nextClass(a))

        a.v<View>(LR.id.tv_page_right_opt).tap()
        // Signing out also ends the session on the server: a call with the old token then fails,
        // and the login screen opens.
        Fx.dialogWith(R.id.btn_dialog_confirm).findViewById<View>(R.id.btn_dialog_confirm).tap()
        assertEquals("账号已退出", Fx.toast())
        assertTrue(!AccountManager.getDefault().isLogin())
        assertTrue(runCatching { Fx.call("/member/register/step", op.token) }.isFailure)
        assertEquals("com.lorvatix.business.module.user.LoginActivity", Fx.nextClass(a))
    }

    @Test
    fun constructionLiveTabsStartLiveAndListTheWork() {
        // A confirmed link and one recorded stretch before the screen opens.
        val (_, op) = link()
        work(op)
        val c = Fx.open(ConstructionLiveActivity::class.java)
        val a = c.get()
        assertEquals("张老板", a.text(R.id.tvName))
        // Starting live from this screen asks for the same confirmation.
        a.v<View>(R.id.btnStartKLive).tap()
        Fx.dialogWith(LR.id.btnRight).findViewById<View>(LR.id.btnRight).tap()
        assertEquals(LivingActivity::class.java.name, Fx.nextClass(a))

        // Tab 1 holds the work record; one second rounds down to 0 hours 0 minutes in the hour
        // summary.
        a.v<TabLayout>(R.id.tabLive).getTabAt(1)!!.select()
        Fx.pump()
        assertEquals(listOf("0小时0分", today), listOf(a.text(R.id.tvWorkHour), a.text(R.id.tvWorkStartTime)))
        assertTrue(a.v<View>(R.id.rvRecordList).texts().contains("1秒"))
        work(op)
        // After more work, a refresh with no delay reloads the list, and a row then reads 2秒 for
        // the two stretches.
        a.v<SmartRefreshLayout>(R.id.srlWorkRecord).autoRefresh(0)
        Fx.pump()
        assertTrue(a.v<View>(R.id.rvRecordList).texts().toString(), a.v<View>(R.id.rvRecordList).texts().contains("2秒"))

        // Made again (a setting changed), the screen holds one pair of tabs and switches it.
        c.recreate()
        Fx.pump()
        c.get().v<TabLayout>(R.id.tabLive).getTabAt(1)!!.select()
        Fx.pump()
        // Only the record fragment may be visible after switching; a fragment left from before the
        // recreation would show up as a second entry.
        assertEquals(listOf(WorkRecordFragment::class.java), c.get().supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
    }

    @Test
    fun livingJoinsTheConferenceTimesTheWorkAndEnds() {
        // Camera and microphone are granted first, so the screen joins without asking, unlike the
        // denied case below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val (_, op) = link()
        val a = Fx.open(LivingActivity::class.java).get()
        val live = a.v<RelativeLayout>(R.id.rlLive)
        // Joining adds a call surface view to the live layout.
        assertTrue((0 until live.childCount).any { live.getChildAt(it) is EMCallSurfaceView })
        val state = field(StandIn.server, "state")!!
        // Exactly one conference in the server's map must belong to the operator, and a positive
        // lastHeartbeat shows that the screen has sent a heartbeat.
        val conference = (field(state, "conferences") as Map<*, *>).values.single { field(it!!, "userId") == op.userId }!!
        assertTrue((field(conference, "lastHeartbeat") as Long) > 0)

        a.v<View>(R.id.ivSwitch).tap()
        // Starting work opens a current stretch on the server, shown by a current time that is not
        // null.
        a.v<View>(R.id.btnStartWork).tap()
        assertEquals(View.VISIBLE, a.v<View>(R.id.btnStopWork).visibility)
        assertTrue(Fx.call("/conference/temp/current/time", op.token).asLong >= 0)
        Thread.sleep(1100)
        Fx.pump()
        // After 1.1 s the duration still reads zero minutes.
        assertEquals("0小时0分", a.text(R.id.tvDuration))
        a.v<View>(R.id.btnStopWork).tap()
        assertEquals(View.VISIBLE, a.v<View>(R.id.btnStartWork).visibility)
        // Stopping clears the current stretch and adds it to the total of at least one second.
        assertTrue(Fx.call("/conference/temp/current/time", op.token).isJsonNull)
        assertTrue(Fx.call("/conference/temp/total/time", op.token).asJsonObject["totalTime"].asInt >= 1)

        // The complete slider is pressed at x 5, dragged to its full width and released, all
        // sharing one down time; this ends the live and its conference.
        val slide = a.v<View>(R.id.sbComplete)
        val t = SystemClock.uptimeMillis()
        val y = slide.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to slide.width.toFloat(),
                MotionEvent.ACTION_UP to slide.width.toFloat())) {
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, action, x, y, 0))
        }
        Fx.pump()
        assertTrue(a.isFinishing)
        assertTrue(field(conference, "ended") as Boolean)

        // A second opening makes a new conference with its own password, so two distinct passwords
        // are found for the operator.
        val b = Fx.open(LivingActivity::class.java).get()
        val rooms = (field(state, "conferences") as Map<*, *>).values.filter { field(it!!, "userId") == op.userId }
        assertEquals(2, rooms.map { field(it!!, "password") }.distinct().size)
        (b as EMConferenceListener).onConferenceState(EMConferenceListener.ConferenceState.STATE_DISCONNECTION)
        Fx.dialogWith(LR.id.btnRight).findViewById<View>(LR.id.btnRight).tap()
        assertTrue(b.isFinishing)
    }

    @Test
    fun livingSaysWhyItCannotGoLive() {
        val app = RuntimeEnvironment.getApplication()
        link()
        // With permissions denied the screen requests them, and the test answers with a denial for
        // each.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val refused = Fx.open(LivingActivity::class.java).get()
        val asked = shadowOf(refused).lastRequestedPermission
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        Fx.pump()
        // A denial closes the screen with a toast.
        assertEquals("请打开摄像头和麦克风权限", Fx.toast())
        assertTrue(refused.isFinishing)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val conferences = EMClient.getInstance().conferenceManager()
        // A failed join closes the screen with the join error; a failed publish only shows its
        // error and keeps the screen open.
        conferences.failNextJoin = true
        assertTrue(Fx.open(LivingActivity::class.java).get().isFinishing)
        assertEquals("直播开启失败：network unreachable", Fx.toast())
        conferences.failNextPublish = true
        assertTrue(!Fx.open(LivingActivity::class.java).get().isFinishing)
        assertEquals("视频发送失败：network unreachable", Fx.toast())
    }

    @Test
    fun pushClientIdGivenLateIsUploadedThen() {
        link()
        // The client id is cleared and marked as not uploaded, so opening the screen cannot upload
        // it.
        AccountManager.getDefault().gtClientId = ""
        AccountManager.getDefault().setGtClientIdUploadFlag(false)
        val c = Fx.open(LiveMainActivity::class.java)
        assertTrue(!AccountManager.getDefault().isGtIdUploaded())
        // After the agreement event, the resume cycle uploads it.
        EventBus.getDefault().post("", "tag_user_agree_agreement")
        Fx.pump()
        c.pause().stop().restart().resume()
        Fx.pump()
        assertTrue(AccountManager.getDefault().isGtIdUploaded())
    }

    @Test
    fun workDetailOfADayAndARecordById() {
        val (boss, op) = link()
        work(op)
        val main = Fx.open(LiveMainActivity::class.java).get()
        val rv = main.v<RecyclerView>(LR.id.recyclerView)
        // The detail button of the first row opens the day's detail, with the operator's name and
        // each event row.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvDetail).performClick()
        val a = Fx.next(main).get()
        assertEquals("李操作", a.text(R.id.tvName))
        val rows = a.v<View>(R.id.rvDetail).texts()
        assertTrue(rows.toString(), listOf(today, "1秒", "你工作了1秒").all { it in rows } &&
            rows.any { it.endsWith("开始施工") } && rows.any { it.endsWith("结束施工") })
        a.v<View>(R.id.tvPhone).tap()
        assertEquals("android.intent.action.CALL tel:${boss.phone}", call(a))

        // A second stretch the same day: the day's record lists both, each with its kinds and lengths.
        work(op)
        // The day record opened through start lists both stretches, two periods of one second
        // each.
        WorkRecordDetailActivity.start(a, today)
        val record = Fx.next(a).get()
        assertEquals(listOf(today, "李操作"), listOf(record.text(R.id.tvStartTime), record.text(R.id.tvName)))
        assertEquals(2, record.v<RecyclerView>(R.id.rvTime).adapter!!.itemCount)
        val periods = record.v<View>(R.id.rvTime).texts()
        // Event rows begin with an HH:mm time that substring(5) drops, so "08:05开始施工" gives
        // "开始施工".
        assertEquals(periods.toString(), listOf("开始施工", "结束施工", "开始施工", "结束施工"),
            periods.filter { it.endsWith("施工") }.map { it.substring(5) })
        assertEquals(periods.toString(), 2, periods.count { it == "你工作了1秒" })
    }

    @Test
    fun workTimeIsTheSumOfTheWorkingStretches() {
        val (_, op) = link()
        // Types 2 then 3 add a pause and a continue: the two working stretches of about 1.1 s are
        // counted and the pause is not, so the total shows 2秒.
        work(op, 2, 3)
        val main = Fx.open(LiveMainActivity::class.java).get()
        assertEquals("有效总时长：2秒", main.text(R.id.tvTotalTime))
        main.v<RecyclerView>(LR.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.tvDetail).performClick()
        val rows = Fx.next(main).get().v<View>(R.id.rvDetail).texts()
        // Event rows are told apart by the colon at index 2 of their HH:mm prefix, which is then
        // dropped.
        val kinds = rows.filter { it.length > 5 && it[2] == ':' }.map { it.substring(5) }
        assertEquals(listOf("开始施工", "暂停施工", "继续施工", "结束施工"), kinds)
        assertTrue(rows.toString(), listOf("2秒", "你工作了1秒", "你暂停了1秒").all { it in rows })
    }

    @Test
    fun timeFormatsOfTheLiveScreens() {
        // formatMsToHMS takes seconds and leaves out leading zero units; 3725 = 3600 + 2 × 60 + 5
        // gives 1小时2分5秒.
        assertEquals(listOf("0秒", "59秒", "1分1秒", "1小时0分0秒", "1小时2分5秒"),
            listOf(0L, 59L, 61L, 3600L, 3725L).map { TimeUtils.formatMsToHMS(it) })
        // formatHMToTime drops seconds and does not wrap hours at a day: 90000 s is 25 hours.
        assertEquals(listOf("0小时0分", "1小时2分", "25小时0分"), listOf(59L, 3725L, 90000L).map { TimeUtils.formatHMToTime(it) })
        val morning = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 5) }.timeInMillis / 1000
        // formatMils takes a millisecond string, built here by appending 000 to whole seconds.
        assertEquals("08:05", TimeUtils.formatMils(morning.toString() + "000", "HH:mm"))
    }

    @Test
    fun realNameOfTheLiveAccount() {
        // A member without a real name.
        Fx.member(realName = null)
        val a = Fx.open(RealNameActivity::class.java).get()
        // Each tap reports the first empty or wrong field, in the order name, ID number, ID number
        // format.
        a.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("请输入真实姓名", Fx.toast())
        a.v<EditText>(R.id.etRealName).setText("李操作")
        a.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("请输入身份证号码", Fx.toast())
        a.v<EditText>(R.id.etIdNumber).setText("51010719900615123X")
        a.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("身份证号码格式不正确", Fx.toast())
        a.v<EditText>(R.id.etIdNumber).setText(Fx.idCard())
        a.v<View>(R.id.btnPersonalAuth).tap()
        assertEquals("认证通过", Fx.toast())
        // Passing opens the live main screen and closes this one.
        assertEquals(LiveMainActivity::class.java.name, Fx.nextClass(a))
        assertTrue(a.isFinishing)

        val again = Fx.open(RealNameActivity::class.java).get()
        // The back key closes the screen too.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }

    @Test
    fun deviceRelevancePushReachesItsSubscribers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val boss = Fx.member("张老板")
        val op = Fx.member("李操作")
        // Pushes are handled while the main screen is open.
        val main = Fx.open(MainActivity::class.java).get()
        val id = StandIn.server.requestDeviceLink(op.phone, boss.phone, "挖掘机")
        pushDeviceLink(0, id)
        // The request dialog is found among the shown dialogs by its text, since other dialogs may
        // be showing.
        val ask = ShadowDialog.getShownDialogs().last { it.isShowing &&
            it.findViewById<TextView>(LR.id.tvDialogContent)?.text.toString() == "张老板请求关联我的挖掘机设备，进行施工过程管理。" }
        ask.findViewById<View>(LR.id.btnRight).tap()
        assertEquals("关联成功", Fx.toast())
        assertEquals(LiveMainActivity::class.java.name, Fx.nextClass(main))
        // Status 2 on the server marks the link as accepted.
        assertEquals(2, Fx.call("/device/associate/merchant", op.token).asJsonObject["associateStatus"].asInt)

        // The owner ends the link: the push, then the server's status 3 on the next look.
        val home = Fx.open(LiveMainActivity::class.java).get()
        val living = Fx.open(LivingActivity::class.java).get()
        StandIn.server.endDeviceLink(id)
        pushDeviceLink(1, id)
        // The ended link closes the living screen at once; the live main screen shows a dialog
        // whose button opens the wallet screen and closes this one.
        assertTrue(living.isFinishing)
        Fx.dialogWith(R.id.btnSure).findViewById<View>(R.id.btnSure).tap()
        assertEquals("com.lorvatix.business.module.settleflow.OpenWalletActivity", Fx.nextClass(home))
        assertTrue(home.isFinishing)
        // With no push, a newly opened screen still shows the same dialog and leads to the wallet
        // screen.
        val again = Fx.open(LiveMainActivity::class.java).get()
        Fx.dialogWith(R.id.btnSure).findViewById<View>(R.id.btnSure).tap()
        assertEquals("com.lorvatix.business.module.settleflow.OpenWalletActivity", Fx.nextClass(again))
    }
}
