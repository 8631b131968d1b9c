/* Stand-in for the Baidu search SDK's BusLineSearchOption (stubs/): which line to look up. */
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {
    String city;
    String uid;

    /** Null matches a line in any city. */
    public BusLineSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        this.uid = uid;
        return this;
    }
}
