package com.selvivex.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts; a null context or an empty message shows nothing.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /** A long toast shown twice in a row, for messages that must stay readable longer. */
    public static void showLongToastLong(Context context, String message) {
        // The two long toasts queue one after the other, so the same text stays up for two long
        // durations.
        show(context, message, Toast.LENGTH_LONG);
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
