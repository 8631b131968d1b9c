/*
 * Lets Dart start an APK download and follow its progress: downloadApk checks its arguments and
 * hands the URL and name to the shared ApkDownloader, and an event channel streams progress values
 * back. On engine attachment the plugin registers two callbacks with the downloader. One installs
 * the finished file through the current activity, and the other forwards progress to the event
 * sink. Registration uses the application context kept in a field, and engine detachment
 * unregisters with that same context.
 */
package app.upgrade;

import android.app.Activity;
import android.content.Context;

import com.brarato.upgrade.download.ApkDownloader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class UpgradePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {
    /**
     * Updated on attach and on reattach; download and install both use whatever activity is
     * current when they run.
     */
    private Activity activity;
    private Context context;
    private MethodChannel channel;
    /**
     * Null until Dart listens on the event channel; progress reported before then is dropped.
     */
    private EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "upgrade.brarato.com/upgrade");
        this.channel.setMethodCallHandler(this);
        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "upgrade.brarato.com/eventchannel").setStreamHandler(this);
        ApkDownloader downloader = ApkDownloader.INSTANCE;
        Context context = this.context;

        final class InstallCallback extends Lambda implements Function1 {
            InstallCallback() {
                super(1);
            }

            /**
             * Called by the downloader with a path; installation goes through the activity that is
             * attached at that moment, not the one present at registration.
             */
            public final void install(String path) {
                ApkDownloader downloader = ApkDownloader.INSTANCE;
                Activity activity = UpgradePlugin.this.activity;
                downloader.installApk(activity, path);
            }

            @Override
            public Object invoke(Object obj) {
                install((String) obj);
                return Unit.INSTANCE;
            }
        }

        final class ProgressCallback extends Lambda implements Function2 {
            ProgressCallback() {
                super(2);
            }

            /**
             * Only the progress number is sent to Dart and the file name is not forwarded; for
             * example, a progress of 42 reaches the listener as 42.
             */
            public final void onProgress(long progress, String fileName) {
                EventChannel.EventSink eventSink = UpgradePlugin.this.eventSink;
                if (eventSink != null) {
                    eventSink.success(progress);
                }
            }

            @Override
            public Object invoke(Object first, Object second) {
                // Converting through Number accepts any boxed numeric type the downloader passes,
                // such as Integer or Long.
                onProgress(((Number) first).longValue(), (String) second);
                return Unit.INSTANCE;
            }
        }

        // Registered once per engine attachment; onDetachedFromEngine unregisters with the same
        // context.
        downloader.register(context, new InstallCallback(), new ProgressCallback());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("downloadApk".equals(call.method)) {
            String apkName = call.argument("apkName");
            String downloadUrl = call.argument("downloadURL");
            boolean urlMissing = false;
            // apkName is checked before downloadURL, so a call missing both reports only apkName;
            // a null or empty value returns an error with code NonNull and starts no download.
            if (apkName == null || apkName.length() == 0) {
                result.error("NonNull", "apkName can not be null", null);
                return;
            }
            if (downloadUrl == null || downloadUrl.length() == 0) {
                urlMissing = true;
            }
            if (urlMissing) {
                result.error("NonNull", "downloadURL can not be null", null);
                return;
            }
            ApkDownloader downloader = ApkDownloader.INSTANCE;
            Activity activity = this.activity;
            // The third parameter (mask bit 4) takes its default value.
            ApkDownloader.download$default(downloader, activity, downloadUrl, 0, apkName, 4, null);
            // The reply is sent as soon as the download is started, not when it finishes; progress
            // and installation arrive later through the callbacks.
            result.success("开始下载");
            return;
        }
        result.notImplemented();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onListen(Object obj, EventChannel.EventSink eventSink) {
        // Saving the sink turns on progress forwarding, and a later onListen replaces it.
        this.eventSink = eventSink;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onCancel(Object obj) {

    }

    @Override
    public void onDetachedFromActivity() {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.channel.setMethodCallHandler(null);
        ApkDownloader downloader = ApkDownloader.INSTANCE;
        Context context = this.context;
        // Unregisters with the context saved in onAttachedToEngine, which matches the earlier
        // register call.
        downloader.unregister(context);
    }
}
