/* Stand-in for the Flutter embedding's ActivityPluginBinding (stubs/). */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Only getActivity here; the real binding also registers permission, activity-result and
 * new-intent listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
