/* Stand-in for the Baidu search SDK's BusLineSearch (stubs/): a small working replacement of the search
 * server that answers from the bus lines of the stand-in's data file (see StandInData). */
package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetBusLineSearchResultListener listener;

    private BusLineSearch() {
    }

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers, on the main thread, the first line with the option's uid (and city, when given);
     * RESULT_NOT_FOUND when the file has none.
     */
    public void searchBusLine(BusLineSearchOption option) {
        JSONArray lines = StandInData.array(StandInData.read(), "busLines");
        BusLineResult result = new BusLineResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<>());
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            if (line.optString("uid").equals(option.uid)
                    && (option.city == null || line.optString("city").equals(option.city))) {
                JSONArray stations = StandInData.array(line, "stations");
                List<BusLineResult.BusStation> list = new ArrayList<>();
                for (int j = 0; j < stations.length(); j++) {
                    JSONObject station = stations.optJSONObject(j);
                    list.add(new BusLineResult.BusStation(station.optString("title"), StandInData.latLng(station)));
                }
                result = new BusLineResult(SearchResult.ERRORNO.NO_ERROR, list);
                break;
            }
        }
        BusLineResult answer = result;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetBusLineResult(answer);
            }
        });
    }

    /** Answers still pending are dropped. */
    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
