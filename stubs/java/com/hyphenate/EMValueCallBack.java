// Stand-in for the Hyphenate SDK's callback that answers with a value (conference, stream id).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
