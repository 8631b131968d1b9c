/* Stand-in for the Hyphenate chat SDK's EMChatManager (stubs/, in-memory replacement): the local store of each
 * account that signs in on this device (kept when it signs out), sending through ChatServer, and the message
 * listeners, which are called on the chat service's thread. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.adapter.message.EMACmdMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** The error code for work that needs a signed-in account. */
    static final int USER_NOT_LOGIN = 201;

    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** Account -> its conversations by id, in the order they were made. */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    /** Nothing to load: the store is kept in memory. */
    public void loadAllConversations() {
    }

    /** The signed-in account's conversations (none while nobody is signed in). */
    private Map<String, EMConversation> store() {
        String user = client.getCurrentUser();
        return stores.computeIfAbsent(user == null ? "" : user, key -> new LinkedHashMap<>());
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
            boolean createIfNotExists) {
        EMConversation conversation = store().get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            store().put(id, conversation);
        }
        return conversation;
    }

    /** Every conversation in the local store, also those without messages yet. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(store());
    }

    /** Removes the conversation with its messages (this store keeps no messages apart from it). */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        // deleteMessages is ignored, whereas in the SDK false keeps the messages in its database.
        return store().remove(id) != null;
    }

    private EMConversation conversationOf(EMAMessage message) {
        return getConversation(message.conversationId,
            EMConversation.EMConversationType.values()[message.chatType], true);
    }

    /**
     * Keeps the message in its local conversation (commands excepted), then on the chat service's thread: stores it
     * on the server, stamps the server time, sets SUCCESS and tells the status callback; it fails with
     * USER_NOT_LOGIN when nobody is signed in.
     */
    public void sendMessage(EMMessage message) {
        EMAMessage raw = message.raw;
        if (!(raw.body instanceof EMACmdMessageBody)) {
            conversationOf(raw).add(message);
        }
        ChatServer.post(() -> {
            EMCallBack callback = message.statusCallback;
            String user = client.getCurrentUser();
            if (user == null) {
                message.setStatus(EMMessage.Status.FAIL);
                if (callback != null) {
                    callback.onError(USER_NOT_LOGIN, "User is not logged in");
                }
                return;
            }
            raw.msgTime = System.currentTimeMillis();
            ChatServer.store(raw, user);
            message.setStatus(EMMessage.Status.SUCCESS);
            if (callback != null) {
                callback.onSuccess();
            }
            deliverPending();
        });
    }

    /** Marks the message msgId from `to` as read on the server, which hands the read ack on to its sender. */
    public void ackMessageRead(String to, String msgId) {
        String user = client.getCurrentUser();
        // Unlike the SDK, where this can throw HyphenateException, it never throws, and it does
        // nothing while nobody is signed in.
        if (user != null) {
            ChatServer.ack(user, to, msgId);
            ChatServer.post(this::deliverPending);
        }
    }

    /**
     * Pages back on the server's copy of the conversation, like EMConversation.loadMoreMsgFromDB; answers on the
     * chat service's thread.
     */
    public void asyncFetchHistoryMessage(String conversationId, EMConversation.EMConversationType type, int pageSize,
            String startMsgId, EMValueCallBack<EMCursorResult<EMMessage>> callback) {
        // type is not used: the history is looked up by the signed-in account and conversationId
        // alone.
        ChatServer.post(() -> {
            String user = client.getCurrentUser();
            if (user == null) {
                callback.onError(USER_NOT_LOGIN, "User is not logged in");
                return;
            }
            List<EMMessage> page = new ArrayList<>();
            for (EMAMessage message : ChatServer.history(user, conversationId, startMsgId, pageSize)) {
                page.add(new EMMessage(message));
            }
            callback.onSuccess(new EMCursorResult<>(page));
        });
    }

    /**
     * On the chat service's thread: takes the signed-in account's waiting messages from the server, joins them to
     * their conversations as unread (commands excepted), takes its read acks and marks its own copies of those
     * messages acked; then hands the messages to the listeners, and the read ones it holds to onMessageRead.
     */
    void deliverPending() {
        String user = client.getCurrentUser();
        if (user == null) {
            return;
        }
        List<EMMessage> messages = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMAMessage raw : ChatServer.takePending(user)) {
            EMMessage message = new EMMessage(raw);
            if (raw.body instanceof EMACmdMessageBody) {
                commands.add(message);
            } else {
                conversationOf(raw).add(message);
                messages.add(message);
            }
        }
        List<EMMessage> read = new ArrayList<>();
        for (EMAMessage raw : ChatServer.takeAcks(user)) {
            EMConversation conversation = getConversation(raw.conversationId,
                EMConversation.EMConversationType.values()[raw.chatType], false);
            EMMessage message = conversation == null ? null : conversation.markAcked(raw.msgId);
            if (message != null) {
                read.add(message);
            }
        }
        for (EMMessageListener listener : listeners) {
            if (!messages.isEmpty()) {
                listener.onMessageReceived(messages);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
            if (!read.isEmpty()) {
                listener.onMessageRead(read);
            }
        }
    }
}
