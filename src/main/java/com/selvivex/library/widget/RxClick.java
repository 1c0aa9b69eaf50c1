package com.selvivex.library.widget;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.selvivex.library.interfaces.OnClickListener;

import java.util.concurrent.TimeUnit;

/**
 * Click throttling: of clicks on a view within half a second, only the first reaches the listener.
 */
public class RxClick {
    private static final long WINDOW_MS = 500;

    public static void clicks(View view, OnClickListener listener) {
        // With throttleFirst, clicks at 0, 300 and 600 ms reach the listener at 0 and 600; the one
        // at 300 is dropped.
        RxView.clicks(view)
                .throttleFirst(WINDOW_MS, TimeUnit.MILLISECONDS)
                .subscribe(o -> listener.onClick(view));
    }
}
