/* Stand-in for the Hyphenate chat SDK's EMAVoiceMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat.adapter.message;

public class EMAVoiceMessageBody extends EMAFileMessageBody {
    private final int duration;

    /** duration: the recording's length in seconds. */
    public EMAVoiceMessageBody(String localPath, int duration) {
        super(localPath);
        this.duration = duration;
    }

    public int duration() {
        return duration;
    }
}
