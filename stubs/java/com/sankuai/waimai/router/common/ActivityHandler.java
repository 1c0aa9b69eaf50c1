// Part of the WMRouter (com.sankuai.waimai.router) stand-in: the handler a path registered to an
// Activity class gets; starts that Activity with the request's Uri as the Intent's data.
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriRequest;

public class ActivityHandler extends UriHandler {
    private final Class<? extends Activity> mActivityClass;

    public ActivityHandler(Class<? extends Activity> activityClass) {
        mActivityClass = activityClass;
    }

    /** A UriHandler target is used as it is; a Class target must be an Activity. */
    public static UriHandler of(Object target) {
        if (target instanceof UriHandler) {
            return (UriHandler) target;
        }
        if (target instanceof Class && Activity.class.isAssignableFrom((Class<?>) target)) {
            return new ActivityHandler(((Class<?>) target).asSubclass(Activity.class));
        }
        throw new IllegalArgumentException("Not an Activity class or a UriHandler: " + target);
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        Intent intent = new Intent(request.getContext(), mActivityClass);
        intent.setData(request.getUri());
        callback.onComplete(ActivityLauncher.start(request, intent));
    }
}
