/*
 * Answers a Dart "get_current_location" call by asking for fine location permission through the
 * current activity, then starting a new location client with options built from the call's
 * arguments. The fix reaches LocationListener, which stops the client and hands the fix to
 * LocationResultCallback. That callback turns the fix into a map with buildLocationMap and replies
 * on the pending result. The activity comes from the activity binding, and the newest client is
 * kept so that engine detachment can stop it.
 */
package app.baidu.location;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import com.brarato.yxr_bd_location.ResultHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class LocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    public static final Companion Companion = new Companion(null);
    /**
     * Set while an activity is attached and null otherwise; it is the context for both the
     * permission request and the location client.
     */
    private Activity activity;
    private MethodChannel channel;
    /**
     * Only the most recent client is held here, and it is the one onDetachedFromEngine stops.
     */
    private LocationClient locationClient;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Builds a client on the current activity, registers a one-shot listener that carries the
     * callback, sets the options and starts it; the result arrives later through the callback.
     */
    private final void startLocation(MethodCall call, Function1<? super BDLocation, Unit> callback) {
        // A client still locating for an earlier call is left to answer it; each client stops once it has.
        Number number = (Integer) call.argument("desiredAccuracy");
        // A missing desiredAccuracy falls back to 0, which selects high-accuracy mode below.
        if (number == null) {
            number = 0;
        }
        int intValue = number.intValue();
        Activity activity = this.activity;
        LocationClient client = new LocationClient(activity);
        this.locationClient = client;
        if (client != null) {
            client.registerLocationListener(new LocationListener(client, callback));
        }
        LocationClientOption locationClientOption = new LocationClientOption();
        // A desiredAccuracy of 2 selects device sensors only and 3 selects battery saving; any
        // other value, for example 0 or 1, selects high accuracy.
        locationClientOption.setLocationMode(intValue != 2 ? intValue != 3 ? LocationClientOption.LocationMode.Hight_Accuracy : LocationClientOption.LocationMode.Battery_Saving : LocationClientOption.LocationMode.Device_Sensors);
        // Coordinates are requested in the bd09ll system, so the latitude and longitude sent back
        // to Dart are in that system.
        locationClientOption.setCoorType("bd09ll");
        // Address data is requested so the fix can carry a city, which buildLocationMap adds when
        // it is asked for.
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setIgnoreKillProcess(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setOpenGps(true);
        if (this.locationClient != null) {
            // The options are applied before start, so this request runs with them.
            this.locationClient.setLocOption(locationClientOption);
        }
        if (this.locationClient != null) {
            this.locationClient.start();
        }
    }

    /**
     * Builds the reply map: errorCode and errorMessage come from the fix's location type and its
     * description, followed by latitude and longitude. A withReGeocode of 1 adds a city key, while
     * any other value or a missing one leaves it out; for example, 1 gives five keys and 0 gives
     * four.
     */
    final HashMap<String, Object> buildLocationMap(MethodCall call, BDLocation it) {
        int intValue;
        Number number = (Integer) call.argument("withReGeocode");
        if (number == null) {
            number = 0;
        }
        intValue = number.intValue();
        HashMap<String, Object> locationMap = MapsKt.hashMapOf(TuplesKt.to("errorCode", Integer.valueOf(it.getLocType())), TuplesKt.to("errorMessage", it.getLocTypeDescription()), TuplesKt.to("latitude", Double.valueOf(it.getLatitude())), TuplesKt.to("longitude", Double.valueOf(it.getLongitude())));
        if (intValue == 1) {
            locationMap.put("city", it.getCity());
        }
        return locationMap;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "yxr_baidu_location");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.channel.setMethodCallHandler(null);
        // Stops the last client started; earlier clients stop themselves once they deliver a fix.
        if (this.locationClient != null) {
            this.locationClient.stop();
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The result is answered later, from the location callback, and not within this method.
        if ("get_current_location".equals(call.method)) {
            Activity activity = this.activity;

            final class PermissionCallback extends Lambda implements Function1 {
                PermissionCallback() {
                    super(1);
                }

                // Locating starts whether or not the permission was granted.
                public final void onPermissionResult(boolean granted) {
                    LocationPlugin locationPlugin = LocationPlugin.this;
                    locationPlugin.startLocation(call, new LocationResultCallback(result, locationPlugin, call));
                }

                @Override
                public Object invoke(Object obj) {
                    onPermissionResult((Boolean) obj);
                    return Unit.INSTANCE;
                }
            }

            // The permission callback captures this call and result, so each call gets its own
            // client and its own reply.
            ResultHelper.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new PermissionCallback());
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // After a configuration change this just takes the new activity.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }
}
