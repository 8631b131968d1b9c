package app.map.util;

import com.baidu.mapapi.model.LatLng;

import g.z.c.h_2;

public final class PoiUtilsKt {
    /**
     * Each channel name is built from a fixed prefix and the view id, keeping the channels of
     * separate views apart.
     */
    public static final String poiEventChannelName(int viewId) {
        return h_2.l("yxr_bd_map_poi_event_", Integer.valueOf(viewId));
    }

    public static final String poiChannelName(int viewId) {
        return h_2.l("yxr_bd_map_poi_", Integer.valueOf(viewId));
    }

    public static final boolean isSameLocation(LatLng location, LatLng other) {
        // Exact double comparison, with no tolerance.
        return location.latitude == other.latitude && location.longitude == other.longitude;
    }
}
