/* Stand-in for the Baidu search SDK's PoiDetailResult (stubs/): named by the listener only. */
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
