/* Stand-in for the Hyphenate chat SDK's EMACmdMessageBody (stubs/, in-memory replacement): a command, never
 * kept in a conversation. */
package com.hyphenate.chat.adapter.message;

public class EMACmdMessageBody extends EMAMessageBody {
    private final String action;
    private boolean deliverOnlineOnly;

    public EMACmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    /** When set, the server drops the command for a recipient who is not signed in. */
    public void deliverOnlineOnly(boolean onlineOnly) {
        deliverOnlineOnly = onlineOnly;
    }

    public boolean isDeliverOnlineOnly() {
        return deliverOnlineOnly;
    }
}
