// Stand-in for WMRouter's (com.sankuai.waimai.router) RegexAnnotationHandler, which no registry
// here serves: handles Uris whose whole text matches a registered regular expression. With no
// annotation processing here, patterns are added with register().
package com.sankuai.waimai.router.regex;

import com.sankuai.waimai.router.common.ActivityHandler;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriInterceptor;
import com.sankuai.waimai.router.core.UriRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RegexAnnotationHandler extends UriHandler {
    private final List<Pattern> mPatterns = new ArrayList<>();
    private final List<UriHandler> mHandlers = new ArrayList<>();

    /**
     * Routes Uris matching regex to target: an Activity class or a UriHandler. Patterns are tried
     * in the order registered. exported is taken for the registration form only (see
     * UriAnnotationHandler.register).
     */
    public void register(String regex, Object target, boolean exported, UriInterceptor... interceptors) {
        UriHandler handler = ActivityHandler.of(target);
        if (interceptors != null) {
            for (UriInterceptor interceptor : interceptors) {
                handler.addInterceptor(interceptor);
            }
        }
        mPatterns.add(Pattern.compile(regex));
        mHandlers.add(handler);
    }

    /** Registrations are made with register(); there is nothing to load. */
    public void lazyInit() {
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return find(request) != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        UriHandler handler = find(request);
        if (handler == null) {
            callback.onNext();
        } else {
            handler.handle(request, callback);
        }
    }

    private UriHandler find(UriRequest request) {
        if (request.getUri() == null) {
            return null;
        }
        String text = request.getUri().toString();
        for (int i = 0; i < mPatterns.size(); i++) {
            if (mPatterns.get(i).matcher(text).matches()) {
                return mHandlers.get(i);
            }
        }
        return null;
    }
}
