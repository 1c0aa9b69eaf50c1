// Stand-in for WMRouter's (com.sankuai.waimai.router) RootUriHandler, which no registry here
// serves: tries its child handlers from the highest priority down and reports how each request
// ended to the global OnCompleteListener.
package com.sankuai.waimai.router.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RootUriHandler extends UriHandler {
    // Kept sorted by priority, highest first; equal priorities keep the order they were added in.
    private final List<UriHandler> mChildren = new ArrayList<>();
    private final List<Integer> mPriorities = new ArrayList<>();
    private OnCompleteListener mGlobalOnCompleteListener;

    /** Each request carries its own Context, so this one is not kept. */
    public RootUriHandler(Context context) {
    }

    public RootUriHandler addChildHandler(UriHandler handler, int priority) {
        int index = 0;
        while (index < mPriorities.size() && mPriorities.get(index) >= priority) {
            index++;
        }
        mChildren.add(index, handler);
        mPriorities.add(index, priority);
        return this;
    }

    public void setGlobalOnCompleteListener(OnCompleteListener listener) {
        mGlobalOnCompleteListener = listener;
    }

    /** Subclasses prepare their children here; Router calls it once, before the first request. */
    public void lazyInit() {
    }

    public void startUri(final UriRequest request) {
        if (request == null || request.getUri() == null || request.getContext() == null) {
            complete(request, UriResult.CODE_BAD_REQUEST);
            return;
        }
        handle(request, new UriCallback() {
            @Override
            public void onNext() {
                complete(request, UriResult.CODE_NOT_FOUND);
            }

            @Override
            public void onComplete(int resultCode) {
                complete(request, resultCode);
            }
        });
    }

    private void complete(UriRequest request, int resultCode) {
        if (mGlobalOnCompleteListener == null) {
            return;
        }
        if (resultCode == UriResult.CODE_SUCCESS) {
            mGlobalOnCompleteListener.onSuccess(request);
        } else {
            mGlobalOnCompleteListener.onError(request, resultCode);
        }
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return !mChildren.isEmpty();
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        next(0, request, callback);
    }

    private void next(final int index, final UriRequest request, final UriCallback callback) {
        if (index >= mChildren.size()) {
            callback.onNext();
            return;
        }
        mChildren.get(index).handle(request, new UriCallback() {
            @Override
            public void onNext() {
                next(index + 1, request, callback);
            }

            @Override
            public void onComplete(int resultCode) {
                callback.onComplete(resultCode);
            }
        });
    }
}
