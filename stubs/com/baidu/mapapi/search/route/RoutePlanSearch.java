/* Stand-in for the Baidu search SDK's RoutePlanSearch (stubs/): a small working replacement of the route
 * server; a walking route is the way from the start point to the end point. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Answers one route line, start point to end point, on the main thread. */
    public void walkingSearch(WalkingRoutePlanOption option) {
        // The route holds just the two end points, a straight line between them; the SDK's route
        // server follows paths and streets and splits the route into steps.
        WalkingRouteLine line = new WalkingRouteLine(Arrays.asList(option.from.location, option.to.location));
        WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(line));
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    /** Answers still pending are dropped. */
    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
