/* Stand-in for the Baidu search SDK's WalkingRouteLine (stubs/): a walking route as the points it passes. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class WalkingRouteLine {
    private final List<LatLng> points;

    public WalkingRouteLine(List<LatLng> points) {
        this.points = points;
    }

    /** From the start point to the end point. */
    public List<LatLng> getPoints() {
        return points;
    }
}
