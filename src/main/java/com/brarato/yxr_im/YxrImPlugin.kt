/*
 * Bridges a Flutter MethodChannel to the chat SDK and to Android notifications. onMethodCall sends
 * each method name to a handler that reads its arguments from the MethodCall and answers through
 * the Result, often by handing the reply to runOnMainThread. The init call must come before the
 * chat calls: it configures EMClient and registers a message listener once. That listener forwards
 * each incoming message not sent by the current user back over the same channel as a "remind"
 * call. Opening notification settings stores its Result, and onSettingsResumed later answers it
 * with the current permission state.
 */
package com.brarato.yxr_im

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.push.EMPushConfig
import com.hyphenate.util.EMLog
import com.brarato.yxr_im.MessageMapperKt.messageToMap

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlin.concurrent.thread

class YxrImPlugin(internal val context: Context, private val channel: MethodChannel) : MethodChannel.MethodCallHandler, MainThreadHost {
    /**
     * Null until the first init. A non-null value also marks that the message listener is already
     * registered.
     */
    private var chatManager: EMChatManager? = null

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }


    /**
     * Creates a fresh builder for each notification; tapping the notification sends a broadcast to
     * NotificationReceiver. On Android O and later it also creates the "channel_id" channel, which
     * must exist before a notification can be posted to it.
     */
    private fun buildNotification(): Notification.Builder {
        val intent =
            Intent(context, NotificationReceiver::class.java)
        val pIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder: Notification.Builder = Notification.Builder(context)
            .setAutoCancel(true)
            .setContentIntent(pIntent)
            .setSmallIcon(R.mipmap.ic_launcher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // This id must match the channel created below and the EXTRA_CHANNEL_ID that
            // openNotificationSettings passes.
            builder.setChannelId("channel_id")
            val channel = NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setBypassDnd(true)
            channel.canBypassDnd()
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.shouldShowLights()
            channel.enableLights(true)
            channel.canShowBadge()
            channel.enableVibration(true)
            channel.audioAttributes
            channel.group
            notificationManager.createNotificationChannel(channel)

        }

        return builder
    }


    @SuppressLint("InlinedApi")
    private fun openNotificationSettings() {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The MI 6 and MI 6X models get the app details page instead of the per-app
            // notification settings screen.
            if ("MI 6" == Build.MODEL || "MI 6X" == Build.MODEL) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri: Uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
            } else {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_id")
                // The package and uid are sent both as the standard extra and under these plain
                // keys.
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // If the chosen settings screen cannot be started, this falls back to the app details
            // page. NEW_TASK is set again because context need not be an Activity.
            e.printStackTrace()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri: Uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Holds the Result of the last openSystemNotification call until onSettingsResumed answers it.
     * settingsOpenPending is set together with it, and both are cleared after the answer.
     */
    private var pendingSettingsResult: MethodChannel.Result? = null
    private var settingsOpenPending = false


    private fun registerMessageListener() {
        chatManager!!.addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(message: List<EMMessage>) {
                //收到消息
                EMLog.e("onMessageReceived->>", message.toString())
                runOnMainThread {

                    for (msg in message) {
                        // Messages the current user sent are skipped, so each message from anyone
                        // else yields one remind call. In a batch of three that holds one own
                        // message, two calls go out.
                        if (msg.from == EMClient.getInstance().currentUser) continue
                        sendRemindEvent(msg)
                    }

                }
            }

            override fun onCmdMessageReceived(message: List<EMMessage>) {//收到透传消息
            }

            override fun onMessageRead(message: List<EMMessage>) {//收到已读回执
            }

            override fun onMessageDelivered(message: List<EMMessage>) {//收到已送达回执
            }

            override fun onMessageRecalled(messages: List<EMMessage>) {//消息被撤回

            }

            override fun onMessageChanged(message: EMMessage, change: Any) {}//消息状态变动
        })
    }

    /**
     * A missing isAutoLogin or enableHWPush defaults to false. HW push is enabled on the push
     * config only when it is requested.
     */
    private fun initSdk(call: MethodCall, result: MethodChannel.Result) {
        val appKey = call.argument<String>("appKey")
        val apnsCertName = call.argument<String>("apnsCertName")
        val registerForPush = call.argument<Boolean>("registerForPush")
        val isAutoLogin = call.argument<Boolean>("isAutoLogin")
        val enableHWPush = call.argument<Boolean>("enableHWPush") ?: false
        val options = EMOptions()
        options.appKey = appKey
        options.isAutoLogin = isAutoLogin ?: false
        val pushConfig = EMPushConfig.Builder(context)
        if(enableHWPush){
            pushConfig.enableHWPush()
        }
        options.pushConfig = pushConfig.build()
        EMClient.getInstance().init(context, options)


        // The null check keeps repeated init calls from adding a second listener, which would send
        // every remind twice.
        if (chatManager == null) {
            chatManager = EMClient.getInstance().chatManager()
            registerMessageListener()
        }
        result.success(null)

    }

    private fun checkLoggedIn(call: MethodCall, result: MethodChannel.Result) {
        // isLoggedInBefore is read on the calling thread; only the reply is deferred.
        val loggedInBefore = EMClient.getInstance().isLoggedInBefore
        runOnMainThread { replyLoggedIn(result, loggedInBefore) }
    }

    private fun replyLoggedIn(result: MethodChannel.Result, loggedIn: Boolean) {
        result.success(loggedIn)
    }


    /**
     * Looks up this app's own process by name. Any importance other than IMPORTANCE_FOREGROUND,
     * such as IMPORTANCE_VISIBLE, counts as background. If the process is not in the list, the
     * result is false.
     */
    private fun isAppInBackground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = activityManager.runningAppProcesses
        for (processInfo in runningProcesses) {
            if (processInfo.processName == context.packageName) {
                return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    private fun login(call: MethodCall, result: MethodChannel.Result) {

        val name = call.argument<String>("name")
        val password = call.argument<String>("password")

        // thread() starts the task at once on a new thread, so the blocking kickAllDevices and
        // login calls never run on the caller's thread.
        thread(block = LoginTask(name, password, this, result))
    }

    private fun logout(call: MethodCall, result: MethodChannel.Result) {
        val unbindToken = call.argument<Boolean>("unbindToken") ?: false
        // Replies true on success and false on any SDK error. The error code and message are
        // dropped.
        EMClient.getInstance().logout(unbindToken, object : EMCallBack {//回调
                override fun onSuccess() {
                    runOnMainThread { replyLogoutSuccess(result) }
                }

                override fun onProgress(progress: Int, status: String?) {}
                override fun onError(code: Int, message: String?) {
                    runOnMainThread { replyLogoutError(result) }
                }

                private fun replyLogoutSuccess(result: MethodChannel.Result) {
                    EMLog.e("callback", "onSuccess")
                    result.success(true)
                }

                private fun replyLogoutError(result: MethodChannel.Result) {
                    EMLog.e("callback", "onError")
                    result.success(false)
                }
            })
    }


    private fun openSystemNotification(call: MethodCall, result: MethodChannel.Result) {
        runOnMainThread{openSystemNotificationNow(result)}


    }

    /**
     * The settings screen is launched first, and then the result is stored instead of answered.
     * The caller therefore waits until onSettingsResumed reports whether notifications are now
     * enabled.
     */
    private fun openSystemNotificationNow(result: MethodChannel.Result) {


            openNotificationSettings()
            pendingSettingsResult = result
            settingsOpenPending = true
    }


    /**
     * isBackground is computed for each message at the moment it is sent, next to the map that
     * messageToMap builds.
     */
    private fun sendRemindEvent(message: EMMessage) {
        channel.invokeMethod(
            "remind", mapOf(
                "isBackground" to isAppInBackground(context),
                "message" to messageToMap(message)
            )
        )


    }

    private fun showRemindNotification(call: MethodCall, result: MethodChannel.Result) {
        val title = call.argument<String?>("title")
        val body = call.argument<String?>("body")
        // The notification is posted before the null reply, so the caller is answered only after
        // notify has been called.
        runOnMainThread{
            postNotification(title, body)
            result.success(null)
        }
    }


    private fun postNotification(
        title: String?,
        body: String?
    ) {
        val builder = buildNotification()
        // A null or empty title or body is left unset rather than set to empty text.
        if (title != null && title.isNotEmpty()) {
            builder.setContentTitle(title)
        }
        if (body != null && body.isNotEmpty()) {
            builder.setContentText(body)
        }
        val notification = builder.build()
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(1, notification)
    }

    private fun checkSystemNotificationEnabled(call: MethodCall, result: MethodChannel.Result) {
        runOnMainThread{replyNotificationEnabled(result)}
    }

    /**
     * Reports the app-wide switch from NotificationManagerCompat, not the state of the single
     * channel.
     */
    private fun replyNotificationEnabled(result: MethodChannel.Result) {
        val notificationCompat = NotificationManagerCompat.from(context)
        result.success(notificationCompat.areNotificationsEnabled())
    }


    /**
     * 处理方法调用
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any method name not matched below gets no reply on its Result.
        when (call.method) {
            "init" -> {
                initSdk(call, result)
            }

            "login" -> {
                login(call, result)

            }

            "isLoggedIn" -> {
                checkLoggedIn(call, result)
            }

            "openSystemNotification" -> {
                openSystemNotification(call, result)
            }


            "remindNoti" -> {
                showRemindNotification(call, result)
            }

            "loginOut" -> {
                logout(call, result)
            }

            "systemNotificationIsOpen"-> {
                checkSystemNotificationEnabled(call, result)
            }

        }
    }

    /**
     * Does nothing unless a settings open is pending, so resumes that openSystemNotification did
     * not start send no reply. After answering, both fields are cleared so the same Result is
     * never answered twice.
     */
    fun onSettingsResumed() {
        if (settingsOpenPending) {
            pendingSettingsResult?.success(
                NotificationManagerCompat.from(context).areNotificationsEnabled()
            )
            settingsOpenPending = false
            pendingSettingsResult = null
        }
    }
}
