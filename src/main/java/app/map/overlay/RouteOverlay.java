/*
 * Turns a list of walking route lines into overlay options for OverlayManager, one polyline per
 * line built from that line's points, with a fixed width and colour; both click handlers always
 * return false.
 */
package app.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the walking route lines it is given, one polyline each.
 */
public class RouteOverlay extends OverlayManager {

    /**
     * Starts empty, so buildOverlayOptions returns an empty list before setRouteLines is called;
     * setRouteLines stores the caller's list reference itself.
     */
    private List<WalkingRouteLine> routeLines = new ArrayList<>();

    public RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setRouteLines(List<WalkingRouteLine> routeLines) {
        this.routeLines = routeLines;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        for (WalkingRouteLine line : routeLines) {
            // Each route line becomes exactly one polyline, so n lines give n options in the same
            // order.
            options.add(new PolylineOptions().points(line.getPoints()).width(10).color(0xFF3072F6));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
