/* Stand-in for the Baidu map SDK's PolylineOptions (stubs/). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    /** This renderer draws nothing: no effect. */
    public PolylineOptions width(int width) {
        return this;
    }

    /** This renderer draws nothing: no effect. */
    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    Overlay newOverlay() {
        return new Polyline(new ArrayList<>(points));
    }
}
