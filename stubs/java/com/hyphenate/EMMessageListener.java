// Stand-in for the Hyphenate chat SDK's message listener. The in-memory replacement only fires
// onMessageReceived (on the main thread); the other callbacks belong to server features it lacks.
package com.hyphenate;

import com.hyphenate.chat.EMGroupReadAck;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    default void onMessageDelivered(List<EMMessage> messages) {
    }

    default void onReadAckForGroupMessageUpdated() {
    }

    default void onMessageRead(List<EMMessage> messages) {
    }

    default void onCmdMessageReceived(List<EMMessage> messages) {
    }

    default void onMessageChanged(EMMessage message, Object change) {
    }

    default void onGroupMessageRead(List<EMGroupReadAck> acks) {
    }

    default void onMessageRecalled(List<EMMessage> messages) {
    }
}
