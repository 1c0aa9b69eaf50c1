// Stand-in for the Hyphenate chat SDK's client. No chat server can be reached here: this keeps
// the signed-in user in memory and hands out the in-memory chat manager and the conference stand-in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final int ERROR_INVALID_USER_NAME = 101;
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMConferenceManager conferenceManager = new EMConferenceManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Any non-empty user name signs in; the password is not checked (there is no server). */
    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.isEmpty()) {
            callBack.onError(ERROR_INVALID_USER_NAME, "user name is empty");
            return;
        }
        currentUser = userName;
        // The callback runs at once on the caller's thread; the SDK answers later on its own
        // thread.
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** The replacement writes no SDK log, so there is nothing to switch. */
    public void setDebugMode(boolean debugMode) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }
}
