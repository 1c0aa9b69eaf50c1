// Stand-in for WMRouter's (com.sankuai.waimai.router) UriRequest, which no registry here serves:
// a Uri to open, with the Context to open it from.
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

import com.sankuai.waimai.router.Router;

public class UriRequest {
    private final Context mContext;
    private final Uri mUri;

    public UriRequest(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public Context getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mUri;
    }

    /** Whether handlers should run without their interceptors; no request here asks for that. */
    public boolean isSkipInterceptors() {
        return false;
    }

    /** Sends this request through the root handler given to Router.init. */
    public void start() {
        Router.startUri(this);
    }

    @Override
    public String toString() {
        return String.valueOf(mUri);
    }
}
