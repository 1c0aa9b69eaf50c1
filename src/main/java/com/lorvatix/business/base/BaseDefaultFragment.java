/*
 * Maps the library fragment's layout, view and data hooks onto abstract methods and ties EventBus
 * registration to the fragment lifecycle. It works like the activity base but without subscription
 * tracking.
 */
package com.lorvatix.business.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selvivex.library.base.BaseFragment;

import org.simple.eventbus.EventBus;

public abstract class BaseDefaultFragment extends BaseFragment {
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cached on attach so subclasses can use it as a context field.
        activity = getActivity();
    }

    @Override
    public int getLayoutId() {
        return getLayoutResID();
    }

    public abstract int getLayoutResID();

    @Override
    public void initView(View view) {
        if (isRegisterEventBus()) EventBus.getDefault().register(this);
        initViews(view);
    }

    public abstract void initViews(View view);

    @Override
    public void requestData() {
        getData();
    }

    public abstract void getData();

    public abstract boolean isRegisterEventBus();

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters only when isRegisterEventBus still returns true. Exceptions are printed
            // and swallowed.
            if (isRegisterEventBus()) EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
