/* Stand-in for the Baidu map SDK's MarkerOptions (stubs/). */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /** This renderer draws nothing and hit-tests markers at their positions: no effect. */
    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    /** This renderer draws nothing and hit-tests markers at their positions: no effect. */
    public MarkerOptions anchor(float x, float y) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    Overlay newOverlay() {
        return new Marker(position, icon, extraInfo);
    }
}
