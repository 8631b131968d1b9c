/* Stand-in for the Baidu map SDK's CoordType (stubs/): the coordinate systems the app names. */
package com.baidu.mapapi;

public enum CoordType {
    /**
     * Only BD09LL here; the real enum also has GCJ02.
     */
    BD09LL
}
