/*
 * Robolectric tests for the YXRMapHouseView platform view. setUp writes a three-station bus line
 * to a data file named by yxr.baidu.data, creates view 1 through FlutterHost with line and marker
 * colours, and listens on its event channel. The tests call methods on the yxr_bd_map_house_1
 * channel, then inspect BaiduMap overlays, the camera and my-location data, simulate taps, and
 * check the maps sent as events. They cover status events with a radius, estate markers by level
 * and selection, empty-map taps, the subway line with its site circles, near circles, the user
 * location, estate centring with an offset, and replayed status.
 */
package app.map.factory;

import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.brarato.c.change.FlutterHost;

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
public class HouseMapViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FlutterHost host;
    private BaiduMap map;
    private List<Object> events;
    /**
     * The selectColor and normalColor strings from setUp with an opaque FF alpha prefixed; marker
     * backgrounds are compared against them.
     */
    private static final int SEL = 0xFFFF553F, NORM = 0xFF22AA44;
    /**
     * Three level-1 estates A, B and C with ids 1 to 3; estate() gives each one minPrice id*100
     * and count 3.
     */
    private static final String ESTATES = "{\"level\":1,\"data\":[" + estate(1, "A", 39.918, 116.404)
            + "," + estate(2, "B", 39.915, 116.409) + "," + estate(3, "C", 39.912, 116.400) + "]}";
    /**
     * Two sites whose ids 11 and 12 match the lineSites sent in subwayAndCircles, placed at the
     * East and Centre stations.
     */
    private static final String SITES = "{\"level\":1,\"data\":[" + estate(11, "S", 39.909, 116.418)
            + "," + estate(12, "T", 39.908, 116.404) + "]}";

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFile("d.json");
        // Stations West, Centre and East of line1 in city BJ; show_subway finds the line by this
        // uid and city.
        Files.writeString(data.toPath(), "{\"busLines\":[{\"uid\":\"line1\",\"city\":\"BJ\",\"stations\":["
                + "{\"title\":\"West\",\"latitude\":39.907,\"longitude\":116.390},"
                + "{\"title\":\"Centre\",\"latitude\":39.908,\"longitude\":116.404},"
                + "{\"title\":\"East\",\"latitude\":39.909,\"longitude\":116.418}]}]}");
        System.setProperty("yxr.baidu.data", data.getPath());
        host = new FlutterHost().start();
        // Creates platform view id 1, the number the method and event channel names below end
        // with.
        map = ((TextureMapView) host.view("YXRMapHouseView", 1, FlutterHost.parse("{\"lineWidth\":4.0,"
                + "\"lineColor\":\"3072F6\",\"selectColor\":\"FF553F\",\"normalColor\":\"22AA44\",\"fLevel\":14.0,"
                + "\"latitude\":\"39.915\",\"longitude\":\"116.404\"}")).getView()).getMap();
        // Collects every map sent on the view's event channel, in arrival order.
        events = host.listen("yxr_bd_map_house_event_1");
    }

    private static String estate(int id, String name, double lat, double lon) {
        // For example, estate(2, "B", ...) gives id 2, minPrice 200, and title and name B.
        return "{\"id\":" + id + ",\"showTitle\":\"" + name + "\",\"showCount\":\"12 sets\",\"showPrice\":\"5 wan\","
                + "\"name\":\"" + name + "\",\"minPrice\":" + id * 100 + ",\"count\":3,\"lat\":" + lat + ",\"lon\":" + lon + "}";
    }

    private FlutterHost.Reply call(String method, String json) throws Exception {
        // A null json sends null arguments for methods that take none.
        return host.call("yxr_bd_map_house_1", method, json == null ? null : FlutterHost.parse(json));
    }

    private Map<?, ?> last() {
        return (Map<?, ?>) events.get(events.size() - 1);
    }

    /**
     * Filters the map's overlays by class, keeping the order getOverlays returns.
     */
    private <T> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o)) list.add(type.cast(o));
        }
        return list;
    }

    private TextView text(Marker m, int id) {
        // Finds a child of the marker's icon view by id, such as the bubble text or the house
        // label text.
        return m.getIcon().getView().findViewById(id);
    }

    private int colour(Marker m, int id) {
        // The solid colour of the text's GradientDrawable background tells selected markers from
        // normal ones.
        return ((GradientDrawable) text(m, id).getBackground()).getColor().getDefaultColor();
    }

    private static void at(double lat, double lng, LatLng p, double delta) {
        assertEquals(lat, p.latitude, delta);
        assertEquals(lng, p.longitude, delta);
    }

    private void subway(String sites) throws Exception {
        // sites holds extra JSON members, such as radius and lineSites, added after lineId.
        call("show_subway", "{\"city\":\"BJ\",\"lineUid\":\"line1\",\"lineId\":9" + sites + "}");
    }

    /** A camera move gives a status event and answers; level-1 estates are drawn and a tap gives the full marker event. */
    @Test
    public void mainPath() throws Exception {
        // Moves the camera to zoom 15 and selects id 2; the reply is already done when call
        // returns.
        assertTrue(call("show_area", "{\"latitude\":39.915,\"longitude\":116.404,\"fLevel\":15.0,\"ids\":[2]}").done);
        Map<?, ?> status = last();
        assertEquals(2, status.get("type"));
        assertEquals(15f, status.get("zoomLevel"));
        assertEquals(39.915, status.get("latitude"));
        assertEquals(116.404, status.get("longitude"));
        // No subway line has been shown yet, and lineId reads 0.
        assertEquals(0, status.get("lineId"));
        int w = host.views.get(1).getView().getWidth(), h = host.views.get(1).getView().getHeight();
        // Web-Mercator metres per pixel: 40075016.7 / (256 * 2^15) is about 4.777 at the equator,
        // times cos 39.915 degrees (about 0.767), gives about 3.66. The expected radius is half
        // the view's diagonal in pixels times that.
        double metresPerPixel = 40075016.7 * Math.cos(Math.toRadians(39.915)) / (256 * Math.pow(2, 15));
        assertEquals(Math.hypot(w, h) / 2 * metresPerPixel, (Double) status.get("radius"), 20);
        call("center_houses", ESTATES);
        assertEquals(3, all(Marker.class).size());
        // Taps A's exact position; the event carries the whole estate: id, name, minPrice as
        // price, and count.
        host.tap(1, 39.918, 116.404);
        assertEquals(Map.of("type", 1, "level", 1, "latitude", 39.918, "longitude", 116.404, "id", 1,
                "name", "A", "price", 100, "count", 3), last());
    }

    /** Selected ids draw in selectColor, others in normalColor; a level-2 label tap sends the id only. */
    @Test
    public void markersByLevelAndSelection() throws Exception {
        call("show_area", "{\"latitude\":39.915,\"longitude\":116.404,\"fLevel\":15.0,\"ids\":[2]}");
        call("center_houses", ESTATES);
        List<Marker> m = all(Marker.class);
        // Level-1 bubbles use the label_text id, and level-2 labels use house_label_text.
        int bubble = app.map.R.id.label_text, label = app.map.R.id.house_label_text;
        // Only B, id 2, was selected by show_area, so only the middle marker is drawn in SEL.
        assertArrayEquals(new int[]{NORM, SEL, NORM}, new int[]{colour(m.get(0), bubble),
                colour(m.get(1), bubble), colour(m.get(2), bubble)});
        assertEquals("B", text(m.get(1), bubble).getText().toString());
        call("center_houses", ESTATES.replace("\"level\":1", "\"level\":2"));
        m = all(Marker.class);
        assertEquals(3, m.size());
        // The level-2 label joins showTitle, showCount and showPrice with newlines.
        assertEquals("B\n12 sets\n5 wan", text(m.get(1), label).getText().toString());
        assertEquals(SEL, colour(m.get(1), label));
        assertEquals(NORM, colour(m.get(2), label));
        host.tap(1, 39.915, 116.409);
        // A level-2 tap event has only the level, position and id, with no name, price or count.
        assertEquals(Map.of("type", 1, "level", 2, "latitude", 39.915, "longitude", 116.409, "id", 2), last());
    }

    /** A tap on empty map sends type 3 only at level 1 while something is selected. */
    @Test
    public void mapTapOnlyAtLevel1WithSelection() throws Exception {
        // Nothing is selected yet, so the tap below sends no event.
        call("center_houses", ESTATES);
        host.tap(1, 39.93, 116.43);
        assertTrue(events.isEmpty());
        call("show_area", "{\"latitude\":39.915,\"longitude\":116.404,\"fLevel\":15.0,\"ids\":[2]}");
        host.tap(1, 39.93, 116.43);
        assertEquals(Map.of("type", 3), last());
        // From here on the count must not grow: a level-2 tap, and a level-1 tap after
        // clear_estate_select, both send nothing.
        int n = events.size();
        call("center_houses", ESTATES.replace("\"level\":1", "\"level\":2"));
        host.tap(1, 39.93, 116.43);
        call("center_houses", ESTATES);
        call("clear_estate_select", null);
        host.tap(1, 39.93, 116.43);
        assertEquals(n, events.size());
    }

    /** The line and stations come from the data file; sites select and centre, circles show at level 1 only. */
    @Test
    public void subwayAndCircles() throws Exception {
        subway(",\"radius\":800.0,\"fLevel\":14.0,\"lineSites\":[{\"id\":11,\"latitude\":39.909,\"longitude\":116.418},"
                + "{\"id\":12,\"latitude\":39.908,\"longitude\":116.404}]");
        // One point per station in the fixture, three in all.
        assertEquals(3, all(Polyline.class).get(0).getPoints().size());
        List<Marker> m = all(Marker.class);
        // Station marker icons are plain TextViews holding the station titles, in station order.
        assertEquals("West", ((TextView) m.get(0).getIcon().getView()).getText().toString());
        assertEquals("East", ((TextView) m.get(2).getIcon().getView()).getText().toString());
        // With lineSites given, the camera centres on the first site, id 11.
        at(39.909, 116.418, map.getMapStatus().target, 1e-9);
        // The status event marks the subway view and carries the lineId sent.
        assertEquals(true, last().get("isSubway"));
        assertEquals(9, last().get("lineId"));
        call("center_houses", SITES);
        // The three station markers come first, so index 4 is the second site marker; it is drawn
        // in selectColor.
        assertEquals(SEL, colour(all(Marker.class).get(4), app.map.R.id.label_text));
        List<Circle> c = all(Circle.class);
        // One circle per lineSite, centred on its site, with the radius 800 from show_subway.
        assertEquals(2, c.size());
        at(39.909, 116.418, c.get(0).getCenter(), 1e-9);
        at(39.908, 116.404, c.get(1).getCenter(), 1e-9);
        assertEquals(800, c.get(1).getRadius());
        call("center_houses", SITES.replace("\"level\":1", "\"level\":2"));
        // Switching the sites to level 2 removes the circles.
        assertTrue(all(Circle.class).isEmpty());
        subway("");
        assertEquals(3, all(Polyline.class).get(0).getPoints().size());
        // Without lineSites the camera fits the whole line: the bounds centre is latitude (39.907
        // + 39.909) / 2 = 39.908 and longitude (116.390 + 116.418) / 2 = 116.404.
        at(39.908, 116.404, map.getMapStatus().target, 1e-4);
        assertTrue(map.getMapStatus().zoom > 10); // fits the line, not the world (zoom 3)
        call("center_houses", SITES);
        // This show_subway sent no radius or lineSites, so level-1 sites draw no circles.
        assertTrue(all(Circle.class).isEmpty());
        // An unknown lineUid removes the earlier line and draws none.
        call("show_subway", "{\"city\":\"BJ\",\"lineUid\":\"nope\",\"lineId\":5}");
        assertTrue(all(Polyline.class).isEmpty());
    }

    /** show_near circles the point; location_user sets my location; show_estate moves south; replays and clearing. */
    @Test
    public void nearLocationEstateAndReplay() throws Exception {
        // show_near draws a single circle of the given radius around the point.
        call("show_near", "{\"latitude\":39.92,\"longitude\":116.41,\"fLevel\":15.0,\"radius\":500.0}");
        List<Circle> c = all(Circle.class);
        assertEquals(1, c.size());
        at(39.92, 116.41, c.get(0).getCenter(), 1e-9);
        assertEquals(500, c.get(0).getRadius());
        call("location_user", "{\"latitude\":39.93,\"longitude\":116.42,\"fLevel\":16.0}");
        assertEquals(39.93, map.getMyLocationData().latitude, 0);
        // The my-location marker is a custom view holding a PositionView under the positionView
        // id.
        assertTrue(map.getMyLocationConfiguration().customMarker.getView().findViewById(app.map.R.id.positionView)
                instanceof com.brarato.yxr_baidu_map.poi.widgets.PositionView);
        at(39.93, 116.42, map.getMapStatus().target, 1e-9);
        call("show_estate", "{\"latitude\":39.915,\"longitude\":116.404,\"fLevel\":17.0,\"id\":1,\"offsetY\":120.0}");
        // With offsetY 120 at zoom 17 on this xhdpi screen, the target lands 0.001774 degrees
        // south of the estate, at its longitude.
        at(39.915 - 0.001774, 116.404, map.getMapStatus().target, 1e-9);
        Map<?, ?> status = last();
        int n = events.size();
        // condition_change resends the last status event: one more event, and it is the very same
        // map object.
        assertTrue(call("condition_change", null).done);
        assertEquals(n + 1, events.size());
        assertSame(status, last());
        call("center_houses", ESTATES);
        // clear_subway_annotations removes the estate markers as well.
        call("clear_subway_annotations", null);
        assertTrue(all(Marker.class).isEmpty());
    }
}
