/*
 * Checks the camera and external-storage runtime permissions and asks the system for any that are
 * missing; c() shows a toast. a() considers the camera only when the app's manifest requests it,
 * while b() needs both read and write storage. Each returns true when the permission is usable
 * now, and false after starting a request. The answer goes to the host activity with code 29 for
 * the camera or 28 for storage. The context is cast to Activity whenever a request is made.
 */
package com.sangcomz.fishbun.m;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sangcomz.fishbun.R;

public class a {

    private Context context;

    public a(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean a() {
        try {
            // GET_PERMISSIONS fills requestedPermissions with the permissions declared in this
            // app's manifest.
            PackageInfo info =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            //check whether package contains the permission of interest
            String[] permissions = info.requestedPermissions;
            // With no requested permissions, or no CAMERA among them, the loop ends and a()
            // returns true.
            if (permissions != null && permissions.length > 0) {
                for (String p : permissions) {
                    if (p.equals(Manifest.permission.CAMERA)) {
                        new com.sangcomz.fishbun.l.a();
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Whether or not a rationale should be shown, the same camera request
                            // with code 29 is sent.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity)context), Manifest.permission.CAMERA)) {
                                ActivityCompat
                                .requestPermissions((Activity) context,
                                        new String[]{ Manifest.permission.CAMERA
                                        },
                                        29);
                            } else {
                                ActivityCompat
                                .requestPermissions((Activity) context,
                                        new String[]{ Manifest.permission.CAMERA
                                        },
                                        29);
                            }
                            // False reports that the camera is not usable yet; the grant arrives
                            // later through the activity's permission result.
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and a() falls through to
            // return true.
            e.printStackTrace();
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean b() {
        new com.sangcomz.fishbun.l.a();
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lacking either read or write access triggers one request for both.
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale is checked for read access only, and both branches send the same
            // request with code 28.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat
                .requestPermissions((Activity) context,
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        28);
            } else {
                ActivityCompat
                .requestPermissions((Activity) context,
                        new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        28);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the fishbun_toast string resource briefly.
     */
    public void c() {
        Toast
        .makeText(context, R.string.fishbun_toast, Toast.LENGTH_SHORT)
        .show();
    }

}
