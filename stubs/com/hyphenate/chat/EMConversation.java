/* Stand-in for the Hyphenate chat SDK's EMConversation (stubs/, in-memory replacement): one conversation of the
 * signed-in account's local store, its messages oldest first. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    synchronized void add(EMMessage message) {
        messages.add(message);
    }

    /** The messages not yet marked read (only received ones arrive unread). */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.raw.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        for (EMMessage message : messages) {
            if (Objects.equals(message.getMsgId(), msgId)) {
                message.raw.unread = false;
            }
        }
    }

    /** Marks this conversation's message msgId as read by its recipient; that message, or null without one. */
    synchronized EMMessage markAcked(String msgId) {
        EMMessage found = null;
        for (EMMessage message : messages) {
            if (Objects.equals(message.getMsgId(), msgId)) {
                message.raw.acked = true;
                found = message;
            }
        }
        return found;
    }

    /** Up to pageSize messages just before startMsgId (the latest when it is empty), oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        // Unlike the SDK, nothing is read from a database: the page comes only from this
        // conversation's list in memory.
        return ChatServer.pageBefore(messages, startMsgId, pageSize, EMMessage::getMsgId);
    }
}
