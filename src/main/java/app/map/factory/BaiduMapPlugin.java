package app.map.factory;

import android.app.Activity;

import g.z.c.f_2;

import io.flutter.plugin.platform.i_2;

/**
 * Registers the "YXRMapHouseView" view factory once an activity is attached, using the binding
 * kept when the engine attached.
 */
public final class BaiduMapPlugin implements io.flutter.embedding.engine.i.a, io.flutter.embedding.engine.i.c.a {

    public static final class Companion {
        private Companion() {
        }

        public Companion(f_2 defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    private io.flutter.embedding.engine.i.a.b_2 pluginBinding;

    // Attached to an activity: registers the house map view factory.
    @Override
    public void c(io.flutter.embedding.engine.i.c.c_2 binding) {
        // With no kept binding (engine not yet attached, or already detached), activity attachment
        // registers nothing, so d must run before c.
        io.flutter.embedding.engine.i.a.b_2 it = this.pluginBinding;
        if (it == null) {
            return;
        }
        i_2 registry = it.e();
        if (registry == null) {
            return;
        }
        Activity activity = binding.d();
        io.flutter.embedding.engine.i.a.b_2 current = this.pluginBinding;
        f.a.c.a.b_2 messenger = current.b();
        // The factory is registered under this exact view type string; any other name finds no
        // factory.
        registry.a("YXRMapHouseView", new MapViewFactory(activity, messenger));
    }

    // Attached to the engine: keeps the plugin binding.
    @Override
    public void d(io.flutter.embedding.engine.i.a.b_2 flutterPluginBinding) {
        this.pluginBinding = flutterPluginBinding;
    }

    // Detached from the activity for a configuration change: nothing to do.
    @Override
    public void e() {
    }

    // Reattached to the activity after a configuration change: nothing to do.
    @Override
    public void g(io.flutter.embedding.engine.i.c.c_2 binding) {
    }

    // Detached from the engine: drops the plugin binding.
    @Override
    public void h(io.flutter.embedding.engine.i.a.b_2 binding) {
        this.pluginBinding = null;
    }

    // Detached from the activity.
    @Override
    public void j() {
        // Delegates to e(), which is empty, so detaching from the activity does nothing.
        e();
    }
}
