/* Stand-in for the Baidu search SDK's DrivingRouteResult (stubs/): named by the listener only. */
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
}
