/*
 * Plays the Dart side of a Flutter app inside Robolectric, for the calls-file runner and as the
 * helper the plug-in tests build on. start launches MainActivity and installs a Dart receiver. The
 * receiver stores messages on listened channels in events and every other call from Java in
 * invokes. call, listen, view, tap and the permission helpers then act as Flutter or the user
 * would. Each action ends by idling the main looper and running report, which turns started
 * screens, permission requests and notifications into lines in printed. start must come first,
 * since activity and dart are set there.
 */
package com.brarato.c.change;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The example: plays the Dart side of the app. It launches MainActivity and runs a calls file (the
 * system property "calls"), one command a line; see README.md. Tests use the same commands.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {
    /** What a method call answered; done stays false until it answers. */
    public static final class Reply {
        /**
         * Set last in the reply callback, after the outcome fields are filled.
         */
        public boolean done;
        /**
         * Set when the reply envelope is null.
         */
        public boolean notImplemented;
        public Object value;
        /**
         * errorCode and errorMessage come from the first two items of an error envelope, and value
         * then stays null.
         */
        public String errorCode;
        public String errorMessage;
    }

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public DartExecutor dart;
    /**
     * Filled only through the synchronized print, including from background threads.
     */
    public final List<String> printed = new ArrayList<>();
    /**
     * Keyed by channel; a message counts as an event only if its channel is already a key, so
     * listen must add the list before events come.
     */
    public final Map<String, List<Object>> events = new HashMap<>();
    /** Calls the plug-ins made to Dart: {channel, method, arguments}. */
    public final List<Object[]> invokes = new ArrayList<>();
    public final Map<Integer, PlatformView> views = new HashMap<>();
    /**
     * Permission dialogs started for a result; answer takes the newest.
     */
    private final List<Intent> permissionRequests = new ArrayList<>();
    /**
     * Other screens started for a result; back returns each as cancelled.
     */
    private final List<Intent> forResult = new ArrayList<>();
    /**
     * Notifications already printed, so report prints each only once.
     */
    private final List<Notification> notifications = new ArrayList<>();

    @Test
    public void runCallsFile() throws Exception {
        start();
        // Blank lines and lines starting with # are skipped; every other line is echoed after >
        // before it runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                print("> " + line.trim());
                run(line.trim());
            }
        }
    }

    public FlutterHost start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
        // Every message the plug-ins send toward Dart arrives here.
        dart.setDartReceiver((channel, message, reply) -> {
            if (events.containsKey(channel)) {
                List<?> envelope = (List<?>) message;
                // A null envelope ends the stream, and a one-item list is a success event stored
                // unwrapped. A longer list is an error and is stored whole.
                Object event = envelope == null ? "endOfStream" : envelope.size() == 1 ? envelope.get(0) : envelope;
                // Events can come from background threads, so adding shares the lock that listen
                // takes.
                synchronized (this) {
                    events.get(channel).add(event);
                }
                print("event " + channel + ": " + show(event));
            } else {
                MethodCall call = (MethodCall) message;
                synchronized (this) {
                    invokes.add(new Object[]{channel, call.method, call.arguments});
                }
                print("invoke " + channel + " " + call.method + ": " + show(call.arguments));
                // Every invoke is answered with a null success, so a plug-in waiting on the answer
                // carries on.
                reply.reply(null);
            }
        });
        // Lets the activity finish starting before the host is used.
        idle();
        return this;
    }

    /** Runs one line of a calls file. */
    public void run(String line) throws Exception {
        // At most four parts, so a JSON argument that contains spaces stays whole. For example,
        // call ch m {"a": 1} gives ch, m and the JSON.
        String[] part = line.split("\\s+", 4);
        switch (part[0]) {
            case "call":
                call(part[1], part[2], part.length > 3 ? parse(part[3]) : null);
                break;
            case "listen":
                listen(part[1]);
                break;
            case "view":
                view(part[1], Integer.parseInt(part[2]), part.length > 3 ? parse(part[3]) : null);
                break;
            case "tap":
                tap(Integer.parseInt(part[1]), Double.parseDouble(part[2]), Double.parseDouble(part[3]));
                break;
            case "wait":
                waitMs(Long.parseLong(part[1]));
                break;
            case "leave":
                controller.pause().stop();
                idle();
                break;
            case "return":
                back();
                break;
            case "grant":
                grant(part[1]);
                break;
            // The word grant allows the open dialog; any other word denies it.
            case "answer":
                answer("grant".equals(part[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /** Sends a method call from Dart on the main thread; the reply is printed when it comes. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // Decodes the standard codec envelope: null means notImplemented, one item is success, and
        // otherwise code, message and details.
        dart.dispatchMessageFromDart(channel, new MethodCall(method, arguments), envelope -> {
            List<?> list = (List<?>) envelope;
            if (list == null) {
                reply.notImplemented = true;
                print("reply " + channel + " " + method + ": notImplemented");
            } else if (list.size() == 1) {
                reply.value = list.get(0);
                print("reply " + channel + " " + method + ": " + show(reply.value));
            } else {
                reply.errorCode = (String) list.get(0);
                reply.errorMessage = (String) list.get(1);
                print("reply " + channel + " " + method + ": error " + reply.errorCode + " " + reply.errorMessage);
            }
            reply.done = true;
        });
        // Runs the main looper so a reply sent from there is in place on return; a reply that
        // comes later sets done only then.
        idle();
        return reply;
    }

    public List<Object> listen(String channel) {
        List<Object> list = new ArrayList<>();
        synchronized (this) {
            events.put(channel, list);
        }
        call(channel, "listen", null);
        return list;
    }

    /** Creates a platform view as Flutter would and shows it full size in the activity. */
    public PlatformView view(String type, int id, Object params) {
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .getFactory(type).create(activity, id, params);
        views.put(id, view);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // -1 is MATCH_PARENT on both axes.
        content.addView(view.getView(), new FrameLayout.LayoutParams(-1, -1));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out by hand at display size, so the view has a real size for the map
        // projection and for tests that use its height.
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, width, height);
        print("view " + id + " " + type + " created");
        idle();
        return view;
    }

    /** Touches the map of view id where it shows that point. */
    public void tap(int id, double latitude, double longitude) {
        TextureMapView mapView = (TextureMapView) views.get(id).getView();
        // The screen point where the map now draws that location.
        Point point = mapView.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // A down and an up at the same point 50 ms apart.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        idle();
    }

    /** Lets ms of clock time pass on the main looper while background threads run. */
    public void waitMs(long ms) throws InterruptedException {
        // Works in 10 ms steps: the thread sleeps 10 ms of real time so background work runs, and
        // the looper clock advances as much, the last step clipped. waitMs(25) advances 10, 10 and
        // 5 ms.
        for (long passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - passed)));
            // Prints what started during each step rather than only at the end.
            report();
        }
        idle();
    }

    /** Brings the activity back; screens started for a result return as the user leaves them. */
    public void back() {
        // Delivers a cancelled result for every screen still waiting, as if the user backed out of
        // each.
        for (Intent intent : new ArrayList<>(forResult)) {
            shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        }
        forResult.clear();
        // Restart then resume brings the activity back after leave or a started screen.
        controller.restart().resume();
        idle();
    }

    public void grant(String permission) {
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            // The install-packages permission is not a runtime grant; the package manager shadow's
            // flag decides whether installs may be requested.
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        } else {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
    }

    /** Answers the permission dialog that the app has open. */
    public void answer(boolean grant) {
        // Takes the newest open request; with none, remove throws IndexOutOfBoundsException.
        Intent request = permissionRequests.remove(permissionRequests.size() - 1);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grant) {
                grant(names[i]);
            }
            // Every name in the request gets the same answer.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        print("answer " + (grant ? "grant" : "deny") + " " + String.join(",", names));
        // Hands back names and results in one intent, as the system permission dialog does.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    public void idle() {
        // Runs everything due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** Prints the activities the app started and the notifications it posted since last time. */
    private void report() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the activity's started-for-result queue. Permission requests go to
        // permissionRequests for answer, and the rest go to forResult for back.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            boolean permission = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction());
            (permission ? permissionRequests : forResult).add(started.intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                print("permission request: " + String.join(",",
                        intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            // Each screen is printed by action, data, type and component; permission requests
            // print their names instead.
            print("activity " + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType()
                    + (intent.getComponent() == null ? "" : " component=" + intent.getComponent().getClassName()));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // getAllNotifications lists every posted notification each time, so the ones already
            // seen are filtered out.
            if (!notifications.contains(notification)) {
                notifications.add(notification);
                print("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /**
     * Synchronized, since the receiver and reply callbacks can print from other threads.
     */
    private synchronized void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    /** JSON as Flutter's standard codec hands it to Java. */
    public static Object parse(String json) throws Exception {
        return fromJson(new JSONTokener(json).nextValue());
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        // Whole numbers that fit an int become Integer, as the codec delivers them. So 16 becomes
        // Integer, 3000000000 stays Long, and 39.915 stays Double.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        // JSONObject.NULL becomes Java null, so the argument text null parses to a null argument.
        return value == JSONObject.NULL ? null : value;
    }

    private static String show(Object value) {
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            // Sorted by key through a TreeMap, so printed maps read the same on every run.
            for (Map.Entry<?, ?> entry : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                // The length check puts a separator before every entry after the first.
                text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append(": ").append(show(entry.getValue()));
            }
            return text.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(show(item));
            }
            return text.append("]").toString();
        }
        return String.valueOf(value);
    }
}
