/* Stand-in for the Baidu search SDK's MassTransitRouteResult (stubs/): named by the listener only. */
package com.baidu.mapapi.search.route;

public class MassTransitRouteResult {
}
