/* Stand-in for the Hyphenate chat SDK's EMAMessage (stubs/, in-memory replacement): the data of one message, which
 * EMMessage wraps. The com.hyphenate.chat replacement reads and writes its fields. */
package com.hyphenate.chat.adapter.message;

import com.hyphenate.chat.EMMessage;

import java.util.concurrent.atomic.AtomicLong;

public class EMAMessage {
    private static final AtomicLong lastId = new AtomicLong();

    public String msgId;
    public String from;
    public String to;
    public String conversationId;
    public EMAMessageBody body;
    /** An EMMessage.ChatType ordinal. */
    public int chatType;
    public EMMessage.Direct direct = EMMessage.Direct.SEND;
    public EMMessage.Status status = EMMessage.Status.CREATE;
    public long msgTime;
    public long localTime;
    public boolean unread;
    /** Read by its recipient. */
    public boolean acked;
    /** Delivered to its recipient's device. */
    public boolean delivered;

    /**
     * A new outgoing message in the conversation `to`, with a local id (unique in this process, e.g. "1") and the
     * current time.
     */
    public static EMAMessage createSendMessage(String from, String to, EMAMessageBody body, int chatType) {
        EMAMessage message = new EMAMessage();
        message.msgId = String.valueOf(lastId.incrementAndGet());
        message.from = from;
        message.to = to;
        message.conversationId = to;
        message.body = body;
        message.chatType = chatType;
        message.msgTime = message.localTime = System.currentTimeMillis();
        return message;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
