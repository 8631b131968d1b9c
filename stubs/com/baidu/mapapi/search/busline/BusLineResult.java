/* Stand-in for the Baidu search SDK's BusLineResult (stubs/): a bus or subway line's stations, in order. */
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BusLineResult extends SearchResult {
    private final List<BusStation> stations;

    public BusLineResult(ERRORNO error, List<BusStation> stations) {
        super(error);
        this.stations = stations;
    }

    /** In the order the line runs; the line's path goes through them. */
    public List<BusStation> getStations() {
        return stations;
    }

    public static class BusStation {
        private final String title;
        private final LatLng location;

        public BusStation(String title, LatLng location) {
            this.title = title;
            this.location = location;
        }

        public String getTitle() {
            return title;
        }

        public LatLng getLocation() {
            return location;
        }
    }
}
