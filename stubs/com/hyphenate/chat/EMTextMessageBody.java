/* Stand-in for the Hyphenate chat SDK's EMTextMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMATextMessageBody;

public class EMTextMessageBody extends EMMessageBody {
    private final EMATextMessageBody body;

    EMTextMessageBody(EMATextMessageBody body) {
        this.body = body;
    }

    public String getMessage() {
        return body.text();
    }
}
