/* Stand-in for the Hyphenate chat SDK's EMAFileMessageBody (stubs/, in-memory replacement): a body made from a
 * local file. There is no file server here, so the remote URL stays "". */
package com.hyphenate.chat.adapter.message;

import java.io.File;

public abstract class EMAFileMessageBody extends EMAMessageBody {
    private final String localUrl;
    private long fileLength;

    EMAFileMessageBody(String localPath) {
        this.localUrl = localPath;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** The file's name, "" without a path. */
    public String displayName() {
        return localUrl == null ? "" : new File(localUrl).getName();
    }

    public String getRemoteUrl() {
        return "";
    }

    /** Kept with the body; nothing here reads it back. */
    public void setFileLength(long length) {
        fileLength = length;
    }
}
