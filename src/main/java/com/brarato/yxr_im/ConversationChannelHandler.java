/*
 * Serves the conversation-list method channel. On the first call it fetches the SDK chat manager
 * and registers one message listener, then routes markConversationAsRead, getAllConversations and
 * deleteConversation. Each handler posts its work through runOnMainThread and builds its lists
 * with MessageMapperKt.conversationToMap. Incoming messages push a fresh conversation list to
 * channel as updateList and the mapped messages to chatChannel as didReceive, while read receipts
 * go to chatChannel as messageStatusDidChange. The chat manager is the shared state here and is
 * null until the first onMethodCall.
 */
package com.brarato.yxr_im;

import android.content.Context;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ConversationChannelHandler implements MethodCallHandler, MainThreadHost {
    private final Context context;
    private final MethodChannel channel;
    private final MethodChannel chatChannel;
    /**
     * Null until the first onMethodCall fills it. While it is null, collectConversations returns
     * an empty list and deleteConversation replies false.
     */
    private EMChatManager chatManager;

    public ConversationChannelHandler(
        Context context,
        MethodChannel channel,
        MethodChannel chatChannel
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(chatChannel, "chatChannel");
        this.context = context;
        this.channel = channel;
        this.chatChannel = chatChannel;
    }

    /**
     * Rebuilds the whole list rather than patching it. The list is collected inside the posted
     * task, so it reflects the conversations when that task runs, not when this method is called.
     */
    private final void notifyListUpdated() {
        runOnMainThread(() -> {
            this.channel.invokeMethod("updateList", this.collectConversations());
        });
    }

    /**
     * Returns an empty list when the manager, its map or the map's values are null. Otherwise it
     * returns one map per conversation, in the map's value order.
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
                        Intrinsics.checkNotNullExpressionValue(conversation, "it");
                        list.add(MessageMapperKt.conversationToMap(conversation));
                    }
                }
            }
        }

        return list;
    }

    /**
     * Replies with the SDK's boolean. The updateList push is posted as a separate task, so it is
     * sent after this reply and only when the deletion returned true.
     */
    private final void deleteConversation(MethodCall call, Result result) {
        runOnMainThread(() -> {
            String cid = call.argument("conversationId");
            boolean ok = false;
            Boolean isDeleteMessages = call.argument("isDeleteMessages");
            if (isDeleteMessages == null) return;

            EMChatManager manager = chatManager;
            if (manager != null) {
                ok = manager.deleteConversation(cid, isDeleteMessages);
            }

            if (ok) {
                notifyListUpdated();
            }

            result.success(ok);
        });
    }

    /**
     * Replies with the same list shape that updateList carries.
     */
    private final void getAllConversations(Result result) {
        runOnMainThread(() -> {
            result.success(this.collectConversations());
        });
    }
    
    private final void refreshConversations() {
        this.notifyListUpdated();
    }

    /**
     * Called from onMethodCall only while chatManager was still null, so in the normal flow one
     * listener is added per handler instance.
     */
    private final void registerMessageListener() {
        EMChatManager manager = this.chatManager;
        if (manager != null) {
            EMMessageListener listener = new EMMessageListener() {
                public void onMessageReceived(List messages) {
                    Intrinsics.checkNotNullParameter(messages, "messages");
                    EMLog.e("onMessageReceived->>", messages.toString());
                    // The list refresh is posted before the didReceive task, so both tasks sit on
                    // the same handler queue and updateList is sent first.
                    refreshConversations();
                    runOnMainThread(() -> {
                        // Presized to the message count, or to 10 if the list is not a Collection.
                        Collection messageMaps = new ArrayList(CollectionsKt.collectionSizeOrDefault(messages, 10));
                        Iterator iterator = messages.iterator();

                        while(iterator.hasNext()) {
                            Object item = iterator.next();
                            messageMaps.add(MessageMapperKt.messageToMap((EMMessage)item));
                        }

                        getChatChannel().invokeMethod("didReceive", messageMaps);
                    });
                }

                // Command messages, deliveries, recalls and changes are received here but nothing
                // is forwarded to Dart.
                public void onCmdMessageReceived(List messages) {
                    Intrinsics.checkNotNullParameter(messages, "messages");
                }

                // Sends one messageStatusDidChange per read message instead of a single batch.
                public void onMessageRead(List messages) {
                    Intrinsics.checkNotNullParameter(messages, "messages");
                    runOnMainThread(() -> {
                        Iterator iterator = messages.iterator();

                        while(iterator.hasNext()) {
                            Object element = iterator.next();
                            getChatChannel().invokeMethod("messageStatusDidChange", MessageMapperKt.messageToMap((EMMessage)element));
                        }
                    });
                }

                public void onMessageDelivered(List messages) {
                    Intrinsics.checkNotNullParameter(messages, "messages");
                }

                public void onMessageRecalled(List messages) {
                    Intrinsics.checkNotNullParameter(messages, "messages");
                }

                public void onMessageChanged(EMMessage message, Object change) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    Intrinsics.checkNotNullParameter(change, "change");
                }

                public void onReadAckForGroupMessageUpdated() {
                    EMMessageListener.super.onReadAckForGroupMessageUpdated();
                }

                public void onGroupMessageRead(List list) {
                    EMMessageListener.super.onGroupMessageRead(list);
                }
            };
            manager.addMessageListener(listener);
        }

    }

    private final MethodChannel getChatChannel() {
        return this.chatChannel;
    }

    /**
     * Looks up each id with the create flag set to false, so ids with no local conversation are
     * skipped. The reply is true no matter how many conversations were marked.
     */
    private final void markConversationAsRead(MethodCall call, Result result) {
        runOnMainThread(() -> {
            List<String> cids = call.argument("conversationIds");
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

            result.success(true);
        });
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Lazy setup: nothing touches EMClient until the first call arrives, and the listener is
        // attached at that same moment.
        if (this.chatManager == null) {
            this.chatManager = EMClient.getInstance().chatManager();
            this.registerMessageListener();
        }

        // Only these three method names are routed.
        if (call.method != null) {
            switch (call.method) {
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

    /**
     * Delegates to the interface's shared helper, which posts the runnable to YxrImPlugin2's
     * handler.
     */
    public void runOnMainThread(Runnable runnable) {
        MainThreadHost.DefaultImpls.runOnMainThread(this, runnable);
    }
}
