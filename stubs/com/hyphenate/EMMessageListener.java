/* Stand-in for the Hyphenate chat SDK's EMMessageListener (stubs/, in-memory replacement): message events, called on the chat service's thread. */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);

    /** Group read receipts; this replacement has no groups, so nothing calls it. */
    default void onGroupMessageRead(List<?> acks) {
    }

    default void onReadAckForGroupMessageUpdated() {
    }
}
