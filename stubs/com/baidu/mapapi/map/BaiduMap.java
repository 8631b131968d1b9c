/* Stand-in for the Baidu map SDK's BaiduMap (stubs/): the map's state, kept by this renderer
 * stand-in: the overlays (in the order added), the camera, the my-location settings and the
 * listeners. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    /** How far (in pixels) from a marker's screen position a tap still hits it. */
    private static final double MARKER_HIT_RADIUS = 30;

    private final TextureMapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;
    /** Target and zoom; null until the first status is set. */
    private MapStatus status;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<? extends OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    /** The overlays on the map, first added first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /** The present status, with the view's rectangle and the bounds it shows; null before the first. */
    public MapStatus getMapStatus() {
        return status == null ? null : status.inView(view.getWidth(), view.getHeight());
    }

    /** Null before the first status is set. */
    public Projection getProjection() {
        return status == null ? null : new Projection(status.target, status.zoom, view.getWidth(), view.getHeight());
    }

    public void setMapStatus(MapStatusUpdate update) {
        animateMapStatus(update);
    }

    /**
     * Applies the new status at once. Like the real map after its animation, it then reports the
     * change to the status listener from the main looper.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus applied = update.newStatus();
        status = applied;
        // The real map also calls onMapStatusChange while the camera moves; here only start and
        // finish are called, once each, with the final status.
        mainHandler.post(() -> {
            if (statusListener != null) {
                MapStatus reported = applied.inView(view.getWidth(), view.getHeight());
                statusListener.onMapStatusChangeStart(reported);
                statusListener.onMapStatusChangeFinish(reported);
            }
        });
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** Adds a listener; every one is told of a marker tap. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.add(listener);
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * A tap at a point of the view: the topmost (last added) marker within MARKER_HIT_RADIUS goes to
     * every marker-click listener; with none hit, the point's position goes to the map-click listener.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        if (projection == null) {
            return;
        }
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlays.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            // A fixed radius around the marker's position decides the hit, whereas the real map
            // tests the area of the marker's icon.
            if (Math.hypot(point.x - x, point.y - y) <= MARKER_HIT_RADIUS) {
                for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
                    listener.onMarkerClick(marker);
                }
                return;
            }
        }
        // onMapPoiClick is never called here, whereas the real map uses it instead of onMapClick
        // for a tap on one of its own POIs.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** After the view's onDestroy: no overlays, and no listener hears anything more. */
    void destroy() {
        clear();
        markerClickListeners.clear();
        mapClickListener = null;
        statusListener = null;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
