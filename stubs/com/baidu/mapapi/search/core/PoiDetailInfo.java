/* Stand-in for the Baidu search SDK's PoiDetailInfo (stubs/): a place's details as the search answers them. */
package com.baidu.mapapi.search.core;

public class PoiDetailInfo {
    private final String detail;
    private final String address;
    private final int distance;

    public PoiDetailInfo(String detail, String address, int distance) {
        this.detail = detail;
        this.address = address;
        this.distance = distance;
    }

    /** The place's detail text (the search replacement gives its name). */
    public String getDetail() {
        return detail;
    }

    public String getAddress() {
        return address;
    }

    /** Metres from the search centre. */
    public int getDistance() {
        return distance;
    }
}
