/*
 * Forwards each message to a Callback that it holds only weakly, so queued messages do not keep
 * that callback alive.
 */
package com.selvivex.library.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * handler弱引用,防止内存泄露
 */
public class WeakRefHandler extends Handler {
    // 申明为弱引用
    private WeakReference<Callback> mWeakReference;

    public WeakRefHandler(Callback callback) {
        // 实例该处handler会连接到当前线程的Looper
        super();
        mWeakReference = new WeakReference<>(callback);
    }

    public WeakRefHandler(Callback callback, Looper looper) {
        // 连接到指定线程looper上。
        super(looper);
        mWeakReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the callback is collected, messages are dropped silently. The caller must hold a
        // strong reference for as long as messages matter.
        if (mWeakReference != null && mWeakReference.get() != null) {
            // 此处调用接口方法
            mWeakReference.get().handleMessage(msg);
        }
    }
}
