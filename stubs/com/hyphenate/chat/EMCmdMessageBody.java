/* Stand-in for the Hyphenate chat SDK's EMCmdMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMACmdMessageBody;

public class EMCmdMessageBody extends EMMessageBody {
    private final EMACmdMessageBody body;

    EMCmdMessageBody(EMACmdMessageBody body) {
        this.body = body;
    }

    public String action() {
        return body.action();
    }

    public boolean isDeliverOnlineOnly() {
        return body.isDeliverOnlineOnly();
    }
}
