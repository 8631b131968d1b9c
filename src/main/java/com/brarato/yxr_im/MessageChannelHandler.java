/*
 * Serves the chat method channel. After lazily fetching the SDK chat manager, onMethodCall routes
 * loadMore, read, reSend, send and start. start opens or creates a conversation, remembers it in
 * conversations, and triggers a first 30-message page that is pushed to channel as loadData.
 * loadMore pages further and answers through its result. History is read from the local store of
 * remembered conversations first and from the server otherwise. send and reSend build a
 * TrackedMessage from the call's map and report each status change to channel as
 * messageStatusDidChange.
 */
package com.brarato.yxr_im;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMACmdMessageBody;
import com.hyphenate.chat.adapter.message.EMACustomMessageBody;
import com.hyphenate.chat.adapter.message.EMAImageMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.chat.adapter.message.EMAMessageBody;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MessageChannelHandler implements MethodCallHandler, MainThreadHost {
    private final Context context;
    private final MethodChannel channel;
    private final MethodChannel listChannel;
    private EMChatManager chatManager;
    /**
     * Holds conversations opened through start, with no duplicate ids. loadCachedMessages and
     * markRead search only this list, so a conversation never started here is always paged from
     * the server and is never marked read locally.
     */
    private final ArrayList<EMConversation> conversations = new ArrayList<>();

    public MessageChannelHandler(
        Context context,
        MethodChannel channel,
        MethodChannel listChannel
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(listChannel, "listChannel");
        this.context = context;
        this.channel = channel;
        this.listChannel = listChannel;
    }

    /**
     * Builds {data, hasMore}. hasMore is true when more is set or the page is full: with limit 30,
     * a page of 30 messages gives true and a page of 12 gives false. When result is non-null it
     * answers the call; when it is null (the start path) it pushes loadData on channel instead.
     * Null messages send nothing at all.
     */
    private final void replyMessages(final List messages, final boolean more, final int limit, final Result result) {
        if (messages == null) return;

        runOnMainThread(() -> {
            List arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(messages, 10));
            for (Object item : messages) {
                arrayList.add(MessageMapperKt.messageToMap((EMMessage) item));
            }

            HashMap data = MapsKt.hashMapOf(
                TuplesKt.to("data", arrayList),
                TuplesKt.to("hasMore", more || messages.size() == limit)
            );

            if (result != null) {
                result.success(data);
            } else {
                channel.invokeMethod("loadData", data);
            }
        });
    }

    /**
     * Does a linear search by id and returns null when the conversation was never started here. A
     * null return sends fetchHistory to the server.
     */
    private final List loadCachedMessages(String startId, String conversationId, int size) {
        EMConversation conversation = null;
        for (EMConversation item : this.conversations) {
            if (Intrinsics.areEqual(item.conversationId(), conversationId)) {
                conversation = item;
                break;
            }
        }

        return conversation != null ? conversation.loadMoreMsgFromDB(startId, size) : null;
    }

    private final void fetchHistory(
        String conversationId,
        final int pageSize,
        String moreId,
        final Result result
    ) {
        // Tries the local page first. A non-empty local page is always reported with hasMore true,
        // and an empty one falls through to the server fetch below.
        List cached = loadCachedMessages(moreId, conversationId, pageSize);
        if (cached != null && !cached.isEmpty()) {
            replyMessages(cached, true, pageSize, result);
        } else {
            EMChatManager manager = this.chatManager;

            // Throws if onMethodCall has not set the manager yet.
            Intrinsics.checkNotNull(manager);

            // onError answers a pending call with the error code and message. A server page
            // reports hasMore only when it is full.
            manager.asyncFetchHistoryMessage(
                conversationId, EMConversation.EMConversationType.Chat, pageSize, moreId, new EMValueCallBack<EMCursorResult<EMMessage>>() {
                    public void onError(int code, String error) {
                        if (result != null) {
                            runOnMainThread(() -> result.error(String.valueOf(code), error, null));
                        }
                    }

                    @Override
                    public void onSuccess(EMCursorResult<EMMessage> cursorResult) {
                        MessageChannelHandler.this.replyMessages(cursorResult == null ? null : cursorResult.getData(), false, pageSize, result);
                    }
                }
            );
        }
    }

    /**
     * count and conversationId are required. A missing moreId becomes an empty string, which is
     * passed as the start id to both the local and the server lookups.
     */
    private final void loadMore(MethodCall call, Result result) {
        HashMap args = (HashMap) (call.arguments instanceof HashMap ? call.arguments : null);
        if (args == null) return;

        Integer count = (Integer) (args.get("count") instanceof Integer ? args.get("count") : null);
        if (count == null) return;

        String cid = (String) (args.get("conversationId") instanceof String ? args.get("conversationId") : null);
        if (cid == null) return;

        String moreId = (String) (args.get("moreId") instanceof String ? args.get("moreId") : null);
        if (moreId == null) moreId = "";

        fetchHistory(cid, count, moreId, result);
    }

    /**
     * Returns null when type, conversationId, to or body is missing or has the wrong type. The
     * body class follows type: 1 text, 2 image, 5 voice, 7 command, 8 custom. The message is
     * always a single Chat sent as the current user.
     */
    private final TrackedMessage buildMessage(HashMap args) {
        String user = EMClient.getInstance().getCurrentUser();
        Integer type = (Integer) (args.get("type") instanceof Integer ? args.get("type") : null);
        if (type == null) return null;

        String conversationId = (String) (args.get("conversationId") instanceof String ? args.get("conversationId") : null);
        if (conversationId == null) return null;

        String to = (String) (args.get("to") instanceof String ? args.get("to") : null);
        if (to == null) return null;

        HashMap body = (HashMap) (args.get("body") instanceof HashMap ? args.get("body") : null);
        if (body == null) return null;

        EMAMessageBody msgBody = null;
        switch (type) {
            case 1:
                msgBody = new EMATextMessageBody((String) (body.get("text") instanceof String ? body.get("text") : null));
                break;
            case 2: {
                msgBody = new EMAImageMessageBody(
                    (String) (body.get("localUrl") instanceof String ? body.get("localUrl") : null),
                    (String) (body.get("localUrl") instanceof String ? body.get("localUrl") : null)
                );
                // fileLength arrives as an Integer, or as a Long when it is too big for one.
                Object fileLength = body.get("fileLength");
                if (fileLength instanceof Number) {
                    ((EMAImageMessageBody) msgBody).setFileLength(((Number) fileLength).longValue());
                }
                break;
            }
            case 5: {
                // A missing voiceDuration becomes 0.
                Integer voiceDuration = (Integer) (body.get("voiceDuration") instanceof Integer ? body.get("voiceDuration") : null);
                EMAVoiceMessageBody voiceBody = new EMAVoiceMessageBody(
                    (String) (body.get("localUrl") instanceof String ? body.get("localUrl") : null), voiceDuration == null ? 0 : voiceDuration
                );
                Object fileLength = body.get("fileLength");
                if (fileLength instanceof Number) {
                    voiceBody.setFileLength(((Number) fileLength).longValue());
                }
                msgBody = voiceBody;
                break;
            }
            case 7:
                EMACmdMessageBody cmdBody = new EMACmdMessageBody(
                    (String) (body.get("action") instanceof String ? body.get("action") : null));
                Boolean deliverOnlineOnly = (Boolean) (body.get("isDeliverOnlineOnly") instanceof Boolean ? body.get("isDeliverOnlineOnly") : null);
                // A missing flag means false, so the command is not limited to online delivery.
                cmdBody.deliverOnlineOnly(deliverOnlineOnly == null ? false : deliverOnlineOnly);
                msgBody = cmdBody;
                break;
            case 8:
                EMACustomMessageBody customBody = new EMACustomMessageBody(
                    (String) (body.get("event") instanceof String ? body.get("event") : null)
                );
                Object ext = body.get("ext");
                // ext is used only when it is a HashMap; any other value sets null params.
                customBody.setParams(ext instanceof HashMap ? (HashMap<String, String>) ext : null);
                msgBody = customBody;
                break;
        }

        EMAMessage rawMessage = EMAMessage.createSendMessage(user, to, msgBody, EMMessage.ChatType.Chat.ordinal());
        // An empty conversationId falls back to the recipient. For example, conversationId "" with
        // to "u1" gives conversation u1.
        if (conversationId.length() == 0) {
            rawMessage.setConversationId(to);
        } else {
            rawMessage.setConversationId(conversationId);
        }

        if (rawMessage == null) return null;

        TrackedMessage tracked = new TrackedMessage(rawMessage);
        Integer direction = (Integer) (args.get("direction") instanceof Integer ? args.get("direction") : null);
        String uuid = (String) (args.get("uuid") instanceof String ? args.get("uuid") : null);

        // Only direction 0 maps to SEND. A value of 1, any other number, or a missing value maps
        // to RECEIVE.
        tracked.setDirection(direction == null || direction != 0 ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND);
        tracked.setUuid(uuid);

        return tracked;
    }

    /**
     * A TrackedMessage map also carries the caller's uuid; any other message uses the plain
     * mapping.
     */
    private final void notifyStatusChanged(EMMessage aMessage, String description) {
        runOnMainThread(() -> {
            HashMap data = aMessage instanceof TrackedMessage
                ? ((TrackedMessage) aMessage).toMap()
                : MessageMapperKt.messageToMap(aMessage);
            channel.invokeMethod("messageStatusDidChange", data);
        });
    }

    /**
     * Builds a fresh message from the arguments and reports INPROGRESS on channel before sending.
     * It reports again on success or error, and it answers through that channel event, not through
     * result.
     */
    private final void reSend(MethodCall call, Result result) {
        HashMap args = (HashMap) (call.arguments instanceof HashMap ? call.arguments : null);
        if (args == null) return;

        TrackedMessage message = buildMessage(args);
        if (message == null) return;

        message.setStatus(EMMessage.Status.INPROGRESS);
        notifyStatusChanged(message, null);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                MessageChannelHandler.this.notifyStatusChanged(message, error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onSuccess() {
                MessageChannelHandler.this.notifyStatusChanged(message, null);
            }
        });

        EMChatManager manager = this.chatManager;
        if (manager != null) {
            manager.sendMessage(message);
        }
    }

    /**
     * First sends the read receipt through ackMessageRead. It then marks the message read locally
     * only when its conversation is in conversations.
     */
    private final void markRead(MethodCall call, Result result) {
        HashMap args = (HashMap) (call.arguments instanceof HashMap ? call.arguments : null);
        if (args == null) return;

        String msgId = (String) (args.get("msgId") instanceof String ? args.get("msgId") : null);
        String to = (String) (args.get("to") instanceof String ? args.get("to") : null);
        String conversationId = (String) (args.get("conversationId") instanceof String ? args.get("conversationId") : null);

        if (this.chatManager != null) {
            this.chatManager.ackMessageRead(to, msgId);
        }

        EMConversation conversation = null;
        for (EMConversation item : this.conversations) {
            if (Intrinsics.areEqual(item.conversationId(), conversationId)) {
                conversation = item;
                break;
            }
        }

        if (conversation != null) {
            conversation.markMessageAsRead(msgId);
        }
    }

    private final void send(MethodCall call, Result result) {
        HashMap args = (HashMap) (call.arguments instanceof HashMap ? call.arguments : null);
        if (args == null) return;

        TrackedMessage message = buildMessage(args);
        if (message == null) return;

        message.setStatus(EMMessage.Status.INPROGRESS);
        // Command messages get no immediate reply. Every other type is answered at once with its
        // INPROGRESS map, and later states arrive as messageStatusDidChange.
        if (!(message.getBody() instanceof EMCmdMessageBody)) {
            result.success(message.toMap());
        }

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                MessageChannelHandler.this.notifyStatusChanged(message, error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onSuccess() {
                MessageChannelHandler.this.notifyStatusChanged(message, null);
            }
        });

        EMChatManager manager = this.chatManager;
        if (manager != null) {
            manager.sendMessage(message);
        }
    }

    /**
     * Opens the conversation, creating it when absent, and replies with its map. Before replying
     * it marks all messages read, sends readAll with the id on listChannel, and starts a
     * 30-message history load. That page is pushed to channel as loadData because the result
     * passed to fetchHistory is null.
     */
    private final void startConversation(MethodCall call, Result result) {
        runOnMainThread(() -> {
            String cid = call.argument("conversationId");
            EMConversation conversation = chatManager.getConversation(cid, EMConversation.EMConversationType.Chat, true);
            List conversationIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.conversations, 10));
            for (EMConversation item : this.conversations) {
                conversationIds.add(item.conversationId());
            }

            // Compares by id rather than by object, so a second start for the same id keeps a
            // single entry.
            if (!conversationIds.contains(conversation.conversationId())) {
                this.conversations.add(conversation);
            }

            conversation.markAllMessagesAsRead();
            this.listChannel.invokeMethod("readAll", cid);

            String targetId = conversation.conversationId();
            this.fetchHistory(targetId == null ? "" : targetId, 30, "", null);

            Intrinsics.checkNotNullExpressionValue(conversation, "conversation");
            result.success(MessageMapperKt.conversationToMap(conversation));
        });
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        // Fetched on the first call; later calls reuse it.
        if (this.chatManager == null) {
            this.chatManager = EMClient.getInstance().chatManager();
        }

        if (call.method != null) {
            switch (call.method) {
                case "loadMore":
                    this.loadMore(call, result);
                    break;
                case "read":
                    this.markRead(call, result);
                    break;
                case "reSend":
                    this.reSend(call, result);
                    break;
                case "send":
                    this.send(call, result);
                    break;
                case "start":
                    this.startConversation(call, result);
                    break;
            }
        }

    }

    public void runOnMainThread(Runnable runnable) {
        MainThreadHost.DefaultImpls.runOnMainThread(this, runnable);
    }
}
