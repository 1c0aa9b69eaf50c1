// Stand-in for the Hyphenate SDK's message: a text or location message with string attributes,
// kept in memory by the chat manager.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private String from;
    private String to;
    private final long msgTime;
    private final EMTextMessageBody body;
    private final Map<String, String> attributes;
    private volatile boolean unread;

    private EMMessage(String from, String to, long msgTime, EMTextMessageBody body, Map<String, String> attributes) {
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.body = body;
        this.attributes = attributes;
    }

    /** A text message from the signed-in user to the given user. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, System.currentTimeMillis(),
                new EMTextMessageBody(content), new HashMap<>());
    }

    /** A location message from the signed-in user to the given user. */
    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, System.currentTimeMillis(),
                new EMLocationMessageBody(locationAddress, latitude, longitude), new HashMap<>());
    }

    /** The receiver's copy: same content, unread. */
    EMMessage copyAsReceived() {
        EMMessage copy;
        synchronized (attributes) {
            copy = new EMMessage(from, to, msgTime, body, new HashMap<>(attributes));
        }
        copy.unread = true;
        return copy;
    }

    public String getFrom() {
        return from;
    }

    /** Lets a test or a person simulate another sender. */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public String getStringAttribute(String key, String defaultValue) {
        synchronized (attributes) {
            String value = attributes.get(key);
            return value == null ? defaultValue : value;
        }
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
