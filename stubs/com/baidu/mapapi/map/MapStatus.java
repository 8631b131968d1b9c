/* Stand-in for the Baidu map SDK's MapStatus (stubs/): the camera (target and zoom); a status that
 * the map reports also carries the view's rectangle and the bounds that the view shows. */
package com.baidu.mapapi.map;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** Null in a status made by the Builder. */
    public final LatLngBounds bound;
    /** Null in a status made by the Builder. */
    public final Rect winRound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound, Rect winRound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
        this.winRound = winRound;
    }

    /** This status as a view of the given size shows it, with bound and winRound filled in. */
    MapStatus inView(int width, int height) {
        Projection projection = new Projection(target, zoom, width, height);
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(projection.fromScreen(width, 0))
                .include(projection.fromScreen(0, height))
                .build();
        return new MapStatus(target, zoom, bounds, new Rect(0, 0, width, height));
    }

    /**
     * Takes only target and zoom; the SDK's builder also takes rotate and overlook, while this map
     * is never rotated or tilted.
     */
    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null, null);
        }
    }
}
