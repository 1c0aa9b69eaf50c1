// Stand-in for WMRouter's (com.sankuai.waimai.router) DefaultOnCompleteListener, which no registry
// here serves: logs requests that could not be opened.
package com.sankuai.waimai.router.components;

import android.util.Log;

import com.sankuai.waimai.router.core.OnCompleteListener;
import com.sankuai.waimai.router.core.UriRequest;

public class DefaultOnCompleteListener implements OnCompleteListener {
    public static final DefaultOnCompleteListener INSTANCE = new DefaultOnCompleteListener();

    @Override
    public void onSuccess(UriRequest request) {
    }

    @Override
    public void onError(UriRequest request, int resultCode) {
        Log.w("Router", "Could not open " + request + ": result " + resultCode);
    }
}
