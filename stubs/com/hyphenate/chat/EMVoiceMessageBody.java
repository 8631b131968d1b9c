/* Stand-in for the Hyphenate chat SDK's EMVoiceMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final EMAVoiceMessageBody body;

    EMVoiceMessageBody(EMAVoiceMessageBody body) {
        super(body);
        this.body = body;
    }

    /** The length in seconds. */
    public int getLength() {
        return body.duration();
    }
}
