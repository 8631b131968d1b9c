/*
 * Asks for runtime permissions and reports the outcome to a callback. When every permission is
 * already held, the listener answers at once. Otherwise the listener is stored under a new request
 * code, and onRequestPermissionsResult removes it and calls it with whether every permission was
 * granted. Retaining the instance keeps pending listeners across activity recreation.
 */
package com.brarato.yxr_bd_location;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ForResultFragment extends Fragment implements LifecycleObserver {
    /**
     * Holds only the requests still awaiting a result.
     */
    private final Map<Integer, Function1<? super Boolean, Unit>> permissionCallbacks = new LinkedHashMap();

    /**
     * An empty array counts as all granted.
     */
    private boolean hasAllPermissions(String[] permissions) {
        Collection results = new ArrayList(permissions.length);

        for (String permission : permissions) {
            Context context = this.getContext();
            if (context == null) {
                // Throws a NullPointerException when the fragment is not attached to a context.
                Intrinsics.throwNpe();
            }

            results.add(ContextCompat.checkSelfPermission(context, permission));
        }

        // For example, [GRANTED, GRANTED] gives true and [GRANTED, DENIED] gives false.
        return !results.contains(PackageManager.PERMISSION_DENIED);
    }

    /**
     * When all are granted, the listener gets true at once. Otherwise the request code is the
     * first free one from the pending count plus one and the listener waits for the result.
     */
    public final void requestPermissionsWithCallback(String[] permissions, Function1<? super Boolean, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        if (this.hasAllPermissions(permissions)) {
            listener.invoke(true);
        } else {
            // For example, with codes 1 and 3 pending, size + 1 = 3 is taken, so 4 is used.
            int requestCode = this.permissionCallbacks.size() + 1;
            while (this.permissionCallbacks.containsKey(requestCode)) requestCode++;
            this.permissionCallbacks.put(requestCode, listener);
            this.requestPermissions(permissions, requestCode);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the pending listeners when the host activity is recreated, so the result still
        // reaches them.
        this.setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Removing first means a code is answered at most once; an unknown code leaves the map
        // unchanged and calls nothing.
        Function1 listener = this.permissionCallbacks.remove(requestCode);
        // Any DENIED entry makes this false.
        boolean allGranted = !ArraysKt.contains(grantResults, PackageManager.PERMISSION_DENIED);
        if (listener != null) {
            listener.invoke(allGranted);
        }

    }
}
