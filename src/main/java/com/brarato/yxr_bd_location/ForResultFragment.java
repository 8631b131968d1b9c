package com.brarato.yxr_bd_location;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.f_2;

import g.s;
import g.t.d_2;
import g.z.b.l;
import g.z.c.h_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ForResultFragment extends Fragment implements f_2 {
    private final Map<Integer, l<? super Boolean, s>> permissionCallbacks = new LinkedHashMap();

    /**
     * -1 is PERMISSION_DENIED; an empty array counts as all granted.
     */
    private boolean hasAllPermissions(String[] permissions) {
        Collection results = new ArrayList(permissions.length);

        for (String permission : permissions) {
            Context context = this.getContext();
            if (context == null) {
                h_2.n();
            }

            results.add(ContextCompat.checkSelfPermission(context, permission));
        }

        return !((List) results).contains(-1);
    }

    /**
     * When all are granted, the listener gets true at once. Otherwise the request code is the
     * pending count plus one and the listener waits for the result.
     */
    public final void requestPermissionsWithCallback(String[] permissions, l<? super Boolean, s> listener) {
        h_2.g(permissions, "permissions");
        h_2.g(listener, "listener");
        if (this.hasAllPermissions(permissions)) {
            listener.c(true);
        } else {
            int requestCode = this.permissionCallbacks.size() + 1;
            this.permissionCallbacks.put(requestCode, listener);
            this.requestPermissions(permissions, requestCode);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so pending callbacks survive.
        this.setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        h_2.g(permissions, "permissions");
        h_2.g(grantResults, "grantResults");
        // Removing the callback makes it fire at most once; unknown codes are ignored.
        l listener = (l) this.permissionCallbacks.remove(requestCode);
        boolean allGranted = !d_2.k(grantResults, -1);
        if (listener != null) {
            listener.c(allGranted);
        }

    }
}
