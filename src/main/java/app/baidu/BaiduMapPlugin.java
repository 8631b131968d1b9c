/*
 * Exposes a Flutter method channel that answers a single platform-version query. Attaching to the
 * engine is also where the map view factory, location and map channel plugins are added to that
 * same engine, so registering this plugin brings in all four. The channel field is set on attach
 * and cleared on detach, and the added plugins are not removed here.
 */
package app.baidu;

import android.os.Build;

import yxr.bdmap.channel.BaiduMapChannelPlugin;
import app.plugins.baidu.factory.MapViewFactoryPlugin;
import app.baidu.location.LocationPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BaiduMapPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final Companion Companion = new Companion(null);
    private MethodChannel channel;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "yxr_baidu_map");
        this.channel.setMethodCallHandler(this);
        // Adding a plugin to the engine's plugin registry attaches it to this engine, so each one
        // opens its own channels without being registered separately.
        flutterPluginBinding.getFlutterEngine().getPlugins().add(new MapViewFactoryPlugin());
        flutterPluginBinding.getFlutterEngine().getPlugins().add(new LocationPlugin());
        flutterPluginBinding.getFlutterEngine().getPlugins().add(new BaiduMapChannelPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getPlatformVersion".equals(call.method)) {
            // The reply is the OS release string with a prefix, for example "Android 13"; any
            // other method name gets notImplemented.
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Relies on onAttachedToEngine having created the channel first.
        this.channel.setMethodCallHandler(null);
    }
}
