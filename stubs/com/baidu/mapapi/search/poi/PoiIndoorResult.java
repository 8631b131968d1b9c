/* Stand-in for the Baidu search SDK's PoiIndoorResult (stubs/): named by the listener only. */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
