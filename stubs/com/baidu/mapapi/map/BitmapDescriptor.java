/* Stand-in for the Baidu map SDK's BitmapDescriptor (stubs/): an icon. The real one is a bitmap;
 * this one keeps the view it was made from, so that its text and colours can be read. */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
