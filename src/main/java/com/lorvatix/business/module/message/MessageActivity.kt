package com.lorvatix.business.module.message

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.ui.EaseConversationListFragment
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.utils.ChatUtils
import kotlinx.android.synthetic.main.activity_message_tab.*

class MessageActivity:BaseDefaultActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_message_tab

    override fun initViews() {
        vpOrderList.adapter = MyViewPagerAdapter(this, supportFragmentManager)
        tbOrderType.setupWithViewPager(vpOrderList)
    }

    override fun getData() {

    }

    override fun isRegisterEventBus(): Boolean = false
    // Two pages: index 0 is the conversation list and any other index is the notice list. Both
    // fragments are created once with the adapter and reused; a conversation list the screen
    // restored (after a rotation) is taken over, so it gets the click listener too.
    class MyViewPagerAdapter(activity: Activity, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val TITLE_ARRAY = arrayOf("会话", "通知")
        private var conversationListFragment: EaseConversationListFragment =
            fm.fragments.filterIsInstance<EaseConversationListFragment>().firstOrNull() ?: EaseConversationListFragment()
        private val noticeFragment: NoticeFragment = NoticeFragment()
        public override fun getItem(position: Int): Fragment {
            return if (position == 0) conversationListFragment else noticeFragment
        }

        override fun getCount(): Int {
            return TITLE_ARRAY.size
        }

        /**
         * Valid positions are 0 and 1 only, because the count comes from TITLE_ARRAY.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return TITLE_ARRAY[position]
        }

        /**
         * Tapping a conversation opens the chat, using the conversation id as the target user and
         * an empty string for the other argument.
         */
        init {
            //set click listener
            conversationListFragment.setConversationListItemClickListener(object :
                EaseConversationListFragment.EaseConversationListItemClickListener {
                override fun onListItemClicked(conversation: EMConversation) {
                   ChatUtils.getInstance().chat(activity, "", conversation.conversationId());
                }
            })
        }
    }
}
