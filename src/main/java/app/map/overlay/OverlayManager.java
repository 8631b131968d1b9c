/*
 * Keeps a set of map overlays built by a subclass in step with a BaiduMap. drawOverlays clears
 * what it drew last, asks buildOverlayOptions for new options and adds each one to the map,
 * recording the returned Overlay in overlayList. clearOverlays removes those overlays and empties
 * both lists, and zoomToFitMarkers reads overlayList to frame the drawn markers. Every public
 * method does nothing when the map is null.
 */
package app.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    BaiduMap baiduMap = null;
    private List<OverlayOptions> overlayOptionsList = null;

    /**
     * Package-private so that subclasses in this package can check a clicked marker against the
     * overlays drawn here.
     */
    List<Overlay> overlayList = null;

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
        if (this.overlayOptionsList == null) {
            this.overlayOptionsList = new ArrayList();
        }
        if (this.overlayList == null) {
            this.overlayList = new ArrayList();
        }
    }

    /**
     * May return null, which draws nothing; drawOverlays calls it twice, and the options it adds
     * come from the second call.
     */
    public abstract List<OverlayOptions> buildOverlayOptions();

    public final void drawOverlays() {
        if (this.baiduMap == null) {
            return;
        }
        // Clearing first means a redraw replaces the earlier overlays instead of stacking new ones
        // on top of them.
        clearOverlays();
        if (buildOverlayOptions() != null) {
            this.overlayOptionsList.addAll(buildOverlayOptions());
        }
        Iterator<OverlayOptions> it = this.overlayOptionsList.iterator();
        while (it.hasNext()) {
            this.overlayList.add(this.baiduMap.addOverlay(it.next()));
        }
    }

    public final void clearOverlays() {
        if (this.baiduMap == null) {
            return;
        }
        Iterator<Overlay> it = this.overlayList.iterator();
        while (it.hasNext()) {
            it.next().remove();
        }
        this.overlayOptionsList.clear();
        this.overlayList.clear();
    }

    // Fits the map to the markers, leaving a 400 pixel margin.
    public void zoomToFitMarkers() {
        if (this.baiduMap == null) {
            return;
        }
        if (this.overlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : this.overlayList) {
                // Only markers widen the bounds; other overlay types are skipped.
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            MapStatus mapStatus = this.baiduMap.getMapStatus();
            if (mapStatus == null) {
                return;
            }
            // The size passed is the window size minus 400 on each axis; for a 1080 by 1920 window
            // the bounds are fitted into 680 by 1520 pixels.
            this.baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), (mapStatus.winRound.right - this.baiduMap.getMapStatus().winRound.left) - 400, (mapStatus.winRound.bottom - this.baiduMap.getMapStatus().winRound.top) - 400));
        }
    }
}
