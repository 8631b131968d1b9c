/* Stand-in for the Baidu map SDK's BaiduMapOptions (stubs/): the map view's controls and gestures.
 * This renderer draws no controls and takes only taps, so the settings have no effect. */
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
    public BaiduMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }
}
