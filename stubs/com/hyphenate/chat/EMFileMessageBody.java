/* Stand-in for the Hyphenate chat SDK's EMFileMessageBody (stubs/, in-memory replacement): a body made from a
 * file. Every account uses this one device, so the file counts as downloaded when it is there. */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAFileMessageBody;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

    private final EMAFileMessageBody body;

    EMFileMessageBody(EMAFileMessageBody body) {
        this.body = body;
    }

    public String displayName() {
        return body.displayName();
    }

    /** SUCCESSED when the local file exists, else PENDING. */
    public EMDownloadStatus downloadStatus() {
        String path = body.getLocalUrl();
        return path != null && new File(path).exists() ? EMDownloadStatus.SUCCESSED : EMDownloadStatus.PENDING;
    }

    public String getLocalUrl() {
        return body.getLocalUrl();
    }

    public String getRemoteUrl() {
        return body.getRemoteUrl();
    }
}
