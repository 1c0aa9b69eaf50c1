/*
 * Builds and caches the message-tab fragments in a map keyed by tag. create(SESSION) makes a
 * conversation list whose item clicks open that conversation through ChatUtils. create(NOTICE)
 * makes a NoticeFragment. Each fragment is built once per factory and returned from the map on
 * later calls.
 */
package com.lorvatix.business.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.ui.EmptyChatFragment;
import com.lorvatix.business.module.message.NoticeFragment;
import com.lorvatix.business.utils.ChatUtils;

import java.util.HashMap;

/**
 * Caches the message-tab fragments by tag for the activity passed in; another activity gets a new
 * factory with its own fragments.
 */
public class SecFragmentFactory {

    public static final String SESSION = "session";
    public static final String NOTICE = "notice";

    private static SecFragmentFactory fragmentFactory;
    /**
     * create returns whatever is stored under its tag, so an unknown tag gives null.
     */
    private HashMap<String, Fragment> hashMap = new HashMap<>();
    private EaseConversationListFragment conversationListFragment;
    private Fragment noticeFragment;
    /**
     * Held strongly until getDefault is called with a different activity.
     */
    private Activity activity;

    private SecFragmentFactory(Activity activity) {
        this.activity = activity;
    }

    /**
     * A different activity than the instance's (e.g. the host made again) replaces the instance.
     */
    public static SecFragmentFactory getDefault(Activity activity) {
        // Compares by reference, so the same activity instance gets back its cached fragments.
        if (fragmentFactory == null || fragmentFactory.activity != activity) {
            synchronized (SecFragmentFactory.class) {
                if (fragmentFactory == null || fragmentFactory.activity != activity) {
                    fragmentFactory = new SecFragmentFactory(activity);
                }
            }
        }
        return fragmentFactory;
    }

    public Fragment create(String tag) {
        // A null tag throws here. A second SESSION request finds the cached list and builds
        // nothing new.
        if (tag.equals(SESSION) && conversationListFragment == null) {
            //会话列表
            conversationListFragment = new EaseConversationListFragment();
            conversationListFragment.setConversationListItemClickListener(conversation -> {
                // Passes an empty first argument and the clicked conversation's id to open that
                // chat.
                ChatUtils.getInstance().chat(activity, "", conversation.conversationId());
            });

            hashMap.put(SESSION, conversationListFragment);

        } else if (hashMap.get(SESSION) instanceof EmptyChatFragment) {
            ChatUtils.getInstance().requestPermission(granted -> {
                if (granted) {
                    conversationListFragment = new EaseConversationListFragment();
                    conversationListFragment.setConversationListItemClickListener(conversation -> {
                        ChatUtils.getInstance().chat(activity, "", conversation.conversationId());
                    });

                    hashMap.put(SESSION, conversationListFragment);
                } else {
                    EmptyChatFragment emptyChatFragment = new EmptyChatFragment();
                    hashMap.put(SESSION, emptyChatFragment);
                }
            });
        }

        // Checked independently of the SESSION branch above; the notice fragment is created at
        // most once per factory.
        if (tag.equals(NOTICE) && noticeFragment == null) {
            noticeFragment = new NoticeFragment();
            hashMap.put(NOTICE, noticeFragment);
        }

        return hashMap.get(tag);
    }

}
