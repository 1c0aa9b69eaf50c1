package com.lorvatix.business;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dorvoria.lib_router.service.UserService;
import com.hyphenate.easeui.EaseUIHelper;
import com.igexin.sdk.PushManager;
import com.lorvatix.business.manager.AccountManager;
import com.lorvatix.business.manager.CrashHandler;
import com.lorvatix.business.manager.LogManager;
import com.lorvatix.business.module.WebViewActivity;
import com.lorvatix.business.module.device.DeviceListActivity;
import com.lorvatix.business.module.device.MyDeviceActivity;
import com.lorvatix.business.module.device.ShowPictureActivity;
import com.lorvatix.business.module.main.MainActivity;
import com.lorvatix.business.module.message.MessageActivity;
import com.lorvatix.business.module.order.LiveActivity;
import com.lorvatix.business.module.order.OrderConfirmActivity;
import com.lorvatix.business.module.order.OrderDetailActivity;
import com.lorvatix.business.module.order.TimerActivity;
import com.lorvatix.business.module.setting.SettingActivity;
import com.lorvatix.business.module.user.LoginActivity;
import com.lorvatix.business.module.user.UserInfoActivity;
import com.lorvatix.business.service.GTPushService;
import com.lorvatix.business.utils.LocalAddressHelper;
import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.UriAnnotationHandler;
import com.selvivex.lib.router.RC;
import com.selvivex.lib.router.compact.KBRootUriHandler;
import com.selvivex.library.utils.LocationHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The application: starts the app's managers and SDKs, and keeps the activity in front.
 */
public class App extends Application {
    private static App instance;
    private static Activity currentActivity;
    public static IWXAPI wxApi;
    /** The order whose write-off code the home screen asks for on the "getCode" event. */
    public static final AtomicReference<String> needWriteOffOrderId = new AtomicReference<>();
    private boolean pushStarted;

    public static Context getAppContext() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        CrashHandler.getInstance().initCrashHandler(this);
        LogManager.init();
        LocationHelper.init(this);
        LocalAddressHelper.init(this);
        EaseUIHelper.getInstance().init(this, AccountManager.getDefault().getUserId());
        String wxAppId = getString(R.string.wx_app_id);
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        initRouter();
        EventBus.getDefault().register(this);
    }

    private void initRouter() {
        KBRootUriHandler root = new KBRootUriHandler(this, RC.SCHEME, RC.PAGE);
        UriAnnotationHandler pages = root.getMUriAnnotationHandler();
        pages.register(RC.PAGE_WEB, WebViewActivity.class, false);
        pages.register(RC.PAGE_TIMER, TimerActivity.class, false);
        pages.register(RC.PAGE_SETTING, SettingActivity.class, false);
        pages.register(RC.PAGE_MSG_LIST, MessageActivity.class, false);
        pages.register(RC.PAGE_LOGIN, LoginActivity.class, false);
        pages.register(RC.PAGE_HOME, MainActivity.class, false);
        pages.register(RC.PAGE_DEVICE_LIST, DeviceListActivity.class, false);
        pages.register(RC.PAGE_MY_DEVICE, MyDeviceActivity.class, false);
        pages.register(RC.PAGE_USER_INFO, UserInfoActivity.class, false);
        pages.register(RC.PAGE_IMAGE_VIEWER, ShowPictureActivity.class, false);
        pages.register(RC.PAGE_ORDER_DETAIL, OrderDetailActivity.class, false);
        pages.register(RC.PAGE_ORDER_CONFIRM, OrderConfirmActivity.class, false);
        pages.register(RC.PAGE_LIVE, LiveActivity.class, false);
        Router.init(root);
        Router.registerService(UserService.class, RC.SERVICE_USER, AccountManager.getDefault());
    }

    /** The push SDK starts once the user has agreed to the user agreement (SplashActivity). */
    @Subscriber(tag = "tag_user_agree_agreement", mode = ThreadMode.MAIN)
    public void onUserAgreeAgreement(String ignored) {
        if (!pushStarted) {
            pushStarted = true;
            PushManager.getInstance().initialize(this);
            PushManager.getInstance().registerPushIntentService(this, GTPushService.class);
        }
    }

    private static class CurrentActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
