/*
 * Robolectric tests for the location channel and ResultHelper, driven through FlutterHost. Each
 * locating test writes a JSON fixture to a temporary file, points the yxr.baidu.data system
 * property at it, and calls get_current_location on the yxr_baidu_location channel. The tests
 * check replies with and without reverse geocoding, the error for a file without a location, the
 * permission prompt and a denial, overlapping calls, asking through a reattached activity, and
 * that permission request codes stay distinct.
 */
package app.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.brarato.c.change.FlutterHost;
import com.brarato.yxr_bd_location.ForResultFragment;
import com.brarato.yxr_bd_location.ResultHelper;

import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    /**
     * One fix that includes a city; withReGeocode decides whether the city appears in the reply.
     */
    private static final String FIX = "{\"location\": {\"latitude\": 30.5, \"longitude\": 114.25, \"city\": \"Wuhan\"}}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh host.
     */
    private final FlutterHost host = new FlutterHost();

    @After
    public void clearData() {
        // Cleared after each test so no later test can read another test's fixture path.
        System.clearProperty("yxr.baidu.data");
    }

    /**
     * reGeocode is sent as the integer withReGeocode (1 or 0), and desiredAccuracy is fixed at 2.
     * The returned reply may not be done yet while a permission prompt is pending.
     */
    private FlutterHost.Reply locate(String data, int reGeocode) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        System.setProperty("yxr.baidu.data", file.getPath());
        return host.call("yxr_baidu_location", "get_current_location",
                FlutterHost.parse("{\"desiredAccuracy\": 2, \"withReGeocode\": " + reGeocode + "}"));
    }

    private static Object fix(String city) throws Exception {
        // The expected reply map has error code 61, its message and the fixed coordinates, plus
        // whatever extra JSON member city holds, or none.
        return FlutterHost.parse("{\"errorCode\": 61, \"errorMessage\": \"GPS location successful\", "
                + "\"latitude\": 30.5, \"longitude\": 114.25" + city + "}");
    }

    /** Granted ahead: no request; the fix with city, without city, and the failure with no location. */
    @Test
    public void locatesWhenGranted() throws Exception {
        host.start().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(fix(", \"city\": \"Wuhan\""), locate(FIX, 1).value);
        assertEquals(fix(""), locate(FIX, 0).value);
        // A fixture with no location key gives error code 62 instead of a fix.
        Map<?, ?> none = (Map<?, ?>) locate("{\"places\": []}", 1).value;
        assertEquals(62, none.get("errorCode"));
        assertEquals("no location in the data file", none.get("errorMessage"));
        // printed holds the host's output; the absence of a prompt line shows that a granted
        // permission skips the request.
        assertFalse(host.printed.toString().contains("permission request"));
    }

    /** Not granted: the request is shown, and locating starts after a denial too. */
    @Test
    public void asksThenLocatesEvenWhenDenied() throws Exception {
        host.start();
        FlutterHost.Reply reply = locate(FIX, 1);
        assertTrue(host.printed.contains("permission request: android.permission.ACCESS_FINE_LOCATION"));
        // The reply waits on the prompt; answer(false) denies it, and the same fix still arrives
        // afterwards.
        assertFalse(reply.done);
        host.answer(false);
        assertEquals(fix(", \"city\": \"Wuhan\""), reply.value);
    }

    /** A second request while the first is still locating: both are answered. */
    @Test
    public void overlappingRequestsBothAnswered() throws Exception {
        host.start().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Object> replies = new ArrayList<>();
        // The first call starts locating; the two calls below arrive while it is still in
        // progress.
        locate(FIX, 0);
        for (int i = 0; i < 2; i++) {
            // Sent straight through the host's dart messenger, so both replies land in one list.
            host.dart.dispatchMessageFromDart("yxr_baidu_location", new MethodCall("get_current_location",
                    FlutterHost.parse("{\"desiredAccuracy\": 1, \"withReGeocode\": 0}")), replies::add);
        }
        // Lets pending work run before counting; each of the two calls must reply exactly once.
        host.idle();
        assertEquals(2, replies.size());
    }

    /** After a configuration change the permission is asked through the new activity. */
    @Test
    public void asksThroughReattachedActivity() throws Exception {
        host.start();
        Activity old = Robolectric.setupActivity(Activity.class), recreated = Robolectric.setupActivity(Activity.class);
        LocationPlugin plugin = new LocationPlugin();
        // Bindings are given as lambdas that return the activity to use.
        plugin.onAttachedToActivity(() -> old);
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> recreated);
        // The result argument is null; the assertions only check which activity received the
        // ForResultFragment.
        plugin.onMethodCall(new MethodCall("get_current_location", new HashMap<>()), null);
        String tag = ForResultFragment.class.getName();
        assertTrue(recreated.getFragmentManager().findFragmentByTag(tag) != null);
        // The old activity must not have gained the fragment after the reattach.
        assertTrue(old.getFragmentManager().findFragmentByTag(tag) == null);
    }

    /** A request made after an earlier one is answered, while another waits, gets a code of its own. */
    @Test
    public void requestCodesStayDistinct() throws Exception {
        host.start();
        List<Boolean> answers = new ArrayList<>();
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Trace: request 1 gets code 1. Request 2 gets code 2, then code 1 is answered granted,
        // giving true. Request 3 gets code 3, then code 2 is denied (-1), giving false, and code 3
        // is granted (0), giving true.
        for (int i = 0; i < 3; i++) {
            ResultHelper.requestPermissions(host.activity, fine, granted -> {
                answers.add(granted);
                return Unit.INSTANCE;
            });
            ForResultFragment fragment = (ForResultFragment) host.activity.getFragmentManager()
                    .findFragmentByTag(ForResultFragment.class.getName());
            if (i == 1) {
                // Answers the first request while the second still waits.
                fragment.onRequestPermissionsResult(1, fine, new int[]{0});
            } else if (i == 2) {
                // Code 3 belongs to the request made after code 1 was answered; if it reused code
                // 1 or 2, these answers would reach the wrong callbacks.
                fragment.onRequestPermissionsResult(2, fine, new int[]{-1});
                fragment.onRequestPermissionsResult(3, fine, new int[]{0});
            }
        }
        assertEquals(List.of(true, false, true), answers);
    }
}
