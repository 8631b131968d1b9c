package yxr.bdmap.channel;

import android.app.Activity;
import android.os.Build;

import app.map.view.PoiViewFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Serves the "yxr_bd_map" method channel and registers the "YXRMapPoiView" view factory once an
 * activity is attached.
 */
public final class BaiduMapChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);
    private MethodChannel channel;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    // Attached to an activity: registers the POI map view factory.
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Registration depends on the binding kept in onAttachedToEngine; without it, activity attachment registers
        // nothing.
        FlutterPlugin.FlutterPluginBinding it = this.pluginBinding;
        if (it == null) {
            return;
        }
        PlatformViewRegistry registry = it.getPlatformViewRegistry();
        Activity activity = binding.getActivity();
        BinaryMessenger messenger = it.getBinaryMessenger();
        registry.registerViewFactory("YXRMapPoiView", new PoiViewFactory(activity, messenger));
    }

    // Attached to the engine: opens the method channel and keeps the plugin binding.
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name "yxr_bd_map" must match the name used on the Dart side.
        this.channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "yxr_bd_map");
        // Calls on this channel are delivered to onMethodCall.
        this.channel.setMethodCallHandler(this);
        this.pluginBinding = flutterPluginBinding;
    }

    // Detached from the activity for a configuration change: nothing to do.
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    // Reattached to the activity after a configuration change: nothing to do.
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    }

    // Detached from the engine: removes the method call handler.
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Requires onAttachedToEngine to have run, since channel is only set there; the channel itself is kept and
        // only its handler is removed.
        this.channel.setMethodCallHandler(null);
    }

    // Detached from the activity: nothing to do.
    @Override
    public void onDetachedFromActivity() {
    }

    // Handles a method call on the channel.
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "getPlatformVersion" is answered, with "Android " and the OS release; every other
        // method name takes the result.notImplemented() branch.
        if (Intrinsics.areEqual(call.method, "getPlatformVersion")) {
            result.success(Intrinsics.stringPlus("Android ", Build.VERSION.RELEASE));
        } else {
            result.notImplemented();
        }
    }
}
