// Stand-in for EaseUI's Utils: the screen height in pixels.
package com.hyphenate.easeui.utils;

import android.content.Context;

public class Utils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
