package com.lorvatix.business.order

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvatix.business.R
import com.lorvatix.business.StandIn
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.device.DeviceListActivity
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.main.OrderListHelper
import com.lorvatix.business.module.main.adapter.OrderListAdapter
import com.lorvatix.business.module.main.bean.OrderListBean
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.lorvatix.business.module.installment.IdentityInfoActivity
import com.lorvatix.business.module.live.LiveMainActivity
import com.lorvatix.business.module.message.ChatActivity
import com.lorvatix.business.module.message.MessageActivity
import com.lorvatix.business.module.wallet.WalletActivity
import com.lorvatix.business.protocol.gtpush.GTDeviceRelevanceEntity
import com.lorvatix.business.module.order.OrderDetailActivity
import com.lorvatix.business.module.order.OrderSearchActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.order.OrderKit.await
import com.lorvatix.business.order.OrderKit.click
import com.lorvatix.business.order.OrderKit.confirm
import com.lorvatix.business.order.OrderKit.device
import com.lorvatix.business.order.OrderKit.dialog
import com.lorvatix.business.order.OrderKit.drag
import com.lorvatix.business.order.OrderKit.look
import com.lorvatix.business.order.OrderKit.member
import com.lorvatix.business.order.OrderKit.name
import com.lorvatix.business.order.OrderKit.newOrder
import com.lorvatix.business.order.OrderKit.next
import com.lorvatix.business.order.OrderKit.open
import com.lorvatix.business.order.OrderKit.opened
import com.lorvatix.business.order.OrderKit.phone
import com.lorvatix.business.order.OrderKit.row
import com.lorvatix.business.order.OrderKit.startedOrder
import com.lorvatix.business.order.OrderKit.started
import com.lorvatix.business.order.OrderKit.text
import com.lorvatix.business.order.OrderKit.texts
import com.lorvatix.business.order.OrderKit.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selvivex.library.base.BaseRefreshFragment
import com.selvivex.library.widget.TitleBar
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.simple.eventbus.EventBus

/** Issue 6: the main screen, its home and orders tabs, and order search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class HomeTest {

    /**
     * The second argument is the countdown length in seconds; see the countdown tests, where a
     * payload of 29 leaves 90 − 29 = 61 s.
     */
    private fun bean(status: Int) = OrderListBean("", 90, "", "", "客户", "￥1600.00", "o$status", status, "", "13900000000", null)

    /** The member takes [n] new orders. */
    private fun taken(n: Int) {
        // Sets status 0 first, the value takeOrderStatus holds while the member is still taking
        // orders, and then grabs the orders.
        await(OrderRepository.getDefault().takeOrder(0))
        repeat(n) { await(OrderRepository.getDefault().grabOrder(newOrder(phone("139")))) }
    }

    /** A customer's chat message to the member [phone]. */
    private fun chat(phone: String) {
        // The chat client is logged in as the member before the message addressed to that member
        // is sent.
        EMClient.getInstance().login(phone, "", object : EMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, error: String?) {}
            override fun onProgress(progress: Int, status: String?) {}
        })
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("师傅您好", phone)
            .apply { from = "c1001"; setAttribute("username", "张伟") })
        look()
    }

    /** Started orders of two customers of the member, and the search screen over them. */
    private fun searchOverTwoCustomers(): Triple<String, String, OrderSearchActivity> {
        member()
        val customer = phone("139")
        val other = phone("139")
        startedOrder(customer)
        startedOrder(other)
        return Triple(customer, other, open(OrderSearchActivity::class.java))
    }

    private fun ordersTab(main: MainActivity): RecyclerView {
        // Without smooth scrolling the page settles at once, so its fragment exists by the next
        // line.
        main.findViewById<ViewPager2>(R.id.vpContent).setCurrentItem(1, false)
        look()
        // ViewPager2's fragment adapter tags each page "f" plus its item id, and by default the
        // item id is the position, so "f1" is the orders tab.
        return main.supportFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById(R.id.rvOrderList)
    }

    @Test
    fun mainScreenAsksForADeviceAndFollowsItsAudit() {
        val phone = member(device = false)
        val main = open(MainActivity::class.java)
        dialog("您尚未添加机械设备，无法接取订单，请先去录入您的机械设备")
        assertEquals("待录入", text(main, R.id.tvDeviceStatus))
        assertEquals("未认证", text(main, R.id.tvAuthState))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnAddDevice).visibility)
        // The platform approves the device; the push "设备审核" refreshes the drawer and the home tab.
        device(true)
        // The tag must match the one the app subscribes with, or the post reaches nobody.
        EventBus.getDefault().post("设备审核", "tagDeviceAudit")
        look()
        assertEquals("", text(main, R.id.tvDeviceStatus))
        assertEquals("开始接单", text(main, R.id.btnStartWork))
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnAddDevice).visibility)
        // A new-order push before the orders tab was ever shown leaves the screen up.
        EventBus.getDefault().post("新订单提醒", "newOrder")
        look()
        assertFalse(main.isFinishing)
        click(main.findViewById(R.id.layoutDevice))
        // started() returns null when nothing was launched, so the !! fails the test.
        assertEquals(DeviceListActivity::class.java.name, started(main)!!.component!!.className)
        click(main.findViewById(R.id.layoutAuth))
        assertEquals(IdentityInfoActivity::class.java.name, started(main)!!.component!!.className)
        click(main.findViewById(R.id.ivChat))
        assertEquals(MessageActivity::class.java.name, started(main)!!.component!!.className)
        // A customer's chat message: the unread mark and the new-message popup.
        chat(phone)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivHaveUnReadMsg).visibility)
        assertTrue(main.newMessagePopup!!.isShowing)
        // Back once only warns.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("再点一次退出程序", toast())
        assertFalse(main.isFinishing)
        // A merchant asks to link this account to its device; confirming opens the live screen.
        val link = StandIn.server.requestDeviceLink(phone, phone("136"), "挖掘机")
        EventBus.getDefault().post(GTDeviceRelevanceEntity(link, "王经理", "挖掘机", 0), "deviceRelevance")
        look()
        confirm("王经理请求关联我的挖掘机设备，进行施工过程管理。", "确定")
        assertEquals(LiveMainActivity::class.java.name, started(main)!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeStartsTakingOrdersAndOpensANewOne() {
        member()
        val main = open(MainActivity::class.java)
        assertEquals("0单", text(main, R.id.tvFinishOrders))
        click(main.findViewById(R.id.btnExtract))
        assertEquals(WalletActivity::class.java.name, started(main)!!.component!!.className)
        click(main.findViewById(R.id.btnCreateOrder))
        started(main)!!.let {
            assertEquals(DeviceListActivity::class.java.name, it.component!!.className)
            assertEquals("create_order", it.getStringExtra("type"))
        }
        click(main.findViewById(R.id.btnStartWork))
        assertEquals("停止接单", text(main, R.id.btnStartWork))
        // Drains every service started so far and keeps the last one; last() throws if none were
        // started.
        val voice = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.last()
        assertEquals("https://speech-cdn.example/third/speech/20090217445883072512.mp3", voice.getStringExtra("voiceUrl"))
        val customer = phone("139")
        val id = newOrder(customer)
        main.findViewById<SmartRefreshLayout>(R.id.srlMain).autoRefresh(0)
        look()
        val row = row(main.findViewById(R.id.rvOrderList), name(customer))
        // A fresh order counts down from 30 minutes, and the pattern allows for one second passing
        // before the row is bound.
        assertTrue(texts(row).toString(), texts(row).contains("待接单") && texts(row).any { it.matches(Regex("00:(29:\\d\\d|30:00)")) })
        click(row)
        val detail = next(main)
        assertTrue(detail is OrderDetailActivity)
        assertEquals(id, detail.intent.getStringExtra("orderId"))
    }

    @Test
    fun ordersTabFiltersByStatusAndOpensSearch() {
        member()
        val timing = phone("139")
        startedOrder(timing)
        val waiting = phone("139")
        // A grabbed order that is not yet started shows as "待开始", while startedOrder shows "施工中".
        newOrder(waiting).let { await(OrderRepository.getDefault().grabOrder(it)) }
        val main = open(MainActivity::class.java)
        val list = ordersTab(main)
        assertTrue(texts(list).containsAll(listOf(name(timing), name(waiting), "施工中", "待开始")))
        click(list.findViewById(R.id.rbFilterUnderway))
        assertTrue(texts(list).contains(name(timing)))
        assertFalse(texts(list).contains(name(waiting)))
        assertEquals("进行中", text(main, R.id.tvOrderDesc))
        click(list.findViewById(R.id.rbFilterNotStart))
        assertEquals(listOf(false, true), listOf(timing, waiting).map { texts(list).contains(name(it)) })
        click(row(list, name(waiting)).findViewById(R.id.ivPhone))
        // The phone icon starts a dial intent whose data is "tel:" followed by the customer's
        // number.
        assertEquals("tel:$waiting", started(main)!!.data.toString())
        click(row(list, name(waiting)).findViewById(R.id.ivMsg))
        started(main)!!.let {
            assertEquals(ChatActivity::class.java.name, it.component!!.className)
            assertEquals(name(waiting), it.getStringExtra("nickName"))
        }
        click(list.findViewById(R.id.constraintLayout))
        assertEquals(OrderSearchActivity::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun searchFindsByKeywordAndKeepsItsHistory() {
        val (customer, other, search) = searchOverTwoCustomers()
        val list = search.findViewById<RecyclerView>(R.id.rvOrderList)
        assertTrue(texts(list).containsAll(listOf(name(customer), name(other))))
        val keyword = name(customer)
        // Setting the text alone starts the search, before btnSearch is ever tapped.
        search.findViewById<TextView>(R.id.etKeyword).text = keyword
        look()
        assertEquals(listOf(true, false), listOf(customer, other).map { texts(list).contains(name(it)) })
        click(search.findViewById(R.id.btnSearch))
        click(search.findViewById(R.id.ivDelSearchText))
        assertTrue(texts(list).contains(name(other)))
        // The saved keyword is a label; tapping it searches again; the bin clears the history.
        val label = search.findViewById<android.view.ViewGroup>(R.id.lvKeyword).getChildAt(0) as TextView
        assertEquals(keyword, label.text.toString())
        click(label)
        assertEquals(keyword, text(search, R.id.etKeyword))
        assertFalse(texts(list).contains(name(other)))
        click(list.findViewById(R.id.ivDelSearchHistory))
        // The cleared history is gone from this screen and is still gone on a new search screen,
        // so the clearing is saved.
        assertEquals(null, search.findViewById<View>(R.id.lvKeyword))
        assertEquals(null, open(OrderSearchActivity::class.java).findViewById<View>(R.id.lvKeyword))
    }

    @Test
    fun statusColoursFollowTheStatusGroups() {
        val app = RuntimeEnvironment.getApplication()
        // Statuses come in groups that share one colour; 31 and 99 share a colour with each other.
        val groups = mapOf(10 to "FE4F2D", 20 to "FE4F2D", 30 to "45A275", 40 to "1683ff", 41 to "1683ff",
            31 to "1fa2d3", 99 to "1fa2d3")
        for ((status, colour) in groups) {
            assertEquals(Color.parseColor("#$colour"), OrderListHelper.getListOrderStatusTextColor(status))
            val badge = OrderListHelper.getListOrderStatusBackground(app, status) as GradientDrawable
            // The background is the text colour with alpha 0x30, which is 48 of 255 or about 19%.
            assertEquals(Color.parseColor("#30$colour"), badge.color!!.defaultColor)
        }
    }

    @Test
    fun newOrderCountsDownThenTimesOut() {
        val adapter = OrderListAdapter()
        var timeouts = 0
        adapter.listener = object : OrderListAdapter.OnOrderListClickListener {
            override fun onItemClick(data: OrderListBean) {}
            override fun onPhoneClick(phone: String) {}
            override fun onMsgClick(name: String, easeMobUserName: String?) {}
            override fun onNewOrderTimeout() { timeouts++ }
        }
        // Status 1 takes the countdown row and status 20 takes the other row type.
        adapter.addData(listOf(bean(1), bean(20)), true)
        val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        // The payload is seconds already gone: 90 − 29 = 61 s, shown as "00:01:01".
        adapter.onBindViewHolder(holder, 0, mutableListOf(29L))
        assertEquals("00:01:01", holder.itemView.findViewById<TextView>(R.id.tvCountDown).text.toString())
        // At 90 seconds nothing is left, so the row shows the timeout and the listener fires
        // exactly once.
        adapter.onBindViewHolder(holder, 0, mutableListOf(90L))
        assertEquals("已超时", holder.itemView.findViewById<TextView>(R.id.tvCountDown).text.toString())
        assertEquals(1, timeouts)
        // Taken orders have the other row, with no countdown.
        assertTrue(adapter.getItemViewType(1) != adapter.getItemViewType(0))
        // Stops the adapter's countdown so it cannot keep ticking into later tests.
        adapter.onDestroy()
    }

    @Test
    fun stopTakingOrdersOnlyWithoutUnfinishedOrders() {
        member()
        val customer = phone("139")
        val id = startedOrder(customer)
        val main = open(MainActivity::class.java)
        assertEquals("停止接单", text(main, R.id.btnStartWork))
        click(main.findViewById(R.id.btnStartWork))
        confirm("您有尚未处理完成的订单，请先进行处理")
        assertEquals("停止接单", text(main, R.id.btnStartWork))
        // Refusing to stop leaves takeOrderStatus at 0, and a confirmed stop sets it to 1.
        assertEquals(0, await(UserRepository.getDefault().getUserInfo(false)).data!!.takeOrderStatus)
        OrderKit.finish(id, customer)
        click(main.findViewById(R.id.btnStartWork))
        confirm("是否停止接单？")
        assertEquals("开始接单", text(main, R.id.btnStartWork))
        assertEquals(1, await(UserRepository.getDefault().getUserInfo(false)).data!!.takeOrderStatus)
        assertEquals("1单", text(open(MainActivity::class.java), R.id.tvFinishOrders))
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        member()
        await(OrderRepository.getDefault().takeOrder(0))
        repeat(11) { await(OrderRepository.getDefault().grabOrder(newOrder(phone("139")))) }
        val main = open(MainActivity::class.java)
        val list = ordersTab(main)
        val refresh = list.parent as SmartRefreshLayout
        // One row beyond the orders, plus the first page of 10.
        assertEquals(1 + 10, list.adapter!!.itemCount)
        list.scrollToPosition(10)
        look()
        drag(refresh, dy = -300f)
        // The second page brings only the eleventh order, so a further load adds nothing.
        assertEquals(1 + 11, list.adapter!!.itemCount)
        list.scrollToPosition(11)
        look()
        drag(refresh, dy = -300f)
        assertEquals(1 + 11, list.adapter!!.itemCount)
    }

    @Test
    fun anExpiredLoginLeadsFromTheMainScreenToTheLoginScreen() {
        member()
        // The server refuses this token, and that refusal starts the expired-login handling.
        AccountManager.getDefault().token = "expired"
        val main = open(MainActivity::class.java)
        assertFalse(main.isFinishing)
        assertEquals("登录已失效，请重新登录", toast())
        assertEquals(LoginActivity::class.java.name, started(main)!!.component!!.className)
        // A new-order push before the orders tab was shown: its failed answer finds no view.
        AccountManager.getDefault().token = "expired"
        EventBus.getDefault().post("新订单提醒", "newOrder")
        look()
        assertFalse(main.isFinishing)
    }

    @Test
    fun aPageThatFailedIsAskedForAgain() {
        member()
        taken(11)
        fun retry(list: RecyclerView) {
            // The working token is kept so that it can be put back after the failed load.
            val token = AccountManager.getDefault().token
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            look()
            AccountManager.getDefault().token = "expired"
            drag(list.parent as SmartRefreshLayout, dy = -300f)
            val shown = list.adapter!!.itemCount
            AccountManager.getDefault().token = token
            drag(list.parent as SmartRefreshLayout, dy = -300f)
            // The page that failed is asked for again and brings the eleventh order.
            assertEquals(shown + 1, list.adapter!!.itemCount)
        }
        retry(ordersTab(open(MainActivity::class.java)))
        retry(open(OrderSearchActivity::class.java).findViewById(R.id.rvOrderList))
    }

    @Test
    fun homeListStartsAgainFromItsFirstPageOnReturn() {
        member()
        taken(11)
        val c = opened(MainActivity::class.java)
        val list = c.get().findViewById<RecyclerView>(R.id.rvOrderList)
        assertEquals(1 + 10, list.adapter!!.itemCount)
        list.scrollToPosition(10)
        look()
        drag(c.get().findViewById(R.id.srlMain), dy = -300f)
        assertTrue(list.adapter!!.itemCount > 1 + 10)
        // Coming back to the screen reloads from page 1 and drops the appended page.
        c.pause().stop().restart().resume()
        look()
        assertEquals(1 + 10, list.adapter!!.itemCount)
    }

    @Test
    fun appendedRowsLeaveTheCountdownOfTheShownOnes() {
        val ticks = TestScheduler()
        // Trampoline runs the requests at once, and the countdown moves only when ticks is
        // advanced.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        try {
            val adapter = OrderListAdapter()
            adapter.addData(listOf(bean(1)), true)
            ticks.advanceTimeBy(30, TimeUnit.SECONDS)
            // Delivers the ticks that were posted to the main thread before the row is appended.
            shadowOf(Looper.getMainLooper()).idle()
            adapter.addData(listOf(bean(20)))
            val parent = FrameLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
            val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
            adapter.onBindViewHolder(holder, 0, mutableListOf(0L))
            // The 30 seconds before the append still count: 90 − 30 − 0 = 60, where a restarted
            // timer would show "00:01:30".
            assertEquals("00:01:00", holder.itemView.findViewById<TextView>(R.id.tvCountDown).text.toString())
            adapter.onDestroy()
        } finally {
            // Puts the real schedulers back even when an assertion fails, so later tests do not
            // inherit these.
            RxJavaPlugins.setIoSchedulerHandler(null)
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun searchShowsTheAnswerForTheLastKeywordTyped() {
        val (customer, other, search) = searchOverTwoCustomers()
        // Both searches go out before either answers; the one for the last keyword answers first.
        val requests = mutableListOf<TestScheduler>()
        // Each request gets its own scheduler, so none answers until its actions are triggered.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler().also { requests += it } }
        try {
            search.findViewById<TextView>(R.id.etKeyword).text = name(customer)
            search.findViewById<TextView>(R.id.etKeyword).text = name(other)
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // The older request answers last, and its result must not replace the list for the newer
        // keyword.
        requests.reversed().forEach { it.triggerActions(); look() }
        val list = search.findViewById<RecyclerView>(R.id.rvOrderList)
        assertEquals(listOf(false, true), listOf(customer, other).map { texts(list).contains(name(it)) })
    }

    @Test
    fun newMessagePopupClosesAfterTwoSeconds() {
        val phone = member()
        val main = open(MainActivity::class.java)
        chat(phone)
        assertTrue(main.newMessagePopup!!.isShowing)
        // Real time passes first, then the main looper runs half a second more; the popup must be
        // closed after both.
        Thread.sleep(2200)
        look()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(main.newMessagePopup!!.isShowing)
    }

    @Test
    fun newMessagePopupShowsOnTheScreenInFront() {
        val phone = member()
        val main = open(MainActivity::class.java)
        val earlier = opened(OrderSearchActivity::class.java)
        chat(phone)
        // The screen the first popup appeared on is gone before the second message arrives.
        earlier.pause().stop().destroy()
        val front = open(OrderSearchActivity::class.java)
        chat(phone)
        assertTrue(main.newMessagePopup!!.isShowing)
        // The popup hangs on the window of the screen now in front, not on the destroyed one.
        assertSame(front.window.decorView.windowToken, main.newMessagePopup!!.contentView.applicationWindowToken)
    }

    /** A paged list: page 1 holds a row, a later page answers [answer] (null: the request failed). */
    class PagedList : BaseRefreshFragment<String>() {
        val pages = mutableListOf<Int>()
        var answer: List<String>? = null
        override fun getLayoutId() = R.layout.layout_refresh
        override fun initViews(view: View) {}
        override fun getCurrentAdapter(): BaseQuickAdapter<String> = object : BaseQuickAdapter<String>(android.R.layout.simple_list_item_1, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: String) {}
        }
        override fun getData(page: Int) {
            pages += page
            (if (page == 1) listOf("a") else answer)?.let { fillData(it.toMutableList()) }
        }
    }

    @Test
    fun pagedListAsksAgainForAPageThatFailedOrCameBackEmpty() {
        val list = PagedList()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        look()
        val refresh = list.requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
        list.onLoadMore(refresh)
        list.answer = emptyList()
        list.onLoadMore(refresh)
        list.answer = listOf("b")
        list.onLoadMore(refresh)
        list.onLoadMore(refresh)
        // Page 2 is asked for three times (once failed, once empty, once filled) before page 3 is
        // asked for.
        assertEquals(listOf(2, 2, 2, 3), list.pages.filter { it > 1 })
    }

    @Test
    fun titleBarMadeInCodeTakesATitle() {
        // A TitleBar made without a layout file still finds its title view.
        val bar = TitleBar(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)).setTitle("搜索")
        assertEquals("搜索", bar.findViewById<TextView>(R.id.tv_page_title).text.toString())
    }
}
