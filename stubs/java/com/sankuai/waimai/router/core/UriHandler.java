// Stand-in for WMRouter's (com.sankuai.waimai.router) UriHandler, which no registry here serves:
// one step of routing. handle() passes on requests it should not handle, runs its interceptors on
// the others, then handleInternal().
package com.sankuai.waimai.router.core;

public abstract class UriHandler {
    /** Null until an interceptor is added. */
    protected ChainedInterceptor mInterceptor;

    public UriHandler addInterceptor(UriInterceptor interceptor) {
        if (interceptor != null) {
            if (mInterceptor == null) {
                mInterceptor = new ChainedInterceptor();
            }
            mInterceptor.addInterceptor(interceptor);
        }
        return this;
    }

    public void handle(final UriRequest request, final UriCallback callback) {
        if (!shouldHandle(request)) {
            callback.onNext();
            return;
        }
        if (mInterceptor != null && !request.isSkipInterceptors()) {
            mInterceptor.intercept(request, new UriCallback() {
                @Override
                public void onNext() {
                    handleInternal(request, callback);
                }

                @Override
                public void onComplete(int resultCode) {
                    callback.onComplete(resultCode);
                }
            });
        } else {
            handleInternal(request, callback);
        }
    }

    protected abstract boolean shouldHandle(UriRequest request);

    /** Ends with callback.onComplete(code), or callback.onNext() to let the next handler try. */
    protected abstract void handleInternal(UriRequest request, UriCallback callback);
}
