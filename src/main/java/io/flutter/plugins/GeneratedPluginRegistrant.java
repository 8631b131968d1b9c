/*
 * Adds three plugins to the given engine's plugin registry in a fixed order: map, upgrade, then
 * IM. Each add has its own try block, so a plugin that throws is logged under its name and the
 * others are still added.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with the engine; app.baidu.BaiduMapPlugin adds the map view, location
 * and map channel plug-ins itself.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new app.baidu.BaiduMapPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin yxr_baidu_map, app.baidu.BaiduMapPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new app.upgrade.UpgradePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin upgrade, app.upgrade.UpgradePlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.brarato.yxr_im.YxrImPlugin2());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin yxr_im, com.brarato.yxr_im.YxrImPlugin2", e);
        }
    }
}
