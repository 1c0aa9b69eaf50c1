// Stand-in for WMRouter's (com.sankuai.waimai.router) Router, which no registry here serves: holds
// the root handler that requests go through, and services found by interface and key. With no
// annotation processing here, services are added with registerService.
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.HashMap;
import java.util.Map;

public final class Router {
    private static RootUriHandler sRootHandler;
    private static boolean sLazyInitDone;
    private static final Map<String, Object> sServices = new HashMap<>();

    private Router() {
    }

    public static void init(RootUriHandler rootHandler) {
        sRootHandler = rootHandler;
        sLazyInitDone = false;
    }

    /** Runs the root handler's lazyInit once, before its first request. */
    public static void startUri(UriRequest request) {
        if (sRootHandler == null) {
            throw new IllegalStateException("Router.init has not been called");
        }
        if (!sLazyInitDone) {
            sLazyInitDone = true;
            sRootHandler.lazyInit();
        }
        sRootHandler.startUri(request);
    }

    public static synchronized <T> void registerService(Class<T> type, String key, T service) {
        sServices.put(type.getName() + "#" + key, service);
    }

    /** The service registered for this interface and key, or null. */
    public static synchronized <T> T getService(Class<T> type, String key) {
        return type.cast(sServices.get(type.getName() + "#" + key));
    }
}
