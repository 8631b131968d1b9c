/*
 * Turns runtime permission requests and activity launches into callbacks. Each request stores its
 * listener under a fresh request code in one of two maps. The matching result method removes that
 * listener and invokes it, so a listener runs at most once. setRetainInstance keeps the fragment,
 * and with it the maps, when the host activity is recreated.
 */
package com.brarato.upgrade.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UpgradeForResultFragment extends Fragment implements LifecycleObserver {
    /**
     * Holds permission listeners still waiting for a result, keyed by request code.
     */
    private final Map<Integer, Function1<? super Boolean, Unit>> permissionCallbacks = new LinkedHashMap();
    /**
     * Holds activity-result listeners still waiting for a result, keyed by request code; each
     * receives the result code and the returned Intent.
     */
    private final Map<Integer, Function2<? super Integer, ? super Intent, Unit>> activityCallbacks = new LinkedHashMap();
    private int lastResultCode;
    private Intent lastResultData;
    private int lastRequestCode;

    /**
     * An empty array yields true, so nothing is requested.
     */
    private final boolean hasAllPermissions(String[] permissions) {
        Collection results = new ArrayList(permissions.length);

        for (String permission : permissions) {
            Context context = this.getContext();
            // Throws if the fragment has no context, for example before it is attached.
            Intrinsics.checkNotNull(context);
            results.add(ContextCompat.checkSelfPermission(context, permission));
        }

        // Any denied permission makes this false. For example, [GRANTED, DENIED] gives false.
        return !results.contains(PackageManager.PERMISSION_DENIED);
    }

    public final void requestPermissionsWithCallback(String[] permissions, Function1<? super Boolean, Unit> listener) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (this.hasAllPermissions(permissions)) {
            // When everything is already held, the listener runs synchronously and nothing is
            // stored.
            listener.invoke(true);
        } else {
            // The code is the first free one from the pending count plus one, so the first request uses 1.
            int requestCode = this.permissionCallbacks.size() + 1;
            while (this.permissionCallbacks.containsKey(requestCode)) requestCode++;
            this.permissionCallbacks.put(requestCode, listener);
            // The system answers through onRequestPermissionsResult with this same code.
            this.requestPermissions(permissions, requestCode);
        }

    }

    public final void startActivityForResultWithCallback(Intent intent, Function2<? super Integer, ? super Intent, Unit> listener) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Picks a code the same way as for permissions. With codes 1 and 2 pending, size + 1 = 3
        // is free. If only 2 is pending, size + 1 = 2 is taken, so 3 is used.
        int requestCode = this.activityCallbacks.size() + 1;
        while (this.activityCallbacks.containsKey(requestCode)) requestCode++;
        this.activityCallbacks
                .put(requestCode, listener);
        // The result comes back through onActivityResult carrying this code.
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.lastRequestCode = requestCode;
        this.lastResultCode = resultCode;
        this.lastResultData = data;
        Function2 listener = this.activityCallbacks
                .remove(requestCode);
        // A code with no stored listener, such as one already delivered, is only recorded and
        // triggers nothing.
        if (listener != null) {
            listener.invoke(resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both callback maps across activity recreation, so results
        // that arrive later still find their listeners.
        this.setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Removing before invoking means each code is answered at most once; an unknown code calls
        // nothing.
        Function1 listener = this.permissionCallbacks.remove(requestCode);
        // Any DENIED entry makes the reported value false.
        boolean allGranted = !ArraysKt.contains(grantResults, PackageManager.PERMISSION_DENIED);
        if (listener != null) {
            listener.invoke(allGranted);
        }
    }
}
