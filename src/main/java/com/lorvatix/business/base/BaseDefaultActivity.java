/*
 * Maps the library activity's layout, view and data hooks onto its own abstract methods. It ties
 * EventBus registration and RxJava subscriptions to the activity lifecycle. Subclasses opt into
 * EventBus through isRegisterEventBus and hand subscriptions to addDisposable so onDestroy can
 * cancel them.
 */
package com.lorvatix.business.base;

import com.selvivex.library.base.BaseActivity;
import com.lorvatix.business.manager.AccountManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class BaseDefaultActivity extends BaseActivity {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public int getLayoutId() {
        return getLayoutResID();
    }

    public abstract int getLayoutResID();

    @Override
    public void initView() {
        // Registration runs before initViews, so subscribers are in place when subclass views are
        // set up.
        if (isRegisterEventBus()) EventBus.getDefault().register(this);
        initViews();
    }

    public abstract void initViews();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void requestData() {
        getData();
    }

    public abstract void getData();

    public abstract boolean isRegisterEventBus();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
        try {
            // isRegisterEventBus must answer the same way here as in initView. Unregister failures
            // are only printed.
            if (isRegisterEventBus()) EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * 判断用户是否已登录
     */
    public boolean isLogin() {
        return AccountManager.getDefault().isLogin();
    }

}
