/*
 * Opens one chat, with the partner id read from the "userId" extra, by adding an EaseChatFragment
 * to chat_container and giving it the whole extras bundle as its arguments. A new intent for the
 * same partner goes to the superclass. One for another partner calls finishActivity(this) and
 * starts the activity again with that intent. Back presses go only to the fragment.
 */
package com.lorvatix.business.module.message

import android.content.Intent
import com.hyphenate.easeui.ui.EaseChatFragment
import com.selvivex.library.utils.ToastUtils
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity

class ChatActivity: BaseDefaultActivity() {
    private var chatFragment: EaseChatFragment? = null
    var toChatUsername: String? = null
    var activityInstance: ChatActivity? = null

    override fun getLayoutResID(): Int = R.layout.activity_chat
    override fun initViews() {
        activityInstance = this;
        toChatUsername = intent.extras?.getString("userId")
        // A missing extras bundle, a missing id, an empty id or an id of only spaces all toast and
        // end the screen before any fragment is created.
        if (toChatUsername.isNullOrBlank()) {
            ToastUtils.showShortToast(this, "无效用户")
            finishActivity()
            return
        }
        chatFragment = EaseChatFragment()

        //pass parameters to chat fragment
        chatFragment!!.arguments = intent.extras
        supportFragmentManager.beginTransaction().add(R.id.chat_container, chatFragment!!).commit()
    }
    override fun getData() {

    }
    override fun isRegisterEventBus(): Boolean = false
    override fun onDestroy(){
        super.onDestroy();
        activityInstance = null;
    }
    override fun onNewIntent(intent: Intent) {
        val userId = intent.getStringExtra("userId");
        //如果当前的对话即为此次的对话，交给父类处理
        if (toChatUsername == userId)
            super.onNewIntent(intent)
        else {
            //保证只有一个聊天页面
            finishActivity(this)
            startActivity(intent)
        }
    }
    override fun onBackPressed() {
        chatFragment!!.onBackPressed()
    }

}
