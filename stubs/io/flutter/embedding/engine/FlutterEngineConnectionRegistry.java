/*
 * Stand-in for the Flutter embedding's FlutterEngineConnectionRegistry (stubs/): adding a plug-in
 * attaches it to the engine and, while an activity is attached, to the activity; an activity attached
 * later reaches every ActivityAware plug-in already added, in the order they were added.
 */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FlutterEngineConnectionRegistry implements PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final List<ActivityAware> activityAwarePlugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityPluginBinding;

    FlutterEngineConnectionRegistry(Context applicationContext, FlutterEngine flutterEngine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, flutterEngine,
                flutterEngine.getDartExecutor(), flutterEngine.getPlatformViewsController().getRegistry());
    }

    /** A plug-in of a class already added is left out. */
    @Override
    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ActivityAware aware = (ActivityAware) plugin;
            activityAwarePlugins.add(aware);
            if (activityPluginBinding != null) {
                aware.onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    public void attachToActivity(Activity activity) {
        // The binding gives only the activity, and an activity already attached is not detached
        // first, as the real registry does.
        activityPluginBinding = () -> activity;
        for (ActivityAware aware : new ArrayList<>(activityAwarePlugins)) {
            aware.onAttachedToActivity(activityPluginBinding);
        }
    }

    public void detachFromActivity() {
        // Calls every ActivityAware plug-in even when no activity is attached, where the real
        // registry then only logs an error.
        for (ActivityAware aware : new ArrayList<>(activityAwarePlugins)) {
            aware.onDetachedFromActivity();
        }
        activityPluginBinding = null;
    }

    void removeAll() {
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
        activityAwarePlugins.clear();
    }
}
