/* Stand-in for the Baidu map SDK's OverlayOptions (stubs/): what to draw; BaiduMap.addOverlay makes
 * the overlay from it. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    /** A new overlay holding the options' present values; later changes to the options do not reach it. */
    abstract Overlay newOverlay();
}
