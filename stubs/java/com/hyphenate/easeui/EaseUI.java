// Stand-in for the EaseUI kit's entry point, over the in-memory chat replacement: set up once,
// it holds the kit's notifier.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private EaseNotifier notifier;

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /** True on the first call only; later calls change nothing. The options need no setup here. */
    public synchronized boolean init(Context context, EMOptions options) {
        if (notifier != null) {
            return false;
        }
        notifier = new EaseNotifier(context.getApplicationContext());
        return true;
    }

    /** Null before init. */
    public synchronized EaseNotifier getNotifier() {
        return notifier;
    }
}
