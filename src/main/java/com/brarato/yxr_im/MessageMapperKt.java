/*
 * Converts Hyphenate IM objects (conversations, messages and message bodies) into HashMaps of
 * plain values. conversationToMap embeds messageToMap for the last message, and messageToMap
 * embeds messageBodyToMap and encodes type and status through typeToCode and statusToCode. Most
 * enum fields become small integer codes or ordinals, and null strings become "". Every method
 * checks its arguments and several library return values for null, and throws when one is null
 * instead of producing a partial map.
 */
package com.brarato.yxr_im;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 环信对象转化为map
 */
public final class MessageMapperKt {

  /**
   * 消息状态编码转换
   */
  public static final int statusToCode(EMMessage.Status status) {
    // Throws before the switch if status is null, so a null never reaches the switch.
    Intrinsics.checkNotNullParameter(status, "<this>");
    // The codes follow transfer order, not declaration order: in-progress is 0, created is 1,
    // success is 2 and failure is 3.
    switch (status) {
      case INPROGRESS:/* 传输中*/
        return 0;
      case CREATE:/* 消息创建 */
        return 1;
      case SUCCESS: /* 发送成功 */
        return 2;
      case FAIL: /* 发送失败*/
        return 3;
      // Any status other than these four throws rather than producing a code.
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * 消息类型转换
   */
  public static final int typeToCode(EMMessage.Type type) {
    // Codes run 1 to 8. messageBodyToMap reuses the same numbers for the body kinds it handles, so
    // a map's "type" and "body.type" agree for text, image, voice, cmd and custom messages.
    Intrinsics.checkNotNullParameter(type, "<this>");
    switch (type) {
      case TXT: /* 1= 文本消息 */
        return 1;
      case IMAGE://2= 图片消息
        return 2;
      case VIDEO://3- 视频消息
        return 3;
      case LOCATION://4= 位置消息
        return 4;
      case VOICE://5= 语音消息
        return 5;
      case FILE://6= 文件消息
        return 6;
      case CMD://7= cmd消息
        return 7;
      case CUSTOM://8= 自定义消息
        return 8;
    }
    // Reached only when no case returned, so any other type throws.
    throw new NoWhenBranchMatchedException();

  }

  /**
   * "type" holds the conversation type enum's ordinal, so reordering that enum changes the numbers
   * sent. "ext" is always a new empty map.
   */
  public static final HashMap<String, Object> conversationToMap(EMConversation conversation) {
    Intrinsics.checkNotNullParameter(conversation, "<this>");
    // "latestMessage" is a nested messageToMap map when the conversation has a last message,
    // otherwise the empty string, so readers must check which kind they got.
    return MapsKt.hashMapOf(new Pair[]{
        TuplesKt.to("id", conversation.conversationId() == null ? "" : conversation.conversationId()),
        TuplesKt.to("type", conversation.getType().ordinal()),
        TuplesKt.to("ext", new HashMap<>()),
        TuplesKt.to("unreadMessagesCount", conversation.getUnreadMsgCount()),
        TuplesKt.to("latestMessage",
            conversation.getLastMessage() != null ? messageToMap(conversation.getLastMessage()) : "")
    });
  }

  /**
   * These three values are checked up front because typeToCode, messageBodyToMap and statusToCode
   * all reject null. A message with no body or status throws here.
   */
  public static final HashMap<String, Object> messageToMap(EMMessage message) {
    Intrinsics.checkNotNullParameter(message, "<this>");
    EMMessage.Type type = message.getType();
    Intrinsics.checkNotNullExpressionValue(type, "type");
    EMMessageBody body = message.getBody();
    Intrinsics.checkNotNullExpressionValue(body, "body");
    EMMessage.Status status = message.status();
    Intrinsics.checkNotNullExpressionValue(status, "status()");

    // A null ext becomes an empty map and null ids or names become "". "chatType" and "direction"
    // are enum ordinals. Both timestamps are sent as decimal strings, so 1234 becomes "1234" and
    // no precision is lost.
    return MapsKt.hashMapOf(new Pair[]{
        TuplesKt.to("ext", message.ext() == null ? new HashMap<>() : message.ext()),

        TuplesKt.to("conversationId",
            message.conversationId() == null ? "" : message.conversationId()),
        TuplesKt.to("type", typeToCode(type)),
        TuplesKt.to("acked", message.isAcked()),

        TuplesKt.to("body", messageBodyToMap(body)),
        TuplesKt.to("chatType", message.getChatType().ordinal()),
        TuplesKt.to("delivered", message.isDelivered()),
        TuplesKt.to("direction", message.direct().ordinal()),
        TuplesKt.to("from", message.getFrom() == null ? "" : message.getFrom()),
        TuplesKt.to("localTime", String.valueOf(message.localTime())),

        TuplesKt.to("msgId", message.getMsgId() == null ? "" : message.getMsgId()),

        TuplesKt.to("msgTime", String.valueOf(message.getMsgTime())),

        TuplesKt.to("status", statusToCode(status)),
        TuplesKt.to("to", message.getTo() == null ? "" : message.getTo()),
        TuplesKt.to("unread", message.isUnread())
    });
  }

  /**
   * Builds a map whose "type" matches typeToCode for the kinds it recognises. Each string getter
   * below must return non-null, or its check throws and no map is returned.
   */
  public static final HashMap<String, Object> messageBodyToMap(EMMessageBody body) {
    Intrinsics.checkNotNullParameter(body, "<this>");
    HashMap<String, Object> map = new HashMap<>();
    // The instanceof checks run in order, so the first matching class decides which keys the map
    // gets.
    if (body instanceof EMTextMessageBody) {
      map.put("type", 1);
      String text = ((EMTextMessageBody) body).getMessage();
      Intrinsics.checkNotNullExpressionValue(text, "message");
      map.put("text", text);
    } else if (body instanceof EMImageMessageBody) {
      map.put("type", 2);
      String displayName = ((EMImageMessageBody) body).displayName();
      Intrinsics.checkNotNullExpressionValue(displayName, "displayName()");
      map.put("displayName", displayName);
      // The download state is sent as an enum ordinal for both images and voice.
      map.put("downloadStatus", ((EMImageMessageBody) body).downloadStatus().ordinal());
      String localUrl = ((EMImageMessageBody) body).getLocalUrl();
      Intrinsics.checkNotNullExpressionValue(localUrl, "localUrl");
      map.put("localUrl", localUrl);
      String remoteUrl = ((EMImageMessageBody) body).getRemoteUrl();
      Intrinsics.checkNotNullExpressionValue(remoteUrl, "remoteUrl");
      map.put("remoteUrl", remoteUrl);
      // Height and width are copied as the library reports them, with no scaling.
      map.put("height", ((EMImageMessageBody) body).getHeight());
      map.put("width", ((EMImageMessageBody) body).getWidth());
      String thumbnailLocalPath = ((EMImageMessageBody) body).thumbnailLocalPath();
      Intrinsics.checkNotNullExpressionValue(thumbnailLocalPath, "thumbnailLocalPath()");
      map.put("thumbnailLocalPath", thumbnailLocalPath);
      String thumbnailUrl = ((EMImageMessageBody) body).getThumbnailUrl();
      Intrinsics.checkNotNullExpressionValue(thumbnailUrl, "thumbnailUrl");
      map.put("thumbnailUrl", thumbnailUrl);
    } else if (body instanceof EMVoiceMessageBody) {
      map.put("type", 5);
      String displayName = ((EMVoiceMessageBody) body).displayName();
      Intrinsics.checkNotNullExpressionValue(displayName, "displayName()");
      map.put("displayName", displayName);
      map.put("downloadStatus", ((EMVoiceMessageBody) body).downloadStatus().ordinal());
      String localUrl = ((EMVoiceMessageBody) body).getLocalUrl();
      Intrinsics.checkNotNullExpressionValue(localUrl, "localUrl");
      map.put("localUrl", localUrl);
      String remoteUrl = ((EMVoiceMessageBody) body).getRemoteUrl();
      Intrinsics.checkNotNullExpressionValue(remoteUrl, "remoteUrl");
      map.put("remoteUrl", remoteUrl);
      // The voice length from getLength is sent under the key "voiceDuration".
      map.put("voiceDuration", ((EMVoiceMessageBody) body).getLength());
    } else if (body instanceof EMCmdMessageBody) {
      map.put("type", 7);
      String action = ((EMCmdMessageBody) body).action();
      Intrinsics.checkNotNullExpressionValue(action, "action()");
      map.put("action", action);
      map.put("deliverOnlineOnly", ((EMCmdMessageBody) body).isDeliverOnlineOnly());
    } else if (body instanceof EMCustomMessageBody) {
      map.put("type", 8);
      String event = ((EMCustomMessageBody) body).event();
      Intrinsics.checkNotNullExpressionValue(event, "event()");
      map.put("event", event);
      // The custom event's params must not be null and are stored under "ext", not "params".
      Object params = ((EMCustomMessageBody) body).getParams();
      Intrinsics.checkNotNullExpressionValue(params, "params");
      map.put("ext", params);
    } else {
      // Any body that is not one of the five kinds above gets code 99 plus an error text, so
      // callers can tell it apart from every real type code.
      map.put("type", 99);
      map.put("errorMsg", "不支持的消息类型");
    }
    return map;
  }

}
