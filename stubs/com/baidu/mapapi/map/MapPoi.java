/* Stand-in for the Baidu map SDK's MapPoi (stubs/): a place the base map labels. This renderer
 * draws no base map, so none is ever tapped. */
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
