/* Stand-in for the Hyphenate chat SDK's EMATextMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat.adapter.message;

public class EMATextMessageBody extends EMAMessageBody {
    private final String text;

    public EMATextMessageBody(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
