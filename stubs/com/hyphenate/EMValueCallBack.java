/* Stand-in for the Hyphenate chat SDK's EMValueCallBack (stubs/, in-memory replacement): an operation's value or error. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);
}
