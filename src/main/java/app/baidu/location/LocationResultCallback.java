/*
 * A one-argument Kotlin function that carries a pending channel result together with the call it
 * belongs to. When it is invoked with a fix, it replies once with the map from
 * LocationPlugin.buildLocationMap, which reads withReGeocode from that same call.
 */
package app.baidu.location;

import com.baidu.location.BDLocation;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LocationResultCallback extends Lambda implements Function1 {
    final LocationPlugin plugin;
    final MethodCall call;
    final MethodChannel.Result result;

    LocationResultCallback(MethodChannel.Result result, LocationPlugin plugin, MethodCall call) {
        super(1);
        this.result = result;
        this.plugin = plugin;
        this.call = call;
    }

    public final void onLocation(BDLocation it) {
        result.success(plugin.buildLocationMap(call, it));
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to BDLocation, so this function only suits callers that pass
        // location fixes.
        onLocation((BDLocation) obj);
        return Unit.INSTANCE;
    }
}
