/*
 * Logs a user into the chat SDK: it first asks the SDK to kick every other device signed in with
 * these credentials, then starts the login whatever that step did. LoginCallback turns the
 * asynchronous outcome into one reply on the Flutter Result, passed through the plugin's
 * runOnMainThread.
 */
package com.brarato.yxr_im

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.util.EMLog
import com.brarato.yxr_im.HMS.HmsPushHelper

import io.flutter.plugin.common.MethodChannel

/**
 * Implementing () -> Unit lets the plugin hand the task straight to thread() as its block.
 */
class LoginTask(
    private val name: String?,
    private val password: String?,
    private val plugin: YxrImPlugin,
    private val result: MethodChannel.Result
) : () -> Unit {
    override fun invoke() {

        kickAllDevicesAndLogin()
    }
    
    private fun kickAllDevicesAndLogin() {
        try {
            try {
                EMClient.getInstance().kickAllDevices(name, password)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // Placed in finally, so login is attempted even if kickAllDevices throws something the
            // inner catch does not take.
            EMClient.getInstance().login(
                name,
                password,
                LoginCallback(plugin, result)
            )
        }
    }

    class LoginCallback(private val plugin: YxrImPlugin, private val result: MethodChannel.Result) : EMCallBack {
        override fun onSuccess() {
            plugin.runOnMainThread { replyLoginSuccess(result, plugin) }
        }

        override fun onProgress(progress: Int, status: String?) {}
        override fun onError(code: Int, message: String?) {
            plugin.runOnMainThread { replyLoginError(result, code, message) }
        }


        private fun replyLoginSuccess(result: MethodChannel.Result, plugin: YxrImPlugin) {
            EMLog.e("callback", "onSuccess")
            result.success(
                mapOf(
                    "code" to 0,
                    "msg" to "success"
                )
            )
            HmsPushHelper.getInstance().register(plugin.context)
            EMClient.getInstance().chatManager().loadAllConversations()
        }

        private fun replyLoginError(result: MethodChannel.Result, code: Int, message :String?) {
            EMLog.e("callback", "onError")
            // Failures also go through success, as a map holding the SDK error code and message,
            // so the caller always receives a map and tells the cases apart by code, which is 0 on
            // success.
            result.success(
                mapOf(
                    "code" to code,
                    "msg" to message
                )
            )
        }
}
}
