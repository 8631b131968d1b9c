/*
 * Static helper that routes each permission request through a single ForResultFragment per
 * activity. It adds the fragment synchronously on first use so the request can be made straight
 * away.
 */
package com.brarato.yxr_bd_location;

import android.app.Activity;
import android.app.FragmentManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Asks for permissions through a ForResultFragment kept on the activity.
 */
public final class ResultHelper {
    /**
     * Equals ForResultFragment's fully qualified class name, so code that looks the fragment up by
     * that class name finds this one.
     */
    private static final String TAG = "com.brarato.yxr_bd_location.ForResultFragment";

    private ResultHelper() {
    }

    /**
     * The callback gets whether all the permissions are granted. The fragment is added on first use
     * and found by its tag afterwards.
     */
    public static void requestPermissions(Activity activity, String[] permissions,
            Function1<? super Boolean, Unit> callback) {
        FragmentManager manager = activity.getFragmentManager();
        ForResultFragment fragment = (ForResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ForResultFragment();
            // commitNow attaches the fragment before requestPermissionsWithCallback is called on
            // it in the next step.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.requestPermissionsWithCallback(permissions, callback);
    }
}
