/*
 * Wraps a one-tap login SDK behind a lazily created singleton. init must run first. It starts the
 * SDK, then sets up password-free login with per-carrier configs from AutoLoginUtils, and on
 * success pre-fetches the number, reporting the outcome to the caller. login opens the
 * authorisation screen on the current activity. A returned token is exchanged with the server
 * through UserRepository and the response is handed to LoginManager. Choosing another login way
 * sets isSelectOtherLogin, which decides whether a later failure exits the app.
 */
package com.lorvatix.business.manager;

import android.app.Activity;
import android.content.Context;

import com.selvivex.library.manager.ActivityStackManager;
import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.sh.sdk.shareinstall.ShareInstall;
import com.sh.sdk.shareinstall.autologin.AutoLoginManager;
import com.sh.sdk.shareinstall.autologin.listener.AvoidPwdLoginInitListener;
import com.sh.sdk.shareinstall.autologin.listener.AvoidPwdLoginListener;
import com.sh.sdk.shareinstall.autologin.listener.PreGetNumberListener;
import com.sh.sdk.shareinstall.listener.SDKInitListener;
import com.lorvatix.business.App;
import com.lorvatix.business.data.repository.UserRepository;
import com.lorvatix.business.module.user.LoginActivity;
import com.lorvatix.business.protocol.BaseProtocol;
import com.lorvatix.business.protocol.LoginProtocol;
import com.lorvatix.business.utils.AutoLoginUtils;

import io.reactivex.observers.DefaultObserver;

import java.util.Timer;
import java.util.TimerTask;

public class OneKeyLoginManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OneKeyLoginManager instance;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        // The outer check avoids locking on every call. The inner check, inside the lock, stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new OneKeyLoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * Set true by onOtherWayLogin or through setSelectOtherLogin. While it is true, the 1001
     * failure no longer exits the app, and only setSelectOtherLogin sets it back to false.
     */
    private boolean isSelectOtherLogin = false; //是否选择了其他方式登录


    public void setSelectOtherLogin(boolean selectOtherLogin) {
        isSelectOtherLogin = selectOtherLogin;
    }

    /*********************************** 一键登录 ************************************/
    //初始化一键登录
    public void init(Context context, OnInitOneKeyLoginCallBack onCallBack) {
        // The result of this first SDK init is only logged. The caller's callback is driven solely
        // by the password-free init below, which starts right after without checking this result.
        ShareInstall.getInstance().init(context, new SDKInitListener() {
            @Override
            public void onSuccess() {
                Logger.d("Init onInitSuccess");

            }

            @Override
            public void onError(String errMsg) {
                Logger.d("Init onError" + errMsg);
            }
        });

        AutoLoginManager.getInstance().initAvoidPwd(context, AutoLoginUtils.getCmccConfig(), AutoLoginUtils.getAuthViewDynamicConfig(context),
                AutoLoginUtils.getUnicomConfig(), new AvoidPwdLoginInitListener() {
                    @Override
                    public void onInitSuccess() { //初始化成功
                        //开启预获取号码任务
                        AutoLoginManager.getInstance().preAvoidPwdLogin(new PreGetNumberListener() {
                            @Override
                            public void onPreGetNumberSuccess(String number) {
                                //预取号成功
                                Logger.d("onPreGetNumberSuccess：" + number);
                                // onCallBack may be null, in which case each outcome is only
                                // logged.
                                if (onCallBack != null) {
                                    onCallBack.onInitSuc();
                                }
                            }

                            @Override
                            public void onPreGetNumberError(String errorMsg) {
                                //预取号失败
                                Logger.d("onPreGetNumberError：" + errorMsg);
                                if (onCallBack != null) {
                                    onCallBack.onInitFail();
                                }
                            }
                        });

                    }

                    @Override
                    public void onInitError(String errorMsg) {//初始化失败
                        Logger.d("AutoLogin onInitError = " + errorMsg);
                        if (onCallBack != null) {
                            onCallBack.onInitFail();
                        }
                    }
                });
    }


    //登录
    public void login() {
        // Read once here and captured by the listener, so all later toasts, navigation and exits
        // use this activity even if another one comes to the front.
        Activity activity = App.getCurrentActivity();

        AutoLoginManager.getInstance().doAvoidPwdLogin(activity, new AvoidPwdLoginListener() {
            @Override
            public void onGetLoginTokenSuccess(String operatorType, String accessCode, String loginToken) { //获取授权码成功
                Logger.d("operatorType:" + operatorType);
                login(activity, loginToken, accessCode, operatorType);
            }

            @Override
            public void onGetLoginTokenFaild(String operatorType, String errorMsg, String errorDetail) {
                Logger.d("获取授权码失败：" + errorMsg);
                // 关闭授权界面
                AutoLoginManager.getInstance().closeOperatorActivity();
                // The app exits only when the error message is exactly 1001 and the user has not
                // chosen another login way.
                if (errorMsg.equals("1001") && !isSelectOtherLogin) {
                    //退出
                    Timer timer = new Timer();
                    // The exit runs 300 ms later on the Timer's own thread, after the
                    // authorisation screen has been asked to close.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ActivityStackManager.getAppManager().exitApplication(activity);
                        }
                    }, 300);
                }
            }

            @Override
            public void onOtherWayLogin() {
                Logger.d("onOtherWayLogin");
                // Recorded before navigating, so a failure callback that arrives after this choice
                // does not close the app.
                isSelectOtherLogin = true;
                //其他方式登录
                ActivityUtils.Companion.startActivity(activity, new LoginActivity());
                AutoLoginManager.getInstance().closeOperatorActivity();
            }
        });
    }


    private void login(Activity activity, String loginToken, String accessCode, String operatorType) {
        // Exchanges the token, access code and operator type for a login result. On success,
        // response.data and its phone go to LoginManager. On failure, a toast is shown and the
        // normal login screen opens.
        UserRepository.Companion.getDefault().loginOneKey(loginToken, accessCode, operatorType).subscribe(new DefaultObserver<BaseProtocol<LoginProtocol>>() {
            @Override
            public void onNext(BaseProtocol<LoginProtocol> response) {
                LoginManager.getDefault().loginEaseMob(response.data, response.data.phone);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(activity, "一键登录失败");
                ActivityUtils.Companion.startActivity(activity, new LoginActivity());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * init reports through these: onInitSuc after a successful pre-fetch, and onInitFail if either
     * the init or the pre-fetch fails.
     */
    public interface OnInitOneKeyLoginCallBack {
        void onInitSuc();

        void onInitFail();
    }

}
