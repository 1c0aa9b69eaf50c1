/*
 * Drives the steps after login. loginEaseMob stores the login response and, when chat credentials
 * are present, signs into the chat SDK on a thread pool. It then checks device binding on the
 * server, and that result feeds a settlement-step check that picks the next screen. Chat success
 * and chat failure both continue to the device check, so a chat error does not stop login. Either
 * server check, on error, shows a toast and goes back to LoginActivity. Screens are started from
 * App.getCurrentActivity(), and openMainActivity moves to that activity's UI thread before
 * dismissing loading and switching screens.
 */
package com.lorvatix.business.manager;

import com.hyphenate.EMCallBack;
import com.selvivex.library.manager.ActivityStackManager;
import com.selvivex.library.utils.ActivityUtils;
import com.selvivex.library.utils.ThreadPool;
import com.selvivex.library.utils.ToastUtils;
import com.selvivex.library.widget.WeakRefHandler;
import com.lorvatix.business.App;
import com.lorvatix.business.data.repository.UserRepository;
import com.lorvatix.business.module.live.LiveMainActivity;
import com.lorvatix.business.module.live.RealNameActivity;
import com.lorvatix.business.module.main.MainActivity;
import com.lorvatix.business.module.settleflow.OpenWalletActivity;
import com.lorvatix.business.module.settleflow.RealNameAuthActivity;
import com.lorvatix.business.module.user.BindMobileActivity;
import com.lorvatix.business.module.user.InputCaptchaActivity;
import com.lorvatix.business.module.user.LoginActivity;
import com.lorvatix.business.module.wallet.SignActivity;
import com.lorvatix.business.protocol.BaseProtocol;
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol;
import com.lorvatix.business.protocol.LoginProtocol;
import com.lorvatix.business.protocol.SettleStepProtocol;
import com.lorvatix.business.utils.ActivityUtil;
import com.lorvatix.business.utils.ChatUtils;
import com.lorvatix.business.widget.loading.GlobalLoading;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginManager {

    private volatile static LoginManager instance;

    private LoginManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the constructed instance visible to
     * other threads.
     */
    public static LoginManager getDefault() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void loginEaseMob(LoginProtocol user, String mobile) {
        // The token and ids are stored before the chat login and either server check is made.
        saveUser(user,mobile);
        // A missing dto, a null user name or an empty user name skips chat login and goes straight
        // to the device check.
        if (user.easeMobDto == null || user.easeMobDto.userName == null || user.easeMobDto.userName.isEmpty())
            checkDeviceRelevanceStatus();
        else {
            // Within this class, only openMainActivity dismisses this indicator.
            GlobalLoading.getDefault().show();

            // Submits the chat login to the pool instead of running it on the calling thread; the
            // next check starts from the chat callback.
            ThreadPool.submit(() -> ChatUtils.getInstance().login(user.easeMobDto.userName
                    , user.easeMobDto.password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            checkDeviceRelevanceStatus();
                        }

                        @Override
                        public void onError(int code, String error) {
                            checkDeviceRelevanceStatus();
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    }));
        }
    }

    public void checkDeviceRelevanceStatus() {
        // No scheduler is applied here, so the thread for onNext depends on how the repository
        // builds the observable. The Disposable is not kept, so the request cannot be cancelled
        // from here.
        UserRepository.Companion.getDefault().checkDeviceRelevanceStatus().subscribe(new Observer<BaseProtocol<DeviceRelevanceStatusProtocol>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseProtocol<DeviceRelevanceStatusProtocol> data) {
                // A null associate id passes false as hasBindDevice, and any non-null id passes
                // true.
                if (data.data.getAssociateId() == null) {
                    checkSettle(false);
                } else {
                    checkSettle(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(App.getCurrentActivity(), e.getMessage());
                ActivityUtil.Companion.startWithLoginState(App.getCurrentActivity(), new LoginActivity());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void checkSettle(Boolean hasBindDevice) {
        UserRepository.Companion.getDefault().checkSettleStep().subscribe(new Observer<BaseProtocol<SettleStepProtocol>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseProtocol<SettleStepProtocol> protocol) {
                // Step 1 opens RealNameActivity when bound, else RealNameAuthActivity. Steps 2 and
                // 9 go to openMainActivity(true) when bound, else OpenWalletActivity. Step 3
                // always opens SignActivity. Steps 4 and 99 pass the flag straight to
                // openMainActivity. For example, step 4 with hasBindDevice false opens
                // MainActivity after the delay.
                int step = protocol.data.getStep();
                switch (step) {
                    case 1:
                        if (hasBindDevice){
                            ActivityUtils.Companion.startActivity(App.getCurrentActivity(),new RealNameActivity());
                        } else {
                            ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new RealNameAuthActivity());
                        }
                        break;
                    case 2:
                        if (hasBindDevice) openMainActivity(true);
                        else
                            ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new OpenWalletActivity());
                        break;
                    case 3:
                        ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new SignActivity());
                        break;
                    case 4:
                        openMainActivity(hasBindDevice);
                        break;
                    case 9:
                        if (hasBindDevice) openMainActivity(true);
                        else  ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new OpenWalletActivity());
                        break;
                    case 99:
                        openMainActivity(hasBindDevice);
                        break;
                    // Any other step opens no screen.
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Handles a failed settlement check the same way as a failed device check: toast
                // the message, then return to login.
                ToastUtils.showShortToast(App.getCurrentActivity(), e.getMessage());
                ActivityUtil.Companion.startWithLoginState(App.getCurrentActivity(), new LoginActivity());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Writes mobile, token, user id and auth state. Chat id and password change only when the
     * response has easeMobDto; otherwise earlier values stay.
     */
    private void saveUser(LoginProtocol user, String mobile) {
        AccountManager.getDefault().setMobile(mobile);
        AccountManager.getDefault().setToken(user.token);
        AccountManager.getDefault().setUserId(user.userId);
        if (user.easeMobDto != null) {
            AccountManager.getDefault().setChatId(user.easeMobDto.userName);
            AccountManager.getDefault().setChatPassword(user.easeMobDto.password);
        }
        AccountManager.getDefault().setPersonalAuthState(user.authStatus);
    }

    private void openMainActivity(Boolean hasBindDevice) {
        // App.getCurrentActivity() must be non-null here, because the toast and the loading
        // dismissal run on its UI thread.
        App.getCurrentActivity().runOnUiThread(() -> {
            GlobalLoading.getDefault().dismiss();

            ToastUtils.showShortToast(App.getCurrentActivity(), "登录成功");

            // This message callback handles nothing; the handler is used only to post the delayed
            // runnable.
            WeakRefHandler handler = new WeakRefHandler(msg -> {
                return false;
            });

            // Runs 860 ms later, and App.getCurrentActivity() is read again at that time, so it
            // may be a different activity from the one above.
            handler.postDelayed(() -> {
                // A bound device leads to LiveMainActivity; otherwise the next screen is
                // MainActivity.
                if (hasBindDevice)
                    ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new LiveMainActivity());
                else ActivityUtils.Companion.startActivity(App.getCurrentActivity(), new MainActivity());

                // The captcha, bind-mobile and login activities are closed only after the next
                // screen has been started.
                ActivityStackManager.getAppManager().finishActivity(InputCaptchaActivity.class);
                ActivityStackManager.getAppManager().finishActivity(BindMobileActivity.class);
                ActivityStackManager.getAppManager().finishActivity(LoginActivity.class);
            }, 860);
        });

    }

}
