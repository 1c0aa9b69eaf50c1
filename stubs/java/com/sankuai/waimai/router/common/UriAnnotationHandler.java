// Stand-in for WMRouter's (com.sankuai.waimai.router) UriAnnotationHandler, which no registry here
// serves: handles Uris with its scheme and host whose path was registered. With no annotation
// processing here, paths are added with register().
package com.sankuai.waimai.router.common;

import android.net.Uri;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.HashMap;
import java.util.Map;

public class UriAnnotationHandler extends UriHandler {
    private final String mScheme;
    private final String mHost;
    private final Map<String, UriHandler> mPathHandlers = new HashMap<>();

    public UriAnnotationHandler(String defaultScheme, String defaultHost) {
        mScheme = defaultScheme;
        mHost = defaultHost;
    }

    /**
     * Routes scheme://host/path to target: an Activity class (started with the request's extras)
     * or a UriHandler. The interceptors run before that target, after this handler's own.
     * exported is taken for the registration form only: no request here is marked as coming
     * from outside the app, so every path is open to all requests.
     */
    public void register(String path, Object target, boolean exported, UriInterceptor... interceptors) {
        UriHandler handler = ActivityHandler.of(target);
        if (interceptors != null) {
            for (UriInterceptor interceptor : interceptors) {
                handler.addInterceptor(interceptor);
            }
        }
        mPathHandlers.put(normalize(path), handler);
    }

    /** Registrations are made with register(); there is nothing to load. */
    public void lazyInit() {
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return find(request.getUri()) != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        UriHandler handler = find(request.getUri());
        if (handler == null) {
            callback.onNext();
        } else {
            handler.handle(request, callback);
        }
    }

    private UriHandler find(Uri uri) {
        if (uri == null || !mScheme.equalsIgnoreCase(uri.getScheme()) || !mHost.equalsIgnoreCase(uri.getHost())) {
            return null;
        }
        return mPathHandlers.get(normalize(uri.getPath()));
    }

    private static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
