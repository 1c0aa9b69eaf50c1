// Stand-in for WMRouter's (com.sankuai.waimai.router) DefaultUriRequest, which no registry here
// serves: a request that carries what the started Activity needs (extras, intent flags, request
// code, transition).
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sankuai.waimai.router.core.UriRequest;

public class DefaultUriRequest extends UriRequest {
    private final Bundle mExtras = new Bundle();
    private Integer mIntentFlags;
    private Integer mRequestCode;
    private int mEnterAnim = -1;
    private int mExitAnim = -1;

    public DefaultUriRequest(Context context, Uri uri) {
        super(context, uri);
    }

    public DefaultUriRequest setIntentFlags(int flags) {
        mIntentFlags = flags;
        return this;
    }

    /** The Activity is started for a result with this code when the Context is an Activity. */
    public DefaultUriRequest activityRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public DefaultUriRequest overridePendingTransition(int enterAnim, int exitAnim) {
        mEnterAnim = enterAnim;
        mExitAnim = exitAnim;
        return this;
    }

    public DefaultUriRequest putExtras(Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
        return this;
    }

    Bundle getExtras() {
        return mExtras;
    }

    Integer getIntentFlags() {
        return mIntentFlags;
    }

    Integer getRequestCode() {
        return mRequestCode;
    }

    int getEnterAnim() {
        return mEnterAnim;
    }

    int getExitAnim() {
        return mExitAnim;
    }
}
