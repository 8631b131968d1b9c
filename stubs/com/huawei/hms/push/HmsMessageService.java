/* Stand-in for Huawei HMS push's HmsMessageService (stubs/, plain): the service that HMS tells of new push tokens. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
