// Stand-in for WMRouter's (com.sankuai.waimai.router) OnCompleteListener, which no registry here
// serves: told how each request started through the root handler ended.
package com.sankuai.waimai.router.core;

public interface OnCompleteListener {
    void onSuccess(UriRequest request);

    void onError(UriRequest request, int resultCode);
}
