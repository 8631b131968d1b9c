package app.map.view;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds one BaiduMapView per platform view id, sharing the activity and messenger given at
 * construction.
 */
public final class PoiViewFactory extends PlatformViewFactory {
    private final Activity activity;
    private final BinaryMessenger messenger;

    public PoiViewFactory(Activity activity, BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.messenger = messenger;
        // The SDK is set up when the factory is built, before create() creates any view, and map
        // coordinates are taken as BD09LL.
        SDKInitializer.initialize(activity.getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    // Creates the platform view for the given view id and creation parameters.
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Creation arguments must be a Map or null; anything else throws ClassCastException.
        Map params = (Map) args;
        Activity activity = this.activity;
        return new BaiduMapView(activity, context, this.messenger, params, viewId);
    }
}
