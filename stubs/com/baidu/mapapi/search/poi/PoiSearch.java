/* Stand-in for the Baidu search SDK's PoiSearch (stubs/): a small working replacement of the search server
 * that answers from the places of the stand-in's data file (see StandInData). */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInData;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the places whose name contains the keyword (within the radius when radiusLimit is set),
     * nearest first, and answers page pageNum of pageCapacity places on the main thread. An empty
     * page answers RESULT_NOT_FOUND.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        JSONArray places = StandInData.array(StandInData.read(), "places");
        List<PoiInfo> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String name = place.optString("name");
            LatLng location = StandInData.latLng(place);
            double distance = DistanceUtil.getDistance(option.location, location);
            // A place matches only when its name contains the keyword as written; the SDK's server
            // also matches places by category, so it can answer places whose names lack the
            // keyword.
            if (name.contains(option.keyword) && (!option.radiusLimit || distance <= option.radius)) {
                String address = place.optString("address");
                int metres = (int) Math.round(distance);
                found.add(new PoiInfo(name, address, location, new PoiDetailInfo(name, address, metres)));
            }
        }
        found.sort(Comparator.comparingInt(poi -> poi.getPoiDetailInfo().getDistance()));
        int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
        List<PoiInfo> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        PoiResult result = new PoiResult(page.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                : SearchResult.ERRORNO.NO_ERROR, page);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    /** Answers still pending are dropped. */
    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
