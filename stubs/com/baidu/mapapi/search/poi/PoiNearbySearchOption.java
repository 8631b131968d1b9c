/* Stand-in for the Baidu search SDK's PoiNearbySearchOption (stubs/): what a nearby search asks for. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    int scope = 1;
    boolean radiusLimit;
    int radius;
    String keyword;
    int pageCapacity = 10;
    int pageNum;

    /** The centre of the search. */
    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** 1 basic, 2 detailed information; the replacement always gives the same fields. */
    public PoiNearbySearchOption scope(int scope) {
        this.scope = scope;
        return this;
    }

    /** Whether places beyond the radius are left out. */
    public PoiNearbySearchOption radiusLimit(boolean radiusLimit) {
        this.radiusLimit = radiusLimit;
        return this;
    }

    /** In metres. */
    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    /** Counted from 0. */
    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
