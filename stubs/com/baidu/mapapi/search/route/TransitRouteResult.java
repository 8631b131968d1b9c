/* Stand-in for the Baidu search SDK's TransitRouteResult (stubs/): named by the listener only. */
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
