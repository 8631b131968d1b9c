/* Stand-in for the Hyphenate chat SDK's EMImageMessageBody (stubs/, in-memory replacement). The image is not read,
 * so its size is 0 x 0, and with no file server its thumbnail URL is "". */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAImageMessageBody;

public class EMImageMessageBody extends EMFileMessageBody {
    private final EMAImageMessageBody body;

    EMImageMessageBody(EMAImageMessageBody body) {
        super(body);
        this.body = body;
    }

    public String thumbnailLocalPath() {
        return body.thumbnailLocalPath();
    }

    public String getThumbnailUrl() {
        return "";
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
