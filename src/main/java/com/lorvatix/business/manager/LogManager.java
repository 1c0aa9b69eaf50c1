/*
 * Registers a Logger adapter using pretty formatting, the fixed tag and hidden thread info. Its
 * isLoggable returns false for every priority, so this adapter prints nothing.
 */
package com.lorvatix.business.manager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class LogManager {

    private final static String TAG = "sgb-business";

    public static void init() {
        final PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .tag(TAG)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {

            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

}
