/*
 * Flutter plugin entry that opens three method channels on engine attach and clears their handlers
 * on engine detach. The "yxr_im" channel is served by a YxrImPlugin; the other two channels are
 * served by handlers that also receive each other's channel. While bound to an activity, it
 * registers an application-wide lifecycle callback that calls onSettingsResumed on that
 * YxrImPlugin whenever that same activity starts. Normal attach and config-change reattach both
 * run onAttachedToActivity, and both detach paths run onDetachedFromActivity, which unregisters
 * the callback. A single main-looper Handler is shared statically and through Companion.
 */
package com.brarato.yxr_im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers three method channels on engine attach. It also tells the IM plugin when the activity
 * it is bound to starts.
 */
public final class YxrImPlugin2 implements FlutterPlugin, ActivityAware {

  /**
   * Holds the static accessor for the main-thread handler.
   */
  public static final Companion Companion = new Companion(null);
  /**
   * 主线程
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * im插件
   */
  private YxrImPlugin imHandler;
  /**
   * 方法频道
   */
  private final ArrayList<MethodChannel> channels = new ArrayList<>();
  /**
   * Set on attach and cleared on detach. It is compared by the lifecycle callback to pick out the
   * plugin's own activity.
   */
  private Activity currentActivity;
  /**
   * Kept so the exact callback instance can be unregistered later.
   */
  private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

  /**
   * Returns the one Handler built on the main looper, so posting to it runs code on the UI thread.
   */
  public static final Handler getMainHandler() {
    return mainHandler;
  }

  /**
   * Called from onAttachedToEngine with the application context. Each call makes new channels and
   * handlers and adds them to channels.
   */
  public final void setupChannels(Context context, BinaryMessenger messenger){
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(messenger, "messenger");
    // These channel names must match the names the Dart side uses, or calls go unanswered.
    MethodChannel channel = new MethodChannel(messenger, "yxr_im");
    MethodChannel listChannel = new MethodChannel(messenger, "yxr_im_chat_list");
    MethodChannel chatChannel = new MethodChannel(messenger, "yxr_im_chat");
    // 创建插件并持有实例
    YxrImPlugin yxrImPlugin = new YxrImPlugin(context,channel);
    channel.setMethodCallHandler(yxrImPlugin);
    // Kept so the lifecycle callback can call onSettingsResumed.
    imHandler = yxrImPlugin;

    // The list handler gets the chat channel and the chat handler gets the list channel, so each
    // can invoke methods on the other side's channel as well as its own.
    listChannel.setMethodCallHandler(new ConversationChannelHandler(context,listChannel,chatChannel));
    chatChannel.setMethodCallHandler(new MessageChannelHandler(context,chatChannel,listChannel));
    // The list exists only so onDetachedFromEngine can clear each handler.
    channels.add(channel);
    channels.add(listChannel);
    channels.add(chatChannel);

  }

  // 与Activity绑定
  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    Activity activity = binding.getActivity();
    Intrinsics.checkNotNullExpressionValue(activity, "binding.activity");
    // Replaces any earlier activity, which also happens on reattach after a config change.
    currentActivity = activity;
    if (currentActivity == null) {
      Intrinsics.throwUninitializedPropertyAccessException("currentActivity");
      throw null;
    }
    // 注册应用生命周期
    currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks(){

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
      }

      @Override
      public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
      }

      @Override
      public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
      }

      // This fires for every activity in the application, so it compares against currentActivity
      // to react only to the plugin's own activity.
      @Override
      public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (currentActivity == null) {
          Intrinsics.throwUninitializedPropertyAccessException("currentActivity");
          throw null;
        }
        // 插件所用activity启动时通知im插件
        if (Intrinsics.areEqual(currentActivity,activity) ){
          // imHandler stays null until setupChannels has run, so the call is skipped before engine
          // attach.
          if (imHandler!=null){
            imHandler.onSettingsResumed();
          }
        }
      }

      @Override
      public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
      }
    });
  }



  /**
   * Unregisters the lifecycle callback and lets go of the activity.
   */
  @Override
  public void onDetachedFromActivity() {
    // Must follow onAttachedToActivity: with currentActivity null this line throws. Unregistering
    // stops the application from holding the callback and, through it, this plugin.
    currentActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    currentActivity = null;
  }
  //重新绑定应用Activity
  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    // Registers a fresh callback tied to the new activity. The old one was removed by the
    // config-change detach.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Runs the same unregister and release as a full detach, so at most one callback stays
    // registered across a rotation.
    onDetachedFromActivity();
  }

  /**
   * 绑定引擎
   */
  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
    // The application context, not an activity, is passed to the handlers, so they do not keep an
    // activity alive.
    Context applicationContext = flutterPluginBinding.getApplicationContext();
    Intrinsics.checkNotNullExpressionValue(applicationContext, "flutterPluginBinding.applicationContext");
    BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
    Intrinsics.checkNotNullExpressionValue(binaryMessenger, "flutterPluginBinding.binaryMessenger");
    // 注册频道
    setupChannels(applicationContext,binaryMessenger);

  }

  /**
   * 解绑引擎时，解绑所有频道
   *
   * @param binding FlutterPluginBinding
   */
  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Clearing each handler stops Dart calls from reaching objects of a detached engine. The list
    // itself is left as it is.
    Intrinsics.checkNotNullParameter(binding, "binding");
    // 解除方法通道映射
    Iterator<MethodChannel> iterator = channels.iterator();
    while (iterator.hasNext()) {
      MethodChannel channel = iterator.next();
      channel.setMethodCallHandler(null);
    }
  }

  /**
   * Static accessor holder kept for callers that reach the handler as YxrImPlugin2.Companion.
   */
  public static final class Companion {

    /**
     * 获取主线程handler
     */
    public final Handler getHandler() {
      // Returns the same Handler as getMainHandler.
      return YxrImPlugin2.getMainHandler();
    }
    private Companion() {
    }

    /**
     * The marker is ignored. This constructor only forwards to the private one and is used for the
     * single static instance.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
