// Stand-in for EaseUI's PreferenceManager. The kit over the in-memory chat keeps no settings, so
// init has nothing to load.
package com.hyphenate.easeui.utils;

import android.content.Context;

public class PreferenceManager {

    public static void init(Context context) {
    }
}
