// Stand-in for Getui's push connection service. There is no push server here: a plain Service
// that does nothing (messages come from PushManager.deliverTransmission/deliverNotification).
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
