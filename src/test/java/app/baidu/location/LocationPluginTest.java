package app.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.brarato.c.change.FlutterHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    private static final String FIX = "{\"location\": {\"latitude\": 30.5, \"longitude\": 114.25, \"city\": \"Wuhan\"}}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FlutterHost host = new FlutterHost();

    @After
    public void clearData() {
        System.clearProperty("yxr.baidu.data");
    }

    private FlutterHost.Reply locate(String data, int reGeocode) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        System.setProperty("yxr.baidu.data", file.getPath());
        return host.call("yxr_baidu_location", "get_current_location",
                FlutterHost.parse("{\"desiredAccuracy\": 2, \"withReGeocode\": " + reGeocode + "}"));
    }

    private static Object fix(String city) throws Exception {
        return FlutterHost.parse("{\"errorCode\": 61, \"errorMessage\": \"GPS location successful\", "
                + "\"latitude\": 30.5, \"longitude\": 114.25" + city + "}");
    }

    /** Granted ahead: no request; the fix with city, without city, and the failure with no location. */
    @Test
    public void locatesWhenGranted() throws Exception {
        host.start().grant(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(fix(", \"city\": \"Wuhan\""), locate(FIX, 1).value);
        assertEquals(fix(""), locate(FIX, 0).value);
        Map<?, ?> none = (Map<?, ?>) locate("{\"places\": []}", 1).value;
        assertEquals(62, none.get("errorCode"));
        assertEquals("no location in the data file", none.get("errorMessage"));
        assertFalse(host.printed.toString().contains("permission request"));
    }

    /** Not granted: the request is shown, and locating starts after a denial too. */
    @Test
    public void asksThenLocatesEvenWhenDenied() throws Exception {
        host.start();
        FlutterHost.Reply reply = locate(FIX, 1);
        assertTrue(host.printed.contains("permission request: android.permission.ACCESS_FINE_LOCATION"));
        assertFalse(reply.done);
        host.answer(false);
        assertEquals(fix(", \"city\": \"Wuhan\""), reply.value);
    }
}
