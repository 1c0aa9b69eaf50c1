// Stand-in for a carrier one-key (SIM phone number) login service. There is no carrier here: the
// "SIM number" comes from the Java system property onekey.standin.phone (no default). When it is
// set, the environment is available and the token is "onekey-" + that number (the app's REST
// stand-in maps such a token back to the number); when unset, getLoginToken fails with code
// "600008". No authorization page is shown; results come on the main thread.
package com.mobile.onekey.standin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OneKeyLoginService {

    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed(String code, String msg);
    }

    private static final String PHONE_PROPERTY = "onekey.standin.phone";
    private static OneKeyLoginService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private OneKeyLoginService() {
    }

    public static synchronized OneKeyLoginService getInstance(Context context) {
        if (instance == null) instance = new OneKeyLoginService();
        return instance;
    }

    public boolean checkEnvAvailable() {
        return phone() != null;
    }

    public void getLoginToken(Activity activity, final TokenListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String phone = phone();
                if (phone == null) {
                    listener.onTokenFailed("600008", "no SIM number here");
                } else {
                    listener.onTokenSuccess("onekey-" + phone);
                }
            }
        });
    }

    /** Drops a token not yet delivered, as closing the authorization page would. */
    public void quitLoginPage() {
        handler.removeCallbacksAndMessages(null);
    }

    private static String phone() {
        String phone = System.getProperty(PHONE_PROPERTY);
        return phone == null || phone.isEmpty() ? null : phone;
    }
}
