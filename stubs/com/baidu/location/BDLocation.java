/* Stand-in for the Baidu location SDK's BDLocation (stubs/): one fix, or the reason there is none. */
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final String locTypeDescription;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, String locTypeDescription, double latitude, double longitude, String city) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    /** 61: a GPS fix; 62: no fix. */
    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
