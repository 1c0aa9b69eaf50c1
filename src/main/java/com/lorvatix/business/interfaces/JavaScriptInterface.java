/*
 * Exposes methods to JavaScript running in an Android WebView; the bridge lets page scripts call
 * only methods marked @JavascriptInterface. finish() starts MainActivity from the held activity.
 * It then calls the stack manager's no-argument finishActivity, followed by finishActivity for
 * OpenWalletActivity.
 */
package com.lorvatix.business.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.selvivex.library.manager.ActivityStackManager;
import com.lorvatix.business.module.main.MainActivity;
import com.lorvatix.business.module.settleflow.OpenWalletActivity;

public class JavaScriptInterface {

    private Activity context;

    public JavaScriptInterface(Activity context) {
        this.context = context;
    }

    // 方法必须是public，且被@JavascriptInterface注解
    @JavascriptInterface
    public void start() {
    }

    @JavascriptInterface
    public void finish() {
        // The held activity launches MainActivity before the stack manager is asked to close
        // anything.
        context.startActivity(new Intent(context, MainActivity.class));
        ActivityStackManager.getAppManager().finishActivity();
        ActivityStackManager.getAppManager().finishActivity(OpenWalletActivity.class);
    }
}
