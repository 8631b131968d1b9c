/* Stand-in for Huawei HMS's HmsInstanceId (stubs/, plain): this app's push identity on the device. */
package com.huawei.hms.aaid;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * This device's push token for the app: 32 hex digits derived from the package name (a name-based UUID), the
     * same on every call. appId and scope are not checked.
     */
    public String getToken(String appId, String scope) {
        // Unlike HMS, whose getToken asks its server and can throw ApiException, this returns at
        // once and never throws.
        byte[] name = context.getPackageName().getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(name).toString().replace("-", "");
    }
}
