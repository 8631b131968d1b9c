/* Stand-in for the Baidu map SDK's TextureMapView (stubs/): the map's view. It draws nothing; child 0
 * stands for the map surface and child 1 for the logo. A tap (down, then up) at a point hits the
 * marker there, else it is a map click. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TextureMapView extends ViewGroup {
    private final BaiduMap map = new BaiduMap(this);

    public TextureMapView(Context context, BaiduMapOptions options) {
        super(context);
        addView(new View(context));
        addView(new View(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts here, as a tap at the point where it lifts; drags and
        // pinches move nothing, while the SDK's map view pans and zooms with them.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
        }
        return true;
    }
}
