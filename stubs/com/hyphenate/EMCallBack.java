/* Stand-in for the Hyphenate chat SDK's EMCallBack (stubs/, in-memory replacement): the outcome of one operation. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
