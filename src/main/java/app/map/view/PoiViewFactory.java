package app.map.view;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import f.a.c.a.q;

import io.flutter.plugin.platform.g_2;
import io.flutter.plugin.platform.h_2;

import java.util.Map;

/**
 * Builds one BaiduMapView per platform view id, sharing the activity and messenger given at
 * construction.
 */
public final class PoiViewFactory extends h_2 {
    private final Activity activity;
    private final f.a.c.a.b_2 messenger;

    public PoiViewFactory(Activity activity, f.a.c.a.b_2 messenger) {
        super(q.a);
        this.activity = activity;
        this.messenger = messenger;
        // The SDK is set up when the factory is built, before a() creates any view, and map
        // coordinates are taken as BD09LL.
        SDKInitializer.initialize(activity.getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    // Creates the platform view for the given view id and creation parameters.
    @Override
    public g_2 a(Context context, int viewId, Object args) {
        // Creation arguments must be a Map or null; anything else throws ClassCastException.
        Map params = (Map) args;
        Activity activity = this.activity;
        return new BaiduMapView(activity, context, this.messenger, params, viewId);
    }
}
