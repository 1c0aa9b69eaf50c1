// Stand-in for Getui's push entry point. There is no push server here. Once initialize and
// registerPushIntentService have both been called, the registered GTIntentService subclass is
// created with its no-arg constructor (a plain object, see GTIntentService) and given this
// process's client id ("standin-" + a random UUID, the same for the whole process) through
// onReceiveClientId. A person running the program, or a test, sends messages with
// deliverTransmission and deliverNotification; they are dropped while no service is registered.
// All callbacks run on the main thread with the application Context.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = "standin-" + UUID.randomUUID().toString().replace("-", "");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private GTIntentService service;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        appContext = context.getApplicationContext();
        start();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        GTIntentService created;
        try {
            created = serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + serviceClass.getName(), e);
        }
        created.attachApplicationContext(context.getApplicationContext());
        service = created;
        start();
    }

    /** Sends a pass-through message: onReceiveMessageData with the payload's UTF-8 bytes. */
    public void deliverTransmission(Context context, String payload) {
        final GTIntentService target = startedService();
        if (target == null) return;
        final Context app = context.getApplicationContext();
        final GTTransmitMessage message = new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8));
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveMessageData(app, message);
            }
        });
    }

    /** Sends a notification message: onNotificationMessageArrived. */
    public void deliverNotification(Context context, String title, String content) {
        final GTIntentService target = startedService();
        if (target == null) return;
        final Context app = context.getApplicationContext();
        final GTNotificationMessage message = new GTNotificationMessage(title, content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onNotificationMessageArrived(app, message);
            }
        });
    }

    private GTIntentService startedService() {
        return appContext == null ? null : service;
    }

    private void start() {
        final GTIntentService target = startedService();
        if (target == null) return;
        final Context app = appContext;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveClientId(app, clientId);
            }
        });
    }
}
