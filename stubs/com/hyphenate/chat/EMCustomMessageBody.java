/* Stand-in for the Hyphenate chat SDK's EMCustomMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMACustomMessageBody;

import java.util.Map;

public class EMCustomMessageBody extends EMMessageBody {
    private final EMACustomMessageBody body;

    EMCustomMessageBody(EMACustomMessageBody body) {
        this.body = body;
    }

    public String event() {
        return body.event();
    }

    public Map<String, String> getParams() {
        return body.getParams();
    }
}
