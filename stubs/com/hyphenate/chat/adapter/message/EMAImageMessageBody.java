/* Stand-in for the Hyphenate chat SDK's EMAImageMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat.adapter.message;

public class EMAImageMessageBody extends EMAFileMessageBody {
    private final String thumbnailPath;

    public EMAImageMessageBody(String localPath, String thumbnailPath) {
        super(localPath);
        this.thumbnailPath = thumbnailPath;
    }

    public String thumbnailLocalPath() {
        return thumbnailPath;
    }
}
