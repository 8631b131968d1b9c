/* Stand-in for the Hyphenate chat SDK's EMMessage (stubs/, in-memory replacement): one message as the app sees
 * it, over its EMAMessage data. */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.adapter.message.EMACmdMessageBody;
import com.hyphenate.chat.adapter.message.EMACustomMessageBody;
import com.hyphenate.chat.adapter.message.EMAImageMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.chat.adapter.message.EMAMessageBody;
import com.hyphenate.chat.adapter.message.EMATextMessageBody;
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    final EMAMessage raw;
    /** Told the outcome of sendMessage. */
    EMCallBack statusCallback;

    public EMMessage(EMAMessage message) {
        this.raw = message;
    }

    /** The body type matching the EMAMessageBody wrapped; null without one. */
    public EMMessageBody getBody() {
        EMAMessageBody body = raw.body;
        if (body instanceof EMATextMessageBody) {
            return new EMTextMessageBody((EMATextMessageBody) body);
        } else if (body instanceof EMAImageMessageBody) {
            return new EMImageMessageBody((EMAImageMessageBody) body);
        } else if (body instanceof EMAVoiceMessageBody) {
            return new EMVoiceMessageBody((EMAVoiceMessageBody) body);
        } else if (body instanceof EMACmdMessageBody) {
            return new EMCmdMessageBody((EMACmdMessageBody) body);
        } else if (body instanceof EMACustomMessageBody) {
            return new EMCustomMessageBody((EMACustomMessageBody) body);
        }
        // The SDK also has video, location and file bodies; those types have no case here and give
        // null.
        return null;
    }

    /** The type of the body; null without one. */
    public Type getType() {
        EMMessageBody body = getBody();
        return body instanceof EMTextMessageBody ? Type.TXT
            : body instanceof EMImageMessageBody ? Type.IMAGE
            : body instanceof EMVoiceMessageBody ? Type.VOICE
            : body instanceof EMCmdMessageBody ? Type.CMD
            : body instanceof EMCustomMessageBody ? Type.CUSTOM : null;
    }

    /** The message's attributes: always none, as nothing here sets any. */
    public Map<String, Object> ext() {
        return new HashMap<>();
    }

    public String getMsgId() {
        return raw.msgId;
    }

    public String getFrom() {
        return raw.from;
    }

    public String getTo() {
        return raw.to;
    }

    public String conversationId() {
        return raw.conversationId;
    }

    public ChatType getChatType() {
        return ChatType.values()[raw.chatType];
    }

    public Direct direct() {
        return raw.direct;
    }

    public void setDirection(Direct direct) {
        raw.direct = direct;
    }

    public Status status() {
        return raw.status;
    }

    public void setStatus(Status status) {
        raw.status = status;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    /** The server's time for the message, in ms. */
    public long getMsgTime() {
        return raw.msgTime;
    }

    /** When this device stored the message, in ms. */
    public long localTime() {
        return raw.localTime;
    }

    public boolean isUnread() {
        return raw.unread;
    }

    public boolean isAcked() {
        return raw.acked;
    }

    public boolean isDelivered() {
        return raw.delivered;
    }
}
