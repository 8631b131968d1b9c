/*
 * Drives the POI map platform view through the test host. setUp writes four places to a JSON file,
 * points a system property at it and creates view 1, whose method and event channels both end in
 * that id. Each test sends calls such as search, select and moveCenter. It then checks the
 * replies, the events list, and the markers and polylines found on the live map. search waits
 * after calling because its results arrive later; the other helpers read overlay colours and
 * screen positions from the map.
 */
package app.map.view;

import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.brarato.c.change.FlutterHost;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PoiMapViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FlutterHost host;
    private BaiduMap map;
    private List<Object> events;
    /**
     * The selectColor and normalColor passed to the view, with a full alpha byte added, as the
     * label background reports them.
     */
    private static final int SEL = 0xFFFF553F, NORM = 0xFF3072F6;

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFile("d.json");
        // Only the three Cafe places match the keyword, and Cafe Far lies about 0.035 × 111.2 ≈
        // 3.9 km north of the view's location. A 1000 m search therefore finds just Cafe North and
        // Cafe East.
        Files.writeString(data.toPath(), "{\"places\":[" + place("Cafe Far", 39.95, 116.404)
                + "," + place("Cafe East", 39.915, 116.409) + "," + place("Book Shop", 39.916, 116.405)
                + "," + place("Cafe North", 39.918, 116.404) + "]}");
        System.setProperty("yxr.baidu.data", data.getPath());
        host = new FlutterHost().start();
        // The location given here is where routes start and where restoration recentres.
        map = ((TextureMapView) host.view("YXRMapPoiView", 1, FlutterHost.parse("{\"fLevel\":16,"
                + "\"selectColor\":\"FF553F\",\"normalColor\":\"3072F6\",\"latitude\":39.915,\"longitude\":116.404}"))
                .getView()).getMap();
        // The host records a message as an event only for channels registered through listen, so
        // this runs before the calls whose events the tests inspect.
        events = host.listen("yxr_bd_map_poi_event_1");
    }

    private static String place(String name, double lat, double lng) {
        return "{\"name\":\"" + name + "\",\"address\":\"a " + name + "\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}";
    }

    private FlutterHost.Reply call(String method, String json) throws Exception {
        return host.call("yxr_bd_map_poi_1", method, FlutterHost.parse(json));
    }

    private FlutterHost.Reply search(String json) throws Exception {
        FlutterHost.Reply r = call("search", json);
        // Search results come later, so 1200 ms of clock time pass before the reply and overlays
        // are read; with less, done may still be false.
        host.waitMs(1200);
        return r;
    }

    private <T> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<>();
        // Keeps the order getOverlays returns; the tests rely on marker i standing for result i.
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) list.add(type.cast(o));
        }
        return list;
    }

    private int colour(Marker m) {
        // The marker icon is a view whose label_text background is a GradientDrawable; selection
        // changes its colour.
        View label = m.getIcon().getView().findViewById(app.map.R.id.label_text);
        return ((GradientDrawable) label.getBackground()).getColor().getDefaultColor();
    }

    private double y(LatLng p) {
        // Screen y under the current projection; moveCenter is checked by how far a fixed point
        // moves on screen.
        return map.getProjection().toScreenLocation(p).y;
    }

    /** Search lists the matching places nearest first and draws them; select 1 colours it and routes to it. */
    @Test
    public void searchThenSelect() throws Exception {
        FlutterHost.Reply r = search("{\"keyWord\":\"Cafe\",\"radius\":1000}");
        List<?> found = (List<?>) r.value;
        assertEquals(2, found.size());
        Map<?, ?> first = (Map<?, ?>) found.get(0);
        assertEquals("Cafe North", first.get("title"));
        assertEquals("a Cafe North", first.get("address"));
        // Cafe North is 0.003 degrees of latitude from the view's location, about 0.003 × 111.2 km
        // ≈ 334 m, checked within 2 m. Cafe East is 0.005 degrees of longitude away, about 426 m
        // at this latitude, so it comes second.
        assertEquals(334, ((Number) first.get("distance")).doubleValue(), 2);
        assertEquals("Cafe East", ((Map<?, ?>) found.get(1)).get("title"));
        assertEquals(2, all(Marker.class).size());
        // select takes a bare index as its argument.
        assertTrue(call("select", "1").done);
        assertEquals(Map.of("type", 0, "index", 1), events.get(events.size() - 1));
        List<Marker> markers = all(Marker.class);
        assertEquals(SEL, colour(markers.get(1)));
        assertEquals(NORM, colour(markers.get(0)));
        // The route runs from the view's location to the selected Cafe East at longitude 116.409.
        List<LatLng> route = all(Polyline.class).get(0).getPoints();
        assertEquals(39.915, route.get(0).latitude, 1e-9);
        assertEquals(116.404, route.get(0).longitude, 1e-9);
        assertEquals(116.409, route.get(route.size() - 1).longitude, 1e-9);
    }

    /** Tapping another marker sends its event, selects it and puts the earlier one back to normal. */
    @Test
    public void reselectByTapSwapsColours() throws Exception {
        search("{\"keyWord\":\"Cafe\",\"radius\":1000}");
        call("select", "1");
        // Tapping where Cafe North is drawn selects result 0.
        host.tap(1, 39.918, 116.404);
        assertEquals(Map.of("type", 0, "index", 0), events.get(events.size() - 1));
        List<Marker> markers = all(Marker.class);
        assertEquals(2, markers.size());
        assertEquals(SEL, colour(markers.get(0)));
        assertEquals(NORM, colour(markers.get(1)));
    }

    /** down moves the centre up by value dp in pixels, a second equal down cancels it, up moves it down;
     * restoration recentres on the view's location with the last offset; each answers, other methods not. */
    @Test
    public void moveCenterOffsets() throws Exception {
        // Half the laid-out view height in pixels, the screen y of the map centre.
        int h = host.views.get(1).getView().getHeight() / 2;
        LatLng before = map.getMapStatus().target;
        assertTrue(call("moveCenter", "{\"direction\":\"down\",\"value\":30}").done);
        // With xhdpi one dp is two pixels, so 30 dp puts the old centre 60 px below the new one;
        // 1.5 px allows for rounding.
        assertEquals(h + 60, y(before), 1.5);
        before = map.getMapStatus().target;
        call("moveCenter", "{\"direction\":\"down\",\"value\":30}");
        // The repeated identical down leaves the centre where it was, so the previous target stays
        // at h.
        assertEquals(h, y(before), 1.5);
        before = map.getMapStatus().target;
        call("moveCenter", "{\"direction\":\"up\",\"value\":20}");
        // up 20 dp puts the previous target 40 px above the centre.
        assertEquals(h - 40, y(before), 1.5);
        assertTrue(call("restoration", "null").done);
        // After restoration the view's location sits 40 px above centre, the offset of the last
        // up.
        assertEquals(h - 40, y(new LatLng(39.915, 116.404)), 1.5);
        assertTrue(call("nothingHere", "null").notImplemented);
    }

    /** No match answers an empty list and clears the markers; malformed arguments get no reply. */
    @Test
    public void noMatchAndMalformedSearch() throws Exception {
        search("{\"keyWord\":\"Cafe\",\"radius\":1000}");
        FlutterHost.Reply r = search("{\"keyWord\":\"Nothing\",\"radius\":1000}");
        assertEquals(List.of(), r.value);
        assertTrue(all(Marker.class).isEmpty());
        // A JSON string instead of an object, and an object without radius, both get no reply and
        // leave the map without markers.
        assertFalse(search("\"not-json\"").done);
        assertFalse(search("{\"keyWord\":\"Cafe\"}").done);
        assertTrue(all(Marker.class).isEmpty());
    }

    /** A route still on its way when the view is disposed is not drawn. */
    @Test
    public void disposeDropsPendingRoute() throws Exception {
        search("{\"keyWord\":\"Cafe\",\"radius\":1000}");
        // Dispatching directly, unlike call, does not idle the looper, so the selection's route is
        // still pending when the view is disposed.
        host.dart.dispatchMessageFromDart("yxr_bd_map_poi_1", new MethodCall("select", 1), reply -> { });
        host.views.get(1).dispose();
        // Runs what was pending; a route delivered after dispose must draw nothing.
        host.idle();
        assertTrue(all(Polyline.class).isEmpty());
    }
}
