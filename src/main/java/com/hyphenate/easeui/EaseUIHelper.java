/*
 * Sets up the chat SDK for one user and turns each received chat message into a stored contact
 * record and a notification. init must run first: it saves the user id in preferences, prepares
 * the database helper and builds chat options. When EaseUI init succeeds, it also registers the
 * message listener. For each incoming message the listener reports a count to the optional
 * callback, upserts a contact row keyed by sender and the saved user id, and hands the message to
 * the notifier. The singleton's context, EaseUI reference and callback are shared state for these
 * steps.
 */
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupReadAck;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.dao.AbstractDbManager;
import com.hyphenate.easeui.dao.EaseContractDBManager;
import com.hyphenate.easeui.dao.EaseContractEntity;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.PreferenceManager;

import java.util.List;

/**
 * UI Helper class
 * you can new one or extend this class
 */
public class EaseUIHelper {
    private static EaseUIHelper instance;
    private Context appContext;
    protected EMMessageListener messageListener = null;
    private OnUnReadCallBack onUnReadCallBack;

    /**
     * Lazily creates the single helper; synchronized so that concurrent first calls get the same
     * instance.
     */
    public static synchronized EaseUIHelper getInstance() {
        if (instance == null) {
            instance = new EaseUIHelper();
        }
        return instance;
    }

    private EaseUI easeUI;

    /**
     * init  helper
     */
    public void init(Context context, final String userId) {
        // Saved before anything else because the listener and EaseContractDBManager.queryContract
        // read this id back from preferences to tag and find contact rows.
        SharedPreferencesUtils.setParam(context, AppConfig.USER_ID, userId);
        // Runs before the listener is registered, so it precedes any insertContract call made from
        // incoming messages.
        AbstractDbManager.initOpenHelper(context);
        EMOptions options = initChatOptions();

        // appContext, easeUI and the listener are set only when this returns true; otherwise
        // easeUI stays null and getNotifier would throw.
        if (EaseUI.getInstance().init(context, options)) {
            appContext = context;
            easeUI = EaseUI.getInstance();
            easeUI.init(appContext, options);
            EMClient.getInstance().setDebugMode(true);
            setGlobalListeners();
            initDbDao();
        }

        /**
         * init global variable
         */
        PreferenceManager.init(context);


    }

    /**
     * 设置未读消息数监听
     */
    public void setOnUnReadCallBack(OnUnReadCallBack onUnReadCallBack) {
        this.onUnReadCallBack = onUnReadCallBack;
    }

    /**
     * 设置未读消息数
     */
    public void setUnReadCount(int unReadCount, EMMessage message) {
        // With no callback registered the count is simply dropped.
        if (onUnReadCallBack != null) {
            onUnReadCallBack.onReadMessage(unReadCount, message);
        }
    }

    private void initDbDao() {

    }


    /**
     * set global listener
     */
    protected void setGlobalListeners() {
        registerMessageListener();
    }

    /**
     * Contact invitations need confirmation, and read acks are on while delivery acks are off.
     */
    private EMOptions initChatOptions() {
        EMOptions options = new EMOptions();
        // change to need confirm contact invitation
        options.setAcceptInvitationAlways(false);
        // set if need read ack
        options.setRequireAck(true);
        // set if need delivery ack
        options.setRequireDeliveryAck(false);
        return options;
    }

    /**
     * get instance of EaseNotifier
     */
    public EaseNotifier getNotifier() {
        // Usable only after a successful init, since easeUI is null before that.
        return easeUI.getNotifier();
    }

    /**
     * 注册消息监听事件
     */
    protected void registerMessageListener() {
        // Only onMessageReceived does any work; every other callback is left empty.
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                if (messages != null) {
                    if (messages.size() > 0) {
                        for (EMMessage message : messages) {
                            String nickName = message.getStringAttribute(Constant.USER_NAME, "");
                            String userAvatar = message.getStringAttribute(Constant.HEAD_IMAGE_URL, "");
                            String contractId = message.getFrom();
                            // Passes the size of the whole batch rather than a running count, so a
                            // batch of 3 messages fires the callback three times, each with 3.
                            setUnReadCount(messages.size(), message);
                            EaseContractEntity contract = new EaseContractEntity();
                            // The row's owner is the user id saved in init, or an empty string if
                            // none was saved.
                            contract.setUserId((String) SharedPreferencesUtils.getParam(appContext, AppConfig.USER_ID, ""));
                            contract.setContractId(contractId);
                            contract.setNickName(nickName);
                            contract.setAvatar(userAvatar);
                            contract.setType(2);
                            // An existing row for this sender and user gets a refreshed nickname
                            // and avatar instead of a duplicate insert.
                            EaseContractDBManager.getInstance().insertContract(appContext, contract);
                            getNotifier().notify(message);
                        }
                    }
                }
            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {

            }

            @Override
            public void onReadAckForGroupMessageUpdated() {

            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {

            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }

            @Override
            public void onGroupMessageRead(List<EMGroupReadAck> note) {

            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {

            }
        };
        // Registering with the chat manager routes every received batch through onMessageReceived
        // above.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * 是否已登录环信
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public interface OnUnReadCallBack {
        void onReadMessage(int unReadCount, EMMessage message);
    }
}
