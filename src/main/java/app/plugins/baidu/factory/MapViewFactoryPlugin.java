/*
 * Flutter plugin that publishes a MapViewFactory as a platform view. onAttachedToEngine stores the
 * engine binding. onAttachedToActivity reads the view registry and messenger from that binding and
 * registers a factory built with the current activity. onDetachedFromEngine clears the binding.
 * The configuration-change and activity-detach callbacks do nothing, so the factory is only built
 * when onAttachedToActivity runs with a stored binding.
 */
package app.plugins.baidu.factory;

import android.app.Activity;

import app.map.factory.MapViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Registers the "YXRMapHouseView" view factory once an activity is attached, using the binding
 * kept when the engine attached.
 */
public final class MapViewFactoryPlugin implements FlutterPlugin, ActivityAware {

    /**
     * Holds no state; the public constructor taking a DefaultConstructorMarker only forwards to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * The single shared Companion, created when the class loads.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Set by onAttachedToEngine and cleared by onDetachedFromEngine; only onAttachedToActivity
     * reads it.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;

    // Attached to an activity: registers the house map view factory.
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // With no kept binding (engine not yet attached, or already detached), activity attachment
        // registers nothing, so onAttachedToEngine must run before onAttachedToActivity.
        FlutterPlugin.FlutterPluginBinding it = this.pluginBinding;
        if (it == null) {
            return;
        }
        PlatformViewRegistry registry = it.getPlatformViewRegistry();
        // A missing registry also skips registration, without any log or error.
        if (registry == null) {
            return;
        }
        // Each activity attachment builds a new factory around that activity and the engine's
        // messenger.
        Activity activity = binding.getActivity();
        BinaryMessenger messenger = it.getBinaryMessenger();
        // The factory is registered under this exact view type string; any other name finds no
        // factory.
        registry.registerViewFactory("YXRMapHouseView", new MapViewFactory(activity, messenger));
    }

    // Attached to the engine: keeps the plugin binding.
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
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

    // Detached from the engine: drops the plugin binding.
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.pluginBinding = null;
    }

    // Detached from the activity.
    @Override
    public void onDetachedFromActivity() {
        // Delegates to onDetachedFromActivityForConfigChanges(), which is empty, so detaching from the
        // activity does nothing.
        onDetachedFromActivityForConfigChanges();
    }
}
