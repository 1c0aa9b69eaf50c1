// Stand-in for WMRouter's (com.sankuai.waimai.router) StartUriHandler, which no registry here
// serves: the last resort; starts an ACTION_VIEW Intent for the Uri, for whatever app declares it.
package com.sankuai.waimai.router.common;

import android.content.Intent;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriRequest;

public class StartUriHandler extends UriHandler {
    @Override
    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUri());
        callback.onComplete(ActivityLauncher.start(request, intent));
    }
}
