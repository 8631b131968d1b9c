/*
 * Tests the upgrade plug-in's download, resume and install flow against a local HTTP server, and
 * its helpers for activity results and download speed. serve fills data with seeded random bytes,
 * records each request's Range header and starts the host. download sends downloadApk over the
 * method channel, and await polls the host's printed lines for the screen the plug-in opens. An
 * install counts only when the file named in the VIEW intent holds exactly the served bytes. The
 * last two tests drive UpgradeForResultFragment and SpeedMeter directly.
 */
package app.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brarato.c.change.FlutterHost;
import com.brarato.upgrade.utils.DownloadCache;
import com.brarato.upgrade.utils.SpeedMeter;
import com.brarato.upgrade.utils.UpgradeForResultFragment;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpgradePluginTest {
    private static final String VIEW = "activity android.intent.action.VIEW";
    private final FlutterHost host = new FlutterHost();
    private final byte[] data = new byte[50000];
    /**
     * Written on the server's handler thread and read on the test thread, hence synchronized.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Released when the first, cut-off response fails to close.
     */
    private final CountDownLatch cut = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    /** Serves data, honouring "bytes=N-"; with cutFirst the first response stops half-way. */
    private void serve(boolean cutFirst) throws IOException {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        // Port 0 picks a free port; url is built from the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", x -> {
            String range = x.getRequestHeaders().getFirst("Range");
            // A missing header is stored as the text null, so a plain request shows as [null].
            ranges.add(String.valueOf(range));
            // Keeps only the digits, so bytes=25000- gives 25000; with no header the body starts
            // at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            x.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            try (OutputStream out = x.getResponseBody()) {
                // With cutFirst the first response declares data.length - from bytes but writes
                // only 25000. Closing a fixed-length body that is short throws IOException, which
                // counts cut down.
                out.write(data, from, cutFirst && ranges.size() == 1 ? data.length / 2 : data.length - from);
            } catch (IOException e) {
                cut.countDown();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        // The host starts only after url is set; a test that skips serve starts the host itself.
        host.start();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private FlutterHost.Reply download(String apkName, String downloadUrl) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("apkName", apkName);
        args.put("downloadURL", downloadUrl);
        return host.call("upgrade.brarato.com/upgrade", "downloadApk", args);
    }

    private String await(String start) throws Exception {
        // Up to 200 checks 50 ms apart, about ten seconds of clock time, before failing.
        for (int i = 0; i < 200; i++) {
            for (String line : host.printed) {
                if (line.startsWith(start)) {
                    return line;
                }
            }
            host.waitMs(50);
        }
        throw new AssertionError("never printed: " + start);
    }

    private void assertInstalled() throws Exception {
        String line = await(VIEW);
        assertTrue(line, line.endsWith(" type=application/vnd.android.package-archive"));
        // The third space-separated word is data=<uri>; dropping its five-character prefix leaves
        // the file URI, whose bytes must equal data.
        assertArrayEquals(data, Files.readAllBytes(Paths.get(Uri.parse(line.split(" ")[2].substring(5)).getPath())));
    }

    /** Granted: reply, rising progress to 100, then the install screen for the served bytes. */
    @Test
    public void downloadsAndInstalls() throws Exception {
        serve(false);
        List<Object> events = host.listen("upgrade.brarato.com/eventchannel");
        host.grant(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // The plug-in's start text comes back as the reply, before the download finishes.
        assertEquals("开始下载", download("a.apk", url).value);
        assertInstalled();
        // Progress events arrive as Long; there must be more than two, and the last must be 100.
        assertTrue(events.toString(), events.size() > 2 && events.get(events.size() - 1).equals(100L));
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.toString(), (Long) events.get(i - 1) < (Long) events.get(i));
        }
        // One request without a Range header, so nothing was resumed.
        assertEquals("[null]", ranges.toString());
    }

    /** A cut-off download resumes with a Range for the rest; not granted, the setting comes first. */
    @Test
    public void resumesAndAsksForInstallSetting() throws Exception {
        serve(true);
        shadowOf(host.activity.getPackageManager()).setCanRequestPackageInstalls(false); // Robolectric keeps it across tests
        download("b.apk", url);
        // Waits for the half-sent first response, then gives the plug-in a second to keep what
        // arrived.
        assertTrue(cut.await(10, TimeUnit.SECONDS));
        host.waitMs(1000);
        long saved = DownloadCache.INSTANCE.getDownloadedLength(host.activity, url);
        // Never more than the 25000 bytes the server wrote.
        assertTrue(saved > 0 && saved <= data.length / 2);
        download("b.apk", url);
        await("activity android.settings.MANAGE_UNKNOWN_APP_SOURCES data=package:com.brarato.c.change");
        // The second request resumes from exactly the saved length.
        assertEquals("[null, bytes=" + saved + "-]", ranges.toString());
        // Without the install permission the settings screen opens first, and nothing is installed
        // yet.
        assertTrue(host.printed.stream().noneMatch(l -> l.startsWith(VIEW)));
        host.grant(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        // back returns the settings screen as cancelled and resumes the activity; with the
        // permission now granted, the install screen follows.
        host.back();
        assertInstalled();
    }

    @Test
    public void argumentErrors() throws Exception {
        serve(false);
        FlutterHost.Reply noName = download("", url);
        // Empty strings count as missing arguments.
        FlutterHost.Reply noUrl = download("a.apk", "");
        assertEquals("NonNull apkName can not be null", noName.errorCode + " " + noName.errorMessage);
        assertEquals("NonNull downloadURL can not be null", noUrl.errorCode + " " + noUrl.errorMessage);
        // Neither call reached the server.
        assertEquals("[]", ranges.toString());
    }

    /** After a configuration change the install setting is asked through the new activity. */
    @Test
    public void installsThroughReattachedActivity() throws Exception {
        serve(false);
        shadowOf(host.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Activity old = Robolectric.setupActivity(Activity.class);
        UpgradePlugin plugin = new UpgradePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host.activity, host.activity.getFlutterEngine(), host.dart, null));
        plugin.onAttachedToActivity(() -> old);
        // After detach and reattach the plug-in works through host.activity, so the result
        // fragment must appear there and not on old.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> host.activity);
        download("c.apk", url);
        await("activity android.settings.MANAGE_UNKNOWN_APP_SOURCES");
        assertNotNull(host.activity.getFragmentManager().findFragmentByTag("upgrade_for_result"));
        assertNull(old.getFragmentManager().findFragmentByTag("upgrade_for_result"));
    }

    /** A result that comes while another waits frees its code; the next request takes a code of its own. */
    @Test
    public void resultCodesStayDistinct() throws Exception {
        host.start();
        UpgradeForResultFragment fragment = new UpgradeForResultFragment();
        host.activity.getFragmentManager().beginTransaction().add(fragment, "t").commitNow();
        List<Integer> results = new ArrayList<>();
        // Codes 1 and 2 are waiting when code 1 is answered at i == 1. For 20 and 30 to reach the
        // second and third callbacks in order, the third request must take code 3 rather than
        // reuse 1 or 2.
        for (int i = 0; i < 3; i++) {
            fragment.startActivityForResultWithCallback(new Intent("x"), (resultCode, data) -> {
                results.add(resultCode);
                return Unit.INSTANCE;
            });
            if (i == 1) {
                fragment.onActivityResult(1, 10, null);
            }
        }
        fragment.onActivityResult(2, 20, null);
        fragment.onActivityResult(3, 30, null);
        assertEquals(List.of(10, 20, 30), results);
    }

    /** Speed is bytes over the clock time since the last sample, reused within a second; B, kB, MB. */
    @Test
    public void speedText() {
        SpeedMeter meter = new SpeedMeter();
        meter.addBytes(1500);
        // No time has passed since the meter was made, so no speed has been measured yet.
        assertEquals("0 B/s", meter.getSpeedText());
        long[] bytes = {0, 999, 1000, 2_500_000, 1_000_000};
        String[] texts = {"1.5 kB/s", "999 B/s", "1.0 kB/s", "2.5 MB/s", "1.0 MB/s"};
        for (int i = 0; i < bytes.length; i++) {
            meter.addBytes(bytes[i]);
            // Each step adds bytes, then advances the clock one second. The earlier 1500 plus 0
            // gives 1.5 kB/s, and 999 gives 999 B/s. Units step up at 1000, so 2_500_000 gives 2.5
            // MB/s.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            assertEquals(texts[i], meter.getSpeedText());
        }
        meter.addBytes(5000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // Half a second is under the sampling interval, so the previous 1.0 MB/s is shown again.
        assertEquals("1.0 MB/s", meter.getSpeedText());
    }
}
