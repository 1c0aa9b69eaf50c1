// Stand-in for WMRouter's (com.sankuai.waimai.router) UriCallback, which no registry here serves:
// onNext passes the request on to the next handler; onComplete ends it with a result code.
package com.sankuai.waimai.router.core;

public interface UriCallback {
    void onNext();

    void onComplete(int resultCode);
}
