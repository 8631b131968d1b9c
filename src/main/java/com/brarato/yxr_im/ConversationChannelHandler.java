package com.brarato.yxr_im;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.b_2;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import f.a.c.a.i_2;
import f.a.c.a.j_2;
import f.a.c.a.j_2.c_2;
import f.a.c.a.j_2.d_2;

import g.z.c.h_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves the conversation-list calls and forwards message events from the SDK. Received messages
 * and read changes go to chatChannel, and list changes go to channel.
 */
public final class ConversationChannelHandler implements c_2, MainThreadHost {
    private final Context context;
    private final j_2 channel;
    private final j_2 chatChannel;
    private EMChatManager chatManager;

    public ConversationChannelHandler(
        Context context,
        j_2 channel,
        j_2 chatChannel
    ) {
        h_2.f(context, "context");
        h_2.f(channel, "channel");
        h_2.f(chatChannel, "chatChannel");
        this.context = context;
        this.channel = channel;
        this.chatChannel = chatChannel;
    }

    private final void notifyListUpdated() {
        runOnMainThread(() -> {
            LinkedList list = this.collectConversations();
            this.channel.c("updateList", list);
        });
    }

    /**
     * Returns an empty list when there is no manager or no conversations. Order follows the SDK
     * map's iteration order.
     */
    private final LinkedList collectConversations() {
        LinkedList list = new LinkedList();
        EMChatManager manager = this.chatManager;
        if (manager != null) {
            Map conversations = manager.getAllConversations();
            if (conversations != null) {
                Iterable iterable = conversations.values();
                if (iterable != null) {
                    for (Object element : iterable) {
                        EMConversation conversation = (EMConversation) element;
                        h_2.e(conversation, "it");
                        list.add(MessageMapperKt.conversationToMap(conversation));
                    }
                }
            }
        }

        return list;
    }

    /**
     * A missing isDeleteMessages returns with no answer. ok stays false when there is no manager,
     * and the list is pushed again only after a successful delete.
     */
    private final void deleteConversation(i_2 call, d_2 result) {
        runOnMainThread(() -> {
            String cid = (String)call.a("conversationId");
            boolean ok = false;
            Boolean isDeleteMessages = (Boolean)call.a("isDeleteMessages");
            if (isDeleteMessages == null) return;

            boolean isDelete = isDeleteMessages;
            EMChatManager manager = chatManager;
            if (manager != null) {
                ok = manager.deleteConversation(cid, isDelete);
            }

            if (ok) {
                notifyListUpdated();
            }

            result.b(ok);
        });
    }

    private final void getAllConversations(d_2 result) {
        runOnMainThread(() -> {
            LinkedList conversations = this.collectConversations();
            result.b(conversations);
        });
    }
    
    private final void refreshConversations() {
        this.notifyListUpdated();
    }

    /**
     * The listener is added once, on the first call, because the chat manager is set only then.
     * Its events are posted to the main thread before they touch a channel.
     */
    private final void registerMessageListener() {
        EMChatManager manager = this.chatManager;
        if (manager != null) {
            EMMessageListener listener = new EMMessageListener() {
                public void onMessageReceived(List messages) {
                    h_2.f(messages, "messages");
                    EMLog.e("onMessageReceived->>", messages.toString());
                    // Both steps post to the main thread in this order, so "updateList" goes out
                    // before "didReceive".
                    refreshConversations();
                    runOnMainThread(() -> {
                        Collection temp = new ArrayList(g.t.j_2.o(messages, 10));
                        Iterator iterator = messages.iterator();

                        while(iterator.hasNext()) {
                            Object item = iterator.next();
                            temp.add(MessageMapperKt.messageToMap((EMMessage)item));
                        }

                        getListChannel().c("didReceive", temp);
                    });
                }

                public void onCmdMessageReceived(List messages) {
                    h_2.f(messages, "messages");
                }

                // Each read message is sent as its own status event.
                public void onMessageRead(List messages) {
                    h_2.f(messages, "messages");
                    runOnMainThread(() -> {
                        Iterator iterator = messages.iterator();

                        while(iterator.hasNext()) {
                            Object element = iterator.next();
                            getListChannel().c("messageStatusDidChange", MessageMapperKt.messageToMap((EMMessage)element));
                        }
                    });
                }

                public void onMessageDelivered(List messages) {
                    h_2.f(messages, "messages");
                }

                public void onMessageRecalled(List messages) {
                    h_2.f(messages, "messages");
                }

                public void onMessageChanged(EMMessage message, Object change) {
                    h_2.f(message, "message");
                    h_2.f(change, "change");
                }

                public void onReadAckForGroupMessageUpdated() {
                    b_2.b(this);
                }

                public void onGroupMessageRead(List list) {
                    b_2.a(this, list);
                }
            };
            manager.addMessageListener(listener);
        }

    }

    private final j_2 getListChannel() {
        return this.chatChannel;
    }

    /**
     * Conversations missing locally are skipped and not created (false). Once the id list is
     * present the answer is always true. A null list gets no answer.
     */
    private final void markConversationAsRead(i_2 call, d_2 result) {
        runOnMainThread(() -> {
            List<String> cids = (List)call.a("conversationIds");
            if (cids == null) return;

            for (Object item : cids) {
                String cid = (String)item;
                EMChatManager manager = this.chatManager;
                if (manager != null) {
                    EMConversation conversation = manager.getConversation(cid, EMConversation.EMConversationType.Chat, false);
                    if (conversation != null) {
                        conversation.markAllMessagesAsRead();
                    }
                }
            }

            result.b(true);
        });
    }

    @Override
    public void k(i_2 call, d_2 result) {
        h_2.f(call, "call");
        h_2.f(result, "result");
        if (this.chatManager == null) {
            this.chatManager = EMClient.getInstance().chatManager();
            // Registration sits inside the null check, so each handler adds its listener only
            // once.
            this.registerMessageListener();
        }

        if (call.a != null) {
            switch (call.a) {
                case "markConversationAsRead":
                    this.markConversationAsRead(call, result);
                    break;
                case "getAllConversations":
                    this.getAllConversations(result);
                    break;
                case "deleteConversation":
                    this.deleteConversation(call, result);
                    break;
            }
        }

    }

    public void runOnMainThread(Runnable runnable) {
        MainThreadHost.DefaultImpls.runOnMainThread(this, runnable);
    }
}
