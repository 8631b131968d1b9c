/*
 * Draws the POIs of a search result as markers and maps marker clicks back to each POI's place in
 * that result. setPoiResult stores the result; the inherited drawOverlays then calls
 * buildOverlayOptions, which makes one marker per located POI carrying its POI index in a Bundle.
 * onMarkerClick reads that index from a marker it drew and passes it to onItemClick for subclasses
 * to handle.
 */
package app.map.overlay;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlayManager extends OverlayManager {

    /**
     * Looked up by POI index, not by marker count, so it needs an entry for each index that gets a
     * marker.
     */
    private List<BitmapDescriptor> markerIcons;

    private PoiResult poiResult;

    public PoiOverlayManager(BaiduMap baiduMap, List<BitmapDescriptor> list) {
        super(baiduMap);
        this.poiResult = null;
        this.markerIcons = list;
    }

    // Builds at most 20 markers for POIs that have a location.
    @Override // app.map.overlay.OverlayManager
    public final List<OverlayOptions> buildOverlayOptions() {
        PoiResult result = this.poiResult;
        if (result == null || result.getAllPoi() == null) {
            return null;
        }
        ArrayList optionsList = new ArrayList();
        int added = 0;
        for (int index = 0; index < this.poiResult.getAllPoi().size() && added < 20; index++) {
            if (this.poiResult.getAllPoi().get(index).location != null) {
                added++;
                Bundle bundle = new Bundle();
                // The index is the POI's place in getAllPoi; if POI 0 has no location, POIs 1 and
                // 2 get markers with index 1 and 2 and icons 1 and 2.
                bundle.putInt("index", index);
                optionsList.add(new MarkerOptions().icon(this.markerIcons.get(index)).extraInfo(bundle).position(this.poiResult.getAllPoi().get(index).location));
            }
        }
        return optionsList;
    }

    /**
     * Returns false by default; whatever it returns becomes onMarkerClick's result.
     */
    public boolean onItemClick(int index) {
        return false;
    }

    public void setPoiResult(PoiResult poiResult) {
        // Takes effect on the next drawOverlays call.
        this.poiResult = poiResult;
    }

    @Override // com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener
    public final boolean onMarkerClick(Marker marker) {
        // Markers not drawn by this manager are left unhandled.
        if (!this.overlayList.contains(marker)) {
            return false;
        }
        if (marker.getExtraInfo() != null) {
            return onItemClick(marker.getExtraInfo().getInt("index"));
        }
        return false;
    }

    @Override // com.baidu.mapapi.map.BaiduMap.OnPolylineClickListener
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
