package yxr.bdmap.channel;

import android.app.Activity;
import android.os.Build;

import app.map.view.PoiViewFactory;

import f.a.c.a.j_2;

import g.z.c.f_2;
import g.z.c.h_2;

import io.flutter.embedding.engine.i.c.c_2;
import io.flutter.plugin.platform.i_2;

/**
 * Serves the "yxr_bd_map" method channel and registers the "YXRMapPoiView" view factory once an
 * activity is attached.
 */
public final class BaiduMapChannelPlugin implements io.flutter.embedding.engine.i.a, j_2.c_2, io.flutter.embedding.engine.i.c.a {

    public static final class Companion {
        private Companion() {
        }

        public Companion(f_2 defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);
    private j_2 channel;
    private io.flutter.embedding.engine.i.a.b_2 pluginBinding;

    // Attached to an activity: registers the POI map view factory.
    @Override
    public void c(c_2 binding) {
        // Registration depends on the binding kept in d; without it, activity attachment registers
        // nothing.
        io.flutter.embedding.engine.i.a.b_2 it = this.pluginBinding;
        if (it == null) {
            return;
        }
        i_2 registry = it.e();
        Activity activity = binding.d();
        f.a.c.a.b_2 messenger = it.b();
        registry.a("YXRMapPoiView", new PoiViewFactory(activity, messenger));
    }

    // Attached to the engine: opens the method channel and keeps the plugin binding.
    @Override
    public void d(io.flutter.embedding.engine.i.a.b_2 flutterPluginBinding) {
        // The channel name "yxr_bd_map" must match the name used on the Dart side.
        this.channel = new j_2(flutterPluginBinding.d().h(), "yxr_bd_map");
        j_2 methodChannel = this.channel;
        // Calls on this channel are delivered to k.
        methodChannel.e(this);
        this.pluginBinding = flutterPluginBinding;
    }

    // Detached from the activity for a configuration change: nothing to do.
    @Override
    public void e() {
    }

    // Reattached to the activity after a configuration change: nothing to do.
    @Override
    public void g(c_2 binding) {
    }

    // Detached from the engine: removes the method call handler.
    @Override
    public void h(io.flutter.embedding.engine.i.a.b_2 binding) {
        j_2 methodChannel = this.channel;
        // Requires d to have run, since channel is only set there; the channel itself is kept and
        // only its handler is removed.
        methodChannel.e(null);
    }

    // Detached from the activity: nothing to do.
    @Override
    public void j() {
    }

    // Handles a method call on the channel.
    @Override
    public void k(f.a.c.a.i_2 call, j_2.d_2 result) {
        // Only "getPlatformVersion" is answered, with "Android " and the OS release; every other
        // method name takes the result.c() branch.
        if (h_2.b(call.a, "getPlatformVersion")) {
            result.b(h_2.l("Android ", Build.VERSION.RELEASE));
        } else {
            result.c();
        }
    }
}
