// Stand-in for the Hyphenate SDK's chat manager: an in-memory chat with no server. Each user has
// a store of conversations; a sent message goes into the sender's conversation with its receiver
// and, as an unread received message, into the receiver's conversation with its sender. When the
// receiver is the signed-in user, the message listeners get it on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** A message without a receiver goes nowhere. */
    public void sendMessage(EMMessage message) {
        String to = message.getTo();
        if (to == null) {
            return;
        }
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        String from = message.getFrom() == null ? "" : message.getFrom();
        EMMessage received = message.copyAsReceived();
        synchronized (this) {
            if (!from.equals(to)) {
                message.setUnread(false);
                conversation(from, to, true).addMessage(message);
            }
            conversation(to, from, true).addMessage(received);
        }
        if (to.equals(EMClient.getInstance().getCurrentUser())) {
            // Listeners run on the main thread here, whereas the SDK calls them on its own thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                List<EMMessage> messages = Collections.singletonList(received);
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(messages);
                }
            });
        }
    }

    /** The signed-in user's conversation with the given user; null when absent and not created. */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        // The type is not used; one conversation is kept per id whatever its type.
        return conversation(currentOwner(), id, createIfNotExists);
    }

    /** The signed-in user's conversations by the other user's id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(store(currentOwner()));
    }

    /** Received messages of the signed-in user not yet read. */
    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : store(currentOwner()).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    private String currentOwner() {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? "" : user;
    }

    private Map<String, EMConversation> store(String owner) {
        Map<String, EMConversation> store = stores.get(owner);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(owner, store);
        }
        return store;
    }

    private EMConversation conversation(String owner, String id, boolean create) {
        Map<String, EMConversation> store = store(owner);
        EMConversation conversation = store.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id);
            store.put(id, conversation);
        }
        return conversation;
    }
}
