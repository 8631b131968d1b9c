/* Stand-in for the Baidu map SDK's Projection (stubs/): a Web-Mercator projection. At zoom z the
 * world is 256 * 2^z pixels across; the map status's target sits at the centre of the view. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final double worldSize;
    private final double left;
    private final double top;

    Projection(LatLng target, float zoom, int width, int height) {
        worldSize = 256 * Math.pow(2, zoom);
        left = mercatorX(target.longitude) * worldSize - width / 2.0;
        top = mercatorY(target.latitude) * worldSize - height / 2.0;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(mercatorX(point.longitude) * worldSize - left),
                (int) Math.round(mercatorY(point.latitude) * worldSize - top));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        return fromMercator((x + left) / worldSize, (y + top) / worldSize);
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(latitude);
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double lat = 2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2;
        return new LatLng(Math.toDegrees(lat), x * 360 - 180);
    }
}
