/* Stand-in for the Baidu map SDK's CircleOptions (stubs/). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;

    /** This renderer draws nothing: no effect. */
    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    /** This renderer draws nothing: no effect. */
    public CircleOptions stroke(Stroke stroke) {
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In metres. */
    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Circle(center, radius);
    }
}
