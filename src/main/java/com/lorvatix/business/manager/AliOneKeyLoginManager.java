package com.lorvatix.business.manager;

import android.app.Activity;

import com.lorvatix.business.data.HttpExtensionKt;
import com.lorvatix.business.data.repository.UserRepository;
import com.mobile.onekey.standin.OneKeyLoginService;
import com.selvivex.library.utils.LocationHelper;
import com.selvivex.library.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

/**
 * One-key login: the carrier's login service identifies the SIM's number and gives a token, which
 * the server exchanges for the member's login (app/v1/login/quick), then LoginManager goes on.
 */
public class AliOneKeyLoginManager {
    private String imei = "";
    private String oaid = "";
    private String androidId = "";
    private Activity activity;
    private OneKeyLoginService service;
    private Disposable loginDisposable;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void init(Activity activity) {
        this.activity = activity;
        service = OneKeyLoginService.getInstance(activity);
    }

    public void login() {
        if (!service.checkEnvAvailable()) {
            ToastUtils.showShortToast(activity, "当前环境不支持一键登录，请使用验证码登录");
            return;
        }
        service.getLoginToken(activity, new OneKeyLoginService.TokenListener() {
            @Override
            public void onTokenSuccess(String token) {
                service.quitLoginPage();
                loginWithToken(token);
            }

            @Override
            public void onTokenFailed(String code, String msg) {
                ToastUtils.showShortToast(activity, "一键登录失败");
            }
        });
    }

    private void loginWithToken(String token) {
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        loginDisposable = LocationHelper.requestLocation().take(1)
                .flatMap(location -> UserRepository.Companion.getDefault()
                        .loginOneKey(token, imei, oaid, androidId, location))
                .subscribe(result -> LoginManager.getDefault().loginEaseMob(result.data, result.data.phone),
                        e -> HttpExtensionKt.showAPIError(activity, e));
    }
}
