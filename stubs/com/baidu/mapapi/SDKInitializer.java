/* Stand-in for the Baidu map SDK's SDKInitializer (stubs/): the renderer stand-in needs no licence
 * check or native set-up, and it takes every coordinate as given, so both calls have nothing to do. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
