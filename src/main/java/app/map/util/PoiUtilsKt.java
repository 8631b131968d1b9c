/*
 * Static helpers for the POI map view: channel names keyed by view id, exact location comparison
 * and dp-to-pixel conversion.
 */
package app.map.util;

import android.content.res.Resources;

import com.baidu.mapapi.model.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class PoiUtilsKt {
    public static final String poiEventChannelName(int viewId) {
        // View id 7 gives "yxr_bd_map_poi_event_7".
        return Intrinsics.stringPlus("yxr_bd_map_poi_event_", Integer.valueOf(viewId));
    }

    public static final String poiChannelName(int viewId) {
        return Intrinsics.stringPlus("yxr_bd_map_poi_", Integer.valueOf(viewId));
    }

    public static final boolean isSameLocation(LatLng location, LatLng other) {
        // Uses exact double equality, so points differing by any amount count as different.
        return location.latitude == other.latitude && location.longitude == other.longitude;
    }

    /** Turns dp into pixels by the display's density. */
    public static final float convert(float dp) {
        // At density 2.0, 16 dp becomes 32 pixels.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
