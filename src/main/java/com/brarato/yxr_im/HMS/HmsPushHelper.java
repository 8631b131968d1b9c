/*
 * Fetches this device's HMS push token using the app id from the manifest and, when the token is
 * non-empty, sends it to the EMClient chat server. A single shared instance does this work on a
 * new thread each time register is called.
 */
package com.brarato.yxr_im.HMS;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.aaid.HmsInstanceId;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;

/**
 * Gets this device's Huawei push token and hands it to the chat server, as HMSPushService.onNewToken does.
 */
public class HmsPushHelper {
    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final HmsPushHelper instance = new HmsPushHelper();

    public static HmsPushHelper getInstance() {
        return instance;
    }

    /**
     * Runs on a new thread, as getToken blocks. The app id is the manifest's "com.huawei.hms.client.appid"
     * meta-data (null without one). An empty token, or a failure, is only logged.
     */
    public void register(Context context) {
        new Thread(() -> {
            try {
                Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String appId = metaData == null ? null : metaData.getString("com.huawei.hms.client.appid");
                // The app id may be null when the meta-data is missing; it is passed through as
                // is.
                String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                if (token != null && !token.isEmpty()) {
                    EMLog.d("HWHMSPush", "get huawei hms push token success token:" + token);
                    // Only a non-empty token reaches the server; it is also written to the debug
                    // log.
                    EMClient.getInstance().sendHMSPushTokenToServer(token);
                } else {
                    EMLog.e("HWHMSPush", "get huawei hms push token empty");
                }
            } catch (Exception e) {
                EMLog.e("HWHMSPush", "get huawei hms push token fail: " + e);
            }
        }).start();
    }
}
