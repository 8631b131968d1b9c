/* Stand-in for the Baidu location SDK's LocationClient (stubs/): a plain stand-in of the device, whose fix is
 * the "location" of the Baidu stand-in's data file (see com.baidu.mapapi.search.core.StandInData). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.StandInData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    /**
     * The context is ignored, unlike the real client, which needs it to reach the location
     * service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Delivers one location to the listeners on the main thread. */
    public void start() {
        mainHandler.post(() -> {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    /** A delivery still pending is dropped. */
    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    private BDLocation locate() {
        JSONObject fix = StandInData.read().optJSONObject("location");
        if (fix == null) {
            return new BDLocation(62, "no location in the data file", 0, 0, null);
        }
        String city = option.isNeedAddress ? fix.optString("city", null) : null;
        return new BDLocation(61, "GPS location successful", fix.optDouble("latitude"), fix.optDouble("longitude"), city);
    }
}
