/*
 * Turns a bus-line search result into overlay options for OverlayManager. setData stores the
 * result, and buildOverlayOptions walks its stations in order: each station adds a marker whose
 * icon is a TextView showing its title, and its location is added to one path. That path becomes a
 * polyline placed first in the list. Both click handlers return false for every marker and
 * polyline.
 */
package app.map.overlay;

import android.app.Activity;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a bus or subway line: its path through the stations and a titled marker at each station.
 */
public class HouseListAdapter extends OverlayManager {

    private final Activity activity;

    /**
     * Null until setData is called; each call replaces the previous result rather than merging
     * with it.
     */
    private BusLineResult busLineResult;

    public HouseListAdapter(Activity activity, BaiduMap map) {
        super(map);
        this.activity = activity;
    }

    public void setData(BusLineResult busLineResult) {
        this.busLineResult = busLineResult;
    }

    // Without data, drawOverlays draws nothing.
    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        if (busLineResult == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<>();
        List<LatLng> path = new ArrayList<>();
        for (BusLineResult.BusStation station : busLineResult.getStations()) {
            path.add(station.getLocation());
            // Each station gets its own TextView built on the stored activity;
            // BitmapDescriptorFactory.fromView turns it into that station's marker icon.
            TextView label = new TextView(activity);
            label.setText(station.getTitle());
            options.add(new MarkerOptions().position(station.getLocation())
                    .icon(BitmapDescriptorFactory.fromView(label)));
        }
        // A path needs two points.
        if (path.size() >= 2) {
            // Inserted at index 0 so the line comes before every station marker in the list; for
            // example, three stations give [polyline, marker 1, marker 2, marker 3].
            options.add(0, new PolylineOptions().points(path).width(10).color(0xFF3072F6));
        }
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
