/* Stand-in for the Baidu search SDK's PoiInfo (stubs/): one place found by a search. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    private final PoiDetailInfo poiDetailInfo;

    public PoiInfo(String name, String address, LatLng location, PoiDetailInfo poiDetailInfo) {
        this.name = name;
        this.address = address;
        this.location = location;
        this.poiDetailInfo = poiDetailInfo;
    }

    public PoiDetailInfo getPoiDetailInfo() {
        return poiDetailInfo;
    }
}
