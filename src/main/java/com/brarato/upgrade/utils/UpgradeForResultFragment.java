package com.brarato.upgrade.utils;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.f_2;

import g.s;
import g.t.d_2;
import g.z.b.l;
import g.z.b.p;
import g.z.c.h_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps request codes to callbacks. Each callback is removed when its result arrives, so it runs at
 * most once.
 */
public final class UpgradeForResultFragment extends Fragment implements f_2 {
    private final Map<Integer, l<? super Boolean, s>> permissionCallbacks = new LinkedHashMap();
    private final Map<Integer, p<? super Integer, ? super Intent, s>> activityCallbacks = new LinkedHashMap();
    private int lastResultCode;
    private Intent lastResultData;
    private int lastRequestCode;

    /**
     * -1 is PERMISSION_DENIED; an empty array yields true, so nothing is requested.
     */
    private final boolean hasAllPermissions(String[] permissions) {
        Collection results = new ArrayList(permissions.length);

        for (String permission : permissions) {
            Context context = this.getContext();
            h_2.d(context);
            results.add(ContextCompat.checkSelfPermission(context, permission));
        }

        return !((List) results).contains(-1);
    }

    public final void requestPermissionsWithCallback(String[] permissions, l<? super Boolean, s> listener) {
        h_2.f(permissions, "permissions");
        h_2.f(listener, "listener");
        // Already granted: the listener runs at once with true and no request is made.
        if (this.hasAllPermissions(permissions)) {
            listener.c(true);
        } else {
            // The code is the pending count plus one, so the first request uses 1.
            int requestCode = this.permissionCallbacks.size() + 1;
            this.permissionCallbacks.put(requestCode, listener);
            this.requestPermissions(permissions, requestCode);
        }

    }

    public final void startActivityForResultWithCallback(Intent intent, p<? super Integer, ? super Intent, s> listener) {
        h_2.f(intent, "intent");
        h_2.f(listener, "listener");
        int requestCode = this.activityCallbacks.size() + 1;
        this.activityCallbacks
                .put(requestCode, listener);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The last result is recorded even when no callback matches the code.
        this.lastRequestCode = requestCode;
        this.lastResultCode = resultCode;
        this.lastResultData = data;
        p listener = (p) this.activityCallbacks
                .remove(requestCode);
        if (listener != null) {
            listener.i(resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the callback maps across configuration changes, so a pending result still finds
        // its listener.
        this.setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        h_2.f(permissions, "permissions");
        h_2.f(grantResults, "grantResults");
        l listener = (l) this.permissionCallbacks.remove(requestCode);
        boolean allGranted = !d_2.k(grantResults, -1);
        if (listener != null) {
            listener.c(allGranted);
        }
    }
}
