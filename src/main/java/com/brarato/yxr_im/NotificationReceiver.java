/*
 * Broadcast receiver that reopens the app by looking up its own launch intent and starting it; it
 * does nothing when the package has no launch intent.
 */
package com.brarato.yxr_im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a remind notification and brings the app to the front with its launch intent.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // NEW_TASK is required to start an activity from a receiver context; REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking a new one.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(launch);
    }
}
