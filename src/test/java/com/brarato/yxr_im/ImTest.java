/*
 * Drives the IM plugin end to end through the FlutterHost harness. Each test starts the app, calls
 * methods on the three channels with JSON-like arguments, and checks either the reply or the calls
 * the plugin made toward Dart, which the host records in invokes. ChatServer keeps its state in
 * static members shared by all tests, so reset runs around each test. alice and bob sign in in
 * turn on one host, so what one sends waits on the server until the other logs in. Replies that
 * come later are read after h.waitMs(200).
 */
package com.brarato.yxr_im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brarato.c.change.FlutterHost;
import com.brarato.c.change.MainActivity;
import com.brarato.yxr_im.HMS.HMSPushService;
import com.hyphenate.chat.ChatServer;
import com.hyphenate.chat.EMMessageBody;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * As used below: IM takes init, login, loginOut and the notification calls; LIST takes the
     * conversation-list calls; CHAT takes start, send, read and loadMore.
     */
    private static final String IM = "yxr_im", LIST = "yxr_im_chat_list", CHAT = "yxr_im_chat";
    private FlutterHost h;

    /**
     * It also runs after each test, so no user, message or push token left in the static server
     * reaches the next test.
     */
    @Before
    @After
    public void reset() {
        ChatServer.reset();
    }

    /** Main path: alice's messages to bob wait on the server and arrive when bob signs in; his read ack reaches her. */
    @Test
    public void messagesArriveAtLogin() throws Exception {
        exchange();
        // The two messages sent while bob was signed out reach him only at this login.
        relogin("bob");
        List<Object> reminds = invoked(IM, "remind");
        assertEquals(2, reminds.size());
        Map<?, ?> first = (Map<?, ?>) ((Map<?, ?>) reminds.get(0)).get("message");
        assertEquals("alice", first.get("from"));
        assertEquals("hi", ((Map<?, ?>) first.get("body")).get("text"));
        // remind came once per message, but didReceive gets both messages in one call, as a list.
        assertEquals(2, ((List<?>) last(CHAT, "didReceive")).size());
        // The list update holds one conversation, alice's, with both messages unread.
        assertEquals(2, ((Map<?, ?>) ((List<?>) last(LIST, "updateList")).get(0)).get("unreadMessagesCount"));
        Map<?, ?> alice = (Map<?, ?>) ((List<?>) call(LIST, "getAllConversations", null).value).get(0);
        assertEquals("alice", alice.get("id"));
        assertEquals(2, alice.get("unreadMessagesCount"));
        // This is the read ack for the first received message; as bob sees it, both the
        // conversation and the receiver are alice.
        call(CHAT, "read", "{'msgId':'" + first.get("msgId") + "','to':'alice','conversationId':'alice'}");
        // The ack, like the messages, waits on the server until alice signs in again.
        relogin("alice");
        Map<?, ?> read = (Map<?, ?>) last(CHAT, "messageStatusDidChange");
        assertEquals(first.get("msgId"), read.get("msgId"));
        assertEquals(true, read.get("acked"));
    }

    /** loadMore pages the started conversation locally; mark read and delete; then history from the server. */
    @Test
    public void historyReadAndDelete() throws Exception {
        exchange();
        // An empty moreId starts from the newest message: with count 1 that is the image (type 2),
        // which was sent last.
        Map<?, ?> page = load("bob", 1, "");
        assertEquals(2, msg(page, 0).get("type"));
        assertEquals(true, page.get("hasMore"));
        // Paging from the image's msgId gives only the older text, and hasMore stays true although
        // only one of the five asked for came back.
        page = load("bob", 5, (String) msg(page, 0).get("msgId"));
        assertEquals(1, ((List<?>) page.get("data")).size());
        assertEquals(1, msg(page, 0).get("type"));
        assertEquals(true, page.get("hasMore"));
        relogin("bob");
        assertEquals(true, call(LIST, "markConversationAsRead", "{'conversationIds':['alice']}").value);
        assertEquals(0, ((Map<?, ?>) ((List<?>) call(LIST, "getAllConversations", null).value).get(0))
                .get("unreadMessagesCount"));
        assertEquals(true, call(LIST, "deleteConversation", "{'conversationId':'alice','isDeleteMessages':true}").value);
        assertEquals(new ArrayList<>(), last(LIST, "updateList"));
        assertEquals(new ArrayList<>(), call(LIST, "getAllConversations", null).value);
        // With the local conversation deleted, loadMore reads the server's history, again newest
        // first.
        page = load("alice", 1, "");
        assertEquals(2, msg(page, 0).get("type"));
        assertEquals(true, page.get("hasMore"));
        // Here a short page, 2 of 5, comes with hasMore false.
        page = load("alice", 5, "");
        assertEquals(2, ((List<?>) page.get("data")).size());
        assertEquals(false, page.get("hasMore"));
    }

    /** The send reply's message and body maps per type, 99 for an unsupported body, reSend's status events. */
    @Test
    public void messageMapsAndReSend() throws Exception {
        start();
        login("alice", "pw");
        // The send reply is the message map itself; from is the signed-in user, and the other
        // fields echo the arguments.
        Map<?, ?> m = (Map<?, ?>) send("send", 1, "{'text':'hi'}").value;
        assertEquals(1, m.get("type"));
        assertEquals(0, m.get("status"));
        assertEquals(0, m.get("direction"));
        assertEquals("u1", m.get("uuid"));
        assertEquals("alice", m.get("from"));
        assertEquals("bob", m.get("conversationId"));
        // The map is compared as text, so the key order of the body map is part of the check.
        assertEquals("{text=hi, type=1}", m.get("body").toString());
        // displayName is the last segment of localUrl, and the thumbnail path is localUrl as well.
        Map<?, ?> b = body(send("send", 2, "{'localUrl':'/x/p.jpg'}").value);
        assertEquals(2, b.get("type"));
        assertEquals("p.jpg", b.get("displayName"));
        assertEquals("/x/p.jpg", b.get("localUrl"));
        assertEquals("/x/p.jpg", b.get("thumbnailLocalPath"));
        b = body(send("send", 5, "{'localUrl':'/x/v.amr','voiceDuration':3}").value);
        assertEquals(5, b.get("type"));
        assertEquals(3, b.get("voiceDuration"));
        assertEquals("v.amr", b.get("displayName"));
        b = body(send("send", 8, "{'event':'ev','ext':{'k':'v'}}").value);
        assertEquals(8, b.get("type"));
        assertEquals("ev", b.get("event"));
        assertEquals("{k=v}", b.get("ext").toString());
        // Type 7's reply is not done when the call returns; its message shows up through
        // messageStatusDidChange instead, with isDeliverOnlineOnly read back as deliverOnlineOnly.
        assertFalse(send("send", 7, "{'action':'act','isDeliverOnlineOnly':true}").done);
        h.waitMs(200);
        b = body(last(CHAT, "messageStatusDidChange"));
        assertEquals(7, b.get("type"));
        assertEquals("act", b.get("action"));
        assertEquals(true, b.get("deliverOnlineOnly"));
        // A body of no known subclass maps to type 99 with an error message rather than failing.
        b = MessageMapperKt.messageBodyToMap(new EMMessageBody() { });
        assertEquals(99, b.get("type"));
        assertNotNull(b.get("errorMsg"));

        // Counting the status events so far lets reSend's two be found by index.
        int before = invoked(CHAT, "messageStatusDidChange").size();
        FlutterHost.Reply re;
        synchronized (ChatServer.class) { // holds the server's store: a slow send, as over a network
            re = send("reSend", 1, "{'text':'again'}");
        }
        h.waitMs(200);
        // reSend's reply stays open; its outcome reaches Dart only as two status events for uuid
        // u1, first 0 and then 2.
        assertFalse(re.done);
        List<Object> events = invoked(CHAT, "messageStatusDidChange");
        assertEquals(before + 2, events.size());
        assertEquals(0, ((Map<?, ?>) events.get(before)).get("status"));
        assertEquals(2, ((Map<?, ?>) events.get(before + 1)).get("status"));
        assertEquals("u1", ((Map<?, ?>) events.get(before + 1)).get("uuid"));
    }

    /** Login error reply; the HMS push token reaches the chat server; the settings reply waits for the return. */
    @Test
    public void loginErrorPushTokenAndSettings() throws Exception {
        start();
        // A failed login answers with a map of code and msg as its value, not with an error reply.
        Map<?, ?> r = login("carol", "");
        assertEquals(101, r.get("code"));
        assertEquals("invalid user or password", r.get("msg"));
        login("alice", "pw");
        assertNotNull(ChatServer.getPushToken("alice"));
        // A new HMS token replaces the one stored for the signed-in user; an empty token is
        // ignored.
        new HMSPushService().onNewToken("tok1");
        assertEquals("tok1", ChatServer.getPushToken("alice"));
        new HMSPushService().onNewToken("");
        assertEquals("tok1", ChatServer.getPushToken("alice"));
        FlutterHost.Reply open = call(IM, "openSystemNotification", null);
        // The intent that was started shows in the harness's printed text and names the app
        // notification settings.
        assertTrue(h.printed.contains("activity android.settings.APP_NOTIFICATION_SETTINGS data=null type=null"));
        // Leaving the app for that screen does not answer the call; coming back with h.back does.
        h.controller.pause().stop();
        h.idle();
        assertFalse(open.done);
        h.back();
        assertTrue(open.value instanceof Boolean);
    }

    /** isLoggedIn follows login and loginOut; a remind notification is posted and answered, and its tap brings
     * the app back; signed out, history from the server answers an error. */
    @Test
    public void loginStateAndRemindNotification() throws Exception {
        start();
        login("alice", "pw");
        assertEquals(true, call(IM, "isLoggedIn", null).value);
        // remindNoti is done at once and posts notification id 1 with the given title and text.
        assertTrue(call(IM, "remindNoti", "{'title':'New','body':'alice: hi'}").done);
        Notification posted = shadowOf((NotificationManager) h.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("New", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("alice: hi", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent front = shadowOf(h.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking a new one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(true, call(IM, "systemNotificationIsOpen", null).value);
        call(IM, "loginOut", "{'unbindToken':false}");
        h.waitMs(200);
        assertEquals(false, call(IM, "isLoggedIn", null).value);
        // Signed out, loadMore for a conversation with nothing stored locally goes to the server
        // and fails with code 201.
        FlutterHost.Reply page = call(CHAT, "loadMore", "{'count':5,'conversationId':'bob','moreId':''}");
        h.waitMs(200);
        assertEquals("201", page.errorCode);
    }

    /** After a configuration change the settings reply waits for the recreated activity, not the old one. */
    @Test
    public void settingsReplyFollowsRecreatedActivity() throws Exception {
        start();
        ActivityController<Activity> old = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> recreated = Robolectric.buildActivity(Activity.class).setup();
        // Attaching a second plugin sets its handlers on the host's messenger, so this instance
        // answers the call below.
        YxrImPlugin2 plugin = new YxrImPlugin2();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(h.activity, h.activity.getFlutterEngine(), h.dart, null));
        plugin.onAttachedToActivity(old::get);
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(recreated::get);
        FlutterHost.Reply open = call(IM, "openSystemNotification", null);
        // Only the return to the recreated activity answers the call; the old activity's return is
        // ignored.
        old.pause().stop().restart();
        h.idle();
        assertFalse(open.done);
        recreated.pause().stop().restart();
        h.idle();
        assertTrue(open.done);
    }

    private void start() throws Exception {
        h = new FlutterHost().start();
        assertTrue(call(IM, "init", "{'appKey':'demo#app'}").done);
        call(LIST, "getAllConversations", null);
    }

    /** alice starts the conversation with bob and sends a text, then an image. */
    private void exchange() throws Exception {
        start();
        login("alice", "pw");
        call(CHAT, "start", "{'conversationId':'bob'}");
        send("send", 1, "{'text':'hi'}");
        send("send", 2, "{'localUrl':'/x/p.jpg'}");
        h.waitMs(200);
    }

    /**
     * Signs out and waits, so the next login starts from a signed-out plugin.
     */
    private void relogin(String name) throws Exception {
        call(IM, "loginOut", "{'unbindToken':false}");
        h.waitMs(200);
        login(name, "pw");
    }

    private Map<?, ?> login(String name, String password) throws Exception {
        FlutterHost.Reply r = call(IM, "login", "{'name':'" + name + "','password':'" + password + "'}");
        h.waitMs(200);
        return (Map<?, ?>) r.value;
    }

    /**
     * Arguments are written with single quotes, and FlutterHost.parse turns them into maps and
     * lists; null sends no arguments.
     */
    private FlutterHost.Reply call(String channel, String method, String json) throws Exception {
        return h.call(channel, method, json == null ? null : FlutterHost.parse(json));
    }

    /**
     * Every send goes to bob with uuid u1 and direction 0; only the method, type and body vary.
     */
    private FlutterHost.Reply send(String method, int type, String body) throws Exception {
        return call(CHAT, method, "{'type':" + type + ",'conversationId':'bob','to':'bob','direction':0,"
                + "'uuid':'u1','body':" + body + "}");
    }

    private Map<?, ?> load(String id, int count, String moreId) throws Exception {
        FlutterHost.Reply r = call(CHAT, "loadMore", "{'count':" + count + ",'conversationId':'" + id
                + "','moreId':'" + moreId + "'}");
        h.waitMs(200);
        return (Map<?, ?>) r.value;
    }

    private static Map<?, ?> msg(Map<?, ?> page, int i) {
        return (Map<?, ?>) ((List<?>) page.get("data")).get(i);
    }

    private static Map<?, ?> body(Object message) {
        return (Map<?, ?>) ((Map<?, ?>) message).get("body");
    }

    /**
     * h.invokes holds each call made toward Dart as channel, method and arguments, in order; this
     * keeps the arguments of the matching calls.
     */
    private List<Object> invoked(String channel, String method) {
        List<Object> args = new ArrayList<>();
        for (Object[] call : h.invokes) {
            if (call[0].equals(channel) && call[1].equals(method)) {
                args.add(call[2]);
            }
        }
        return args;
    }

    /**
     * Fails the test with an index error when nothing matched.
     */
    private Object last(String channel, String method) {
        List<Object> args = invoked(channel, method);
        return args.get(args.size() - 1);
    }
}
