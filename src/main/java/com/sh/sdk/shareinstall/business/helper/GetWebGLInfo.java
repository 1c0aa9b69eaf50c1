/*
 * Hosts a WebView that loads a bundled HTML page reading the device's WebGL version and renderer,
 * and receives the result through a JavaScript bridge. Construction inflates the layout and
 * configures the WebView, recording the failure and finish of this step in StepRecorder under the
 * timeAll key. When the page calls jsToApp, non-empty values are saved through SpUtil and passed
 * to the listener. A parse failure reports two empty strings instead.
 */
package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sh.sdk.shareinstall.R;
import com.sh.sdk.shareinstall.bean.WebGLBean;
import com.sh.sdk.shareinstall.business.record.StepRecorder;
import com.sh.sdk.shareinstall.business.util.LogUtil;
import com.sh.sdk.shareinstall.business.util.SpUtil;
import com.sh.sdk.shareinstall.business.util.TextUtil;
import com.sh.sdk.shareinstall.listener.WebGListener;

/**
 * WebView 获取 WebGL 版本和渲染器信息
 */
public class GetWebGLInfo extends LinearLayout {

    private WebGListener webGListener;

    private WebView webView;

    public GetWebGLInfo(Context context, String timeAll) {
        this(context, null, timeAll);
    }

    public GetWebGLInfo(Context context, AttributeSet attrs, String timeAll) {
        this(context, attrs, 0, timeAll);
    }

    /**
     * recordFinish sits in finally, so it is recorded on both paths. A failure records
     * recordFailure first and then recordFinish.
     */
    public GetWebGLInfo(Context context, AttributeSet attrs, int defStyleAttr, String timeAll) {
        super(context, attrs, defStyleAttr);
        // The application context is kept for storage from the bridge, so saving does not depend
        // on this view's context.
        appContext = context.getApplicationContext();
        try {
            LayoutInflater.from(context).inflate(R.layout.activity_translucent, this, true);
            setupWebView();
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
            StepRecorder.getInstance().recordFailure(timeAll);
        }finally {
            StepRecorder.getInstance().recordFinish(timeAll);
        }
    }

    private void setupWebView() {
        // If the inflated layout lacks web_view, webView is null and the next line throws. The
        // constructor's catch turns that into a recorded failure.
        webView = findViewById(R.id.web_view);  // 需在布局中添加此 ID
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);      // 不使用缓存

        // 添加 JavaScript 接口
        webView.addJavascriptInterface(new JsBridge(), "android");
        // 加载本地 HTML
        webView.loadUrl("file:///android_asset/webgl_info.html");
    }

    /**
     * Must be set before the page calls back. A result that arrives earlier is saved but never
     * delivered.
     */
    public void setWebGListener(WebGListener webGListener) {
        this.webGListener = webGListener;
    }

    private void notifyFinish(String version, String renderer) {
        if (webGListener != null) {
            webGListener.onGetWebFinish(version, renderer);
        }
    }

    // 应用级 Context
    private Context appContext;

    // JavaScript 接口类
    public class JsBridge {
        /**
         * Called by the page with a JSON string. It runs on the WebView's background thread, so
         * the listener is invoked on that thread too.
         */
        @JavascriptInterface
        public void jsToApp(String jsonData) {
            try {
                WebGLBean webGLInfo = WebGLInfoParser.getInstance().parse(jsonData);
                //如果不是空的话再保存
                if (!TextUtil.isEmpty(webGLInfo.getVersion())){
                    SpUtil.put(appContext, "webgl_gv",webGLInfo.getVersion());
                }
                if (!TextUtil.isEmpty(webGLInfo.getRenderer())){
                    SpUtil.put(appContext, "webgl_gr",webGLInfo.getRenderer());
                }
                // 回调监听器
                notifyFinish(webGLInfo.getVersion(), webGLInfo.getRenderer());
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
                notifyFinish("", "");
            }

        }
    }
}
