package com.selvivex.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: inflates getLayoutId(), then calls initView and requestData;
 * subscriptions added with addDisposable end with the fragment.
 */
public abstract class BaseFragment extends Fragment {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        requestData();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void requestData();

    public void showToast(String content) {
        ToastUtils.showShortToast(getContext(), content);
    }

    public void start(BaseActivity target) {
        ActivityUtils.Companion.startActivity(getActivity(), target);
    }

    public void start(BaseActivity target, Bundle bundle) {
        ActivityUtils.Companion.startActivity(getActivity(), target, bundle);
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
