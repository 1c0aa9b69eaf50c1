// Stand-in for the Hyphenate chat SDK's result callback: the answer to login and logout of the
// in-memory chat replacement (EMClient).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
