/*
 * Robolectric tests that drive the chat features end to end. They cover how the chat login follows
 * the app's sign-in, the message screen's conversations and notices, sending and receiving inside
 * a chat, the new-message popup and unread badge, location messages, the session fragment factory
 * and the unread and contact bookkeeping. Each test signs in a new member and talks to a peer with
 * a new "c"-prefixed id from freshPhone, so conversations left by earlier tests are never matched.
 * Messages come in through receive, which sets the sender and runs the main looper so listeners
 * update the screens before the asserts. started consumes the queue of launched intents, so
 * launches are checked in the order they happened.
 */
package com.lorvatix.business.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.dao.EaseContractDBManager
import com.hyphenate.easeui.ui.EaseConversationListFragment
import com.hyphenate.easeui.ui.StaticMapActivity
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.SecFragmentFactory
import com.lorvatix.business.module.main.MainActivity
import com.lorvatix.business.module.message.ChatActivity
import com.lorvatix.business.module.message.IMFragment
import com.lorvatix.business.module.message.MessageActivity
import com.lorvatix.business.module.message.NoticeFragment
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.settle
import com.lorvatix.business.utils.ChatUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 12: the chat account, the message screens, the chat and its notices. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Grants the permissions before every test, so no chat screen stops at a permission request.
     */
    @Before
    fun grant() = grantAll()

    /**
     * Opens a chat through ChatUtils the way the app does, with nickname "客户". It then builds
     * ChatActivity from the intent that call started, so the screen gets exactly the extras the
     * app sets.
     */
    private fun openChat(from: Activity, userId: String): ChatActivity {
        ChatUtils.getInstance().chat(from, "客户", userId)
        settle()
        return open(ChatActivity::class.java, started(ChatActivity::class.java))
    }

    /**
     * Returns the first ListView in the window's view tree; the !! fails the test if the screen
     * has none.
     */
    private fun list(a: Activity): ListView = find(a.window.decorView, ListView::class.java)!!

    private fun click(list: ListView, position: Int) {
        // getView with a null convertView builds a new row for the position, so the adapter's
        // item-click listener gets a real row view; the id passed is 0.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        settle()
    }

    @Test
    fun chatAccountFollowsSignInAndSignOut() {
        signIn()
        val im = EMClient.getInstance()
        // The chat user must be "b" followed by the account's user id, and the second assert ties
        // AccountManager.chatId to that same value.
        assertEquals("b" + AccountManager.getDefault().userId, im.currentUser)
        assertEquals(AccountManager.getDefault().chatId, im.currentUser)

        val setting = open(SettingActivity::class.java)
        setting.findViewById<View>(R.id.btnLoginOut).performClick()
        // Logging out asks for confirmation, so the right button of the latest dialog is pressed;
        // settle lets the logout finish before both the chat client and the account are checked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRight).performClick()
        settle()
        assertFalse(im.isLoggedInBefore)
        assertFalse(AccountManager.getDefault().isLogin())
    }

    @Test
    fun messageScreenShowsConversationsAndNotices() {
        signIn()
        val other = "c" + freshPhone()
        // The message arrives before MainActivity opens, so the conversation list is built with it
        // already present. The "1" expected among the texts matches that single unread message.
        receive(other, "明天几点到")
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.ivChat).performClick()
        settle()
        val messages = open(MessageActivity::class.java, started(MessageActivity::class.java))

        val shown = texts(messages)
        assertTrue(shown.containsAll(listOf("会话", "通知", other, "明天几点到", "1")))
        assertTrue(shown.contains("欢迎入驻快扳，完成实名认证和钱包开通后即可接单。"))
        // The notices are fetched after the message screen was shown, so this checks that the
        // screen left every notice, and at least one, with readStatus 1.
        val notices = await(UserRepository.getDefault()!!.getNotice(1, 15)).data.messageRespList
        assertTrue(notices.isNotEmpty() && notices.all { it.readStatus == 1 })

        // Row 0 is the only conversation; tapping it must start ChatActivity with the peer's id as
        // userId.
        click(list(messages), 0)
        assertEquals(other, started(ChatActivity::class.java).getStringExtra("userId"))
    }

    @Test
    fun chatShowsSendsReceivesAndGoesBack() {
        signIn()
        val other = "c" + freshPhone()
        receive(other, "在吗")
        val chat = openChat(open(MessageActivity::class.java), other)
        assertTrue(texts(chat).contains("在吗"))

        // Relies on the first EditText and first Button in view order being the chat's input box
        // and send control.
        find(chat.window.decorView, EditText::class.java)!!.setText("马上到")
        find(chat.window.decorView, Button::class.java)!!.performClick()
        settle()
        assertTrue(texts(chat).contains("马上到"))
        // The conversation is keyed by the peer's id, and its last message must be addressed to
        // the peer, which shows the text was sent to the other side.
        assertEquals(other, EMClient.getInstance().chatManager().getAllConversations()[other]!!.lastMessage.to)

        // A message received while the chat is open must appear without reopening the screen.
        receive(other, "好的")
        assertTrue(texts(chat).contains("好的"))
        chat.onBackPressed()
        assertTrue(chat.isFinishing)
    }

    @Test
    fun newMessagePopupAndUnreadBadge() {
        signIn()
        val other = "c" + freshPhone()
        // The controller is kept so the activity can be paused and resumed later to make it
        // recheck the badge.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        settle()
        val badge = main.findViewById<View>(R.id.ivHaveUnReadMsg)
        assertEquals(View.INVISIBLE, badge.visibility)

        // The nickname travels in the message's USER_NAME attribute, set by send, and the popup
        // must show it.
        receive(other, "你好", "王老板")
        val popup = main.newMessagePopup!!
        assertTrue(popup.isShowing)
        assertEquals("王老板", popup.contentView.findViewById<TextView>(R.id.tvNewMsgNickName).text.toString())
        assertEquals(View.VISIBLE, badge.visibility)

        // Tapping the popup opens the chat. Finishing that chat and then pausing and resuming
        // MainActivity must leave the badge INVISIBLE again, because the message has now been
        // read.
        popup.contentView.performClick()
        settle()
        open(ChatActivity::class.java, started(ChatActivity::class.java)).finish()
        controller.pause().resume()
        settle()
        assertEquals(View.INVISIBLE, badge.visibility)
    }

    @Test
    fun locationMessageOpensStaticMap() {
        signIn()
        val other = "c" + freshPhone()
        // The location message is addressed to the current user, and send then sets the peer as
        // sender, so it arrives as an incoming location message.
        send(EMMessage.createLocationSendMessage(30.57, 104.06, "成都市武侯区天府大道", EMClient.getInstance().currentUser), other)
        val chat = openChat(open(MessageActivity::class.java), other)
        assertTrue(texts(chat).contains("成都市武侯区天府大道"))

        click(list(chat), 0)
        val intent = started(StaticMapActivity::class.java)
        // The map screen gets the coordinates as double extras; 1e-9 is the tolerance for
        // comparing doubles.
        assertEquals(30.57, intent.getDoubleExtra("intent_extra_latitude", 0.0), 1e-9)
        assertEquals(104.06, intent.getDoubleExtra("intent_extra_longitude", 0.0), 1e-9)
        val map = open(StaticMapActivity::class.java, intent)
        // The title bar's first child is clicked, and that must finish the map screen.
        map.findViewById<View>(com.hyphenate.easeui.R.id.title_bar).let { bar ->
            ((bar as android.view.ViewGroup).getChildAt(0)).performClick()
        }
        assertTrue(map.isFinishing)
    }

    @Test
    fun secFragmentFactoryAndImFragmentWorkWhereHosted() {
        signIn()
        val other = "c" + freshPhone()
        receive(other, "报价多少")
        val host = open(FragmentActivity::class.java)
        val factory = SecFragmentFactory.getDefault(host)
        val session = factory.create(SecFragmentFactory.SESSION) as EaseConversationListFragment
        // The factory caches the session list, so a second create(SESSION) returns the same
        // instance, while NOTICE yields a NoticeFragment.
        assertSame(session, factory.create(SecFragmentFactory.SESSION))
        assertTrue(factory.create(SecFragmentFactory.NOTICE) is NoticeFragment)
        val im = IMFragment()
        // commitNow attaches both fragments synchronously, so their views exist before the
        // asserts. Both go into the content container.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, session).add(android.R.id.content, im).commitNow()
        settle()
        assertNotNull(im.view)
        assertTrue(texts(host).contains("报价多少"))

        // The session fragment was added first, so its list is the first ListView found under the
        // host.
        click(list(host), 0)
        assertEquals(other, started(ChatActivity::class.java).getStringExtra("userId"))
    }

    @Test
    fun chatClicksWorkAfterTheHostIsMadeAgain() {
        signIn()
        val other = "c" + freshPhone()
        receive(other, "还在吗")
        // The message screen made again (as after a rotation) still opens a tapped conversation.
        val messages = Robolectric.buildActivity(MessageActivity::class.java).setup().recreate()
        settle()
        click(list(messages.get()), 0)
        assertEquals(other, started(ChatActivity::class.java).getStringExtra("userId"))

        // The factory's session list belongs to the activity that asks for it, not a closed one.
        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val old = SecFragmentFactory.getDefault(first.get()).create(SecFragmentFactory.SESSION)
        first.destroy()
        val host = open(FragmentActivity::class.java)
        val session = SecFragmentFactory.getDefault(host).create(SecFragmentFactory.SESSION)
        // A session fragment made for a destroyed activity must not be handed to a new host; the
        // new one must also open the tapped conversation.
        assertNotSame(old, session)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, session).commitNow()
        settle()
        click(list(host), 0)
        assertEquals(other, started(ChatActivity::class.java).getStringExtra("userId"))
    }

    // ---- the rules the jobs rest on

    @Test
    fun unreadCountAndContactsOfReceivedMessages() {
        signIn()
        val a = "c" + freshPhone()
        val b = "c" + freshPhone()
        val chats = EMClient.getInstance().chatManager()
        receive(a, "一", "甲")
        receive(a, "二", "甲老板")
        receive(b, "三", "乙")
        // The unread count spans all conversations: 2 from the first peer plus 1 from the second
        // makes 3.
        assertEquals(3, chats.unreadMessageCount)

        val contact = EaseContractDBManager.getInstance().queryContract(app, a)
        // The contact keeps the nickname of the latest message, holds type 2 for a peer, and is
        // stored once even though two messages arrived.
        assertEquals("甲老板", contact.nickName)
        assertEquals(2, contact.type)
        assertEquals(1, EaseContractDBManager.getInstance().queryAll(contact.userId).count { it.contractId == a })

        openChat(open(MessageActivity::class.java), a)
        // Opening the chat with the first peer reads its 2 messages, leaving the other peer's 1.
        assertEquals(1, chats.unreadMessageCount)
    }

    @Test
    fun chatUtilsExtrasAndTheInvalidUser() {
        signIn()
        ChatUtils.getInstance().chat(open(MessageActivity::class.java), "客户甲", "c1")
        settle()
        val intent = started(ChatActivity::class.java)
        // ChatUtils puts chatType 1, the nickname and the user id into the intent.
        assertEquals(1, intent.getIntExtra("chatType", 0))
        assertEquals("客户甲", intent.getStringExtra("nickName"))
        assertEquals("c1", intent.getStringExtra("userId"))
        // single fails unless the member's own contact row, keyed by imUser, exists exactly once;
        // it holds type 1, where peers hold 2.
        val me = EaseContractDBManager.getInstance().queryAll(AccountManager.getDefault().userId)
            .single { it.contractId == AccountManager.getDefault().imUser }
        assertEquals(1, me.type)

        // An empty userId makes ChatActivity show a toast and finish at once.
        val blank = open(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("userId", ""))
        assertEquals("无效用户", ShadowToast.getTextOfLatestToast())
        assertTrue(blank.isFinishing)
    }
}
