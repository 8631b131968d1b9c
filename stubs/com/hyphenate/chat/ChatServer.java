/* Replacement of the Hyphenate chat server (stubs/, in-memory; no SDK class): one per process. It keeps each chat's
 * history for both parties, each account's messages and read acks not yet delivered, and push tokens; the client's
 * work runs on its one thread, "chat-service". */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMACmdMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class ChatServer {
    private static final ExecutorService thread = Executors.newSingleThreadExecutor(work -> {
        Thread t = new Thread(work, "chat-service");
        t.setDaemon(true);
        return t;
    });
    /** Chat key (the two accounts) -> its messages, oldest first. */
    private static final Map<String, List<EMAMessage>> histories = new HashMap<>();
    /** Account -> messages waiting for it to sign in. */
    private static final Map<String, List<EMAMessage>> pending = new HashMap<>();
    /** Account -> its sent messages read by their recipients, the acks not yet delivered to it. */
    private static final Map<String, List<EMAMessage>> pendingAcks = new HashMap<>();
    private static final Map<String, String> pushTokens = new HashMap<>();

    private ChatServer() {
    }

    /** For tests: forgets all messages and tokens, and gives the device a new client, signed out, with no store. */
    public static synchronized void reset() {
        histories.clear();
        pending.clear();
        pendingAcks.clear();
        pushTokens.clear();
        EMClient.instance = new EMClient();
    }

    /** The push token bound to the account, or null. */
    public static synchronized String getPushToken(String user) {
        return pushTokens.get(user);
    }

    /** Binds the token to the account; null unbinds. */
    static synchronized void setPushToken(String user, String token) {
        if (token == null) {
            pushTokens.remove(user);
        } else {
            pushTokens.put(user, token);
        }
    }

    static void post(Runnable work) {
        thread.execute(work);
    }

    private static List<EMAMessage> chat(String a, String b) {
        String key = a.compareTo(b) < 0 ? a + '\n' + b : b + '\n' + a;
        return histories.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /**
     * Keeps a copy of a sent message in its chat's history (commands excepted) and for its recipient, unless it is
     * an online-only command and the recipient is not the account signed in (signedIn).
     */
    static synchronized void store(EMAMessage sent, String signedIn) {
        EMAMessage copy = copyFor(sent, sent.from);
        if (sent.body instanceof EMACmdMessageBody) {
            // The sender is the only account signed in on this client, so an online-only command
            // is kept only when sent to oneself; any other is dropped.
            if (((EMACmdMessageBody) sent.body).isDeliverOnlineOnly() && !sent.to.equals(signedIn)) {
                return;
            }
        } else {
            chat(sent.from, sent.to).add(copy);
        }
        pending.computeIfAbsent(sent.to, k -> new ArrayList<>()).add(copy);
    }

    /** The account's waiting messages, as received copies; they count as delivered from now on. */
    static synchronized List<EMAMessage> takePending(String user) {
        List<EMAMessage> taken = new ArrayList<>();
        List<EMAMessage> waiting = pending.remove(user);
        if (waiting != null) {
            for (EMAMessage message : waiting) {
                message.delivered = true;
                taken.add(copyFor(message, user));
            }
        }
        return taken;
    }

    /** Marks the message msgId in the chat of user and peer as read, and keeps the read ack for its sender. */
    static synchronized void ack(String user, String peer, String msgId) {
        for (EMAMessage message : chat(user, peer)) {
            if (message.msgId.equals(msgId)) {
                message.acked = true;
                pendingAcks.computeIfAbsent(message.from, k -> new ArrayList<>()).add(copyFor(message, message.from));
            }
        }
    }

    /** The read acks waiting for the account, as its copies of the messages read; they count as delivered. */
    static synchronized List<EMAMessage> takeAcks(String user) {
        List<EMAMessage> taken = pendingAcks.remove(user);
        return taken == null ? new ArrayList<>() : taken;
    }

    /** A page of the chat of user and peer (see pageBefore), as the user's copies. */
    static synchronized List<EMAMessage> history(String user, String peer, String startMsgId, int size) {
        List<EMAMessage> page = new ArrayList<>();
        for (EMAMessage message : pageBefore(chat(user, peer), startMsgId, size, m -> m.msgId)) {
            page.add(copyFor(message, user));
        }
        return page;
    }

    /**
     * The message as the account `viewer` holds it: sent by it, or received (unread until read), in the
     * conversation named after the other account (for a group, after the group), stored now.
     */
    private static EMAMessage copyFor(EMAMessage message, String viewer) {
        boolean sent = viewer.equals(message.from);
        EMAMessage copy = new EMAMessage();
        copy.msgId = message.msgId;
        copy.from = message.from;
        copy.to = message.to;
        copy.conversationId = sent || message.chatType != 0 ? message.to : message.from;
        copy.body = message.body;
        copy.chatType = message.chatType;
        copy.direct = sent ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE;
        copy.status = EMMessage.Status.SUCCESS;
        copy.msgTime = message.msgTime;
        copy.localTime = System.currentTimeMillis();
        copy.acked = message.acked;
        copy.delivered = message.delivered;
        copy.unread = !sent && !message.acked;
        return copy;
    }

    /**
     * Up to size items just before the one with id startId (the latest when startId is empty or null), oldest
     * first; none when no item has that id.
     */
    static <T> List<T> pageBefore(List<T> items, String startId, int size, Function<T, String> idOf) {
        int end = items.size();
        if (startId != null && !startId.isEmpty()) {
            end = -1;
            for (int i = 0; i < items.size(); i++) {
                if (startId.equals(idOf.apply(items.get(i)))) {
                    end = i;
                }
            }
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>(items.subList(Math.max(0, end - size), end));
    }
}
