// Stand-in for EaseUI's notifier: posts a plain Android notification for a received message of
// the in-memory chat (one per sender, replaced by the sender's next message).
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.hyphenate.chat.EMMessage;

/**
 * Posts the message as a plain notification with only a title, text, time and the stock chat icon.
 * No content intent is set, so a tap only dismisses it, whereas EaseUI's notifier opens the app.
 */
public class EaseNotifier {
    private static final String CHANNEL_ID = "chat";

    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void notify(EMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || message == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        String from = message.getFrom() == null ? "" : message.getFrom();
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(from)
                .setContentText(message.getBody().getMessage())
                .setWhen(message.getMsgTime())
                .setAutoCancel(true);
        manager.notify(from.hashCode(), builder.build());
    }
}
