/* Stand-in for the Baidu map SDK's Overlay (stubs/): something drawn on a map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    /** The map showing this overlay; null once removed or cleared. */
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
