/* Stand-in for the Baidu map SDK's MapStatusUpdate (stubs/): a camera change, either to a given
 * status or to fit bounds into a size. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;

    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /**
     * The new target and zoom. For bounds: the centre of the bounds and the largest zoom (at most
     * 21) at which they fit into width by height pixels; 3 when they fit at no zoom.
     */
    MapStatus newStatus() {
        if (status != null) {
            return status;
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        // The world size (in pixels) that makes the bounds exactly as large as the given size.
        double worldSize = Math.min(width / (east - west), height / (south - north));
        float zoom = worldSize > 0
                ? (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(worldSize / 256) / Math.log(2)))
                : MIN_ZOOM;
        return new MapStatus(Projection.fromMercator((west + east) / 2, (north + south) / 2), zoom, null, null);
    }
}
