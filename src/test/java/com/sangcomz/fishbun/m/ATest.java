/*
 * Runs the three checks of a on the launched MainActivity while permissions are granted one at a
 * time, reading each permission request and the latest toast from Robolectric's shadows.
 */
package com.sangcomz.fishbun.m;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brarato.c.change.FlutterHost;
import com.brarato.c.change.MainActivity;
import com.brarato.c.change.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ATest {
    /** a() asks for CAMERA with 29, b() for both storage permissions with 28 while either is missing; c() toasts. */
    @Test
    public void permissionChecksAndToast() {
        FlutterHost host = new FlutterHost().start();
        MainActivity activity = host.activity;
        ShadowActivity shadow = shadowOf(activity);
        a checks = new a(activity);
        assertFalse(checks.a());
        assertEquals(29, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        // With only one of the two storage permissions granted, a request is still expected, which
        // covers the partly granted case.
        host.grant(READ_EXTERNAL_STORAGE);
        assertFalse(checks.b());
        ShadowActivity.PermissionsRequest last = shadow.getLastRequestedPermission();
        assertEquals(28, last.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, last.requestedPermissions);
        host.grant(CAMERA);
        host.grant(WRITE_EXTERNAL_STORAGE);
        assertTrue(checks.a());
        assertTrue(checks.b());
        // The last request is still the same object, so with everything granted neither a() nor
        // b() asked for anything new.
        assertSame(last, shadow.getLastRequestedPermission());
        checks.c();
        // Compared against the string resource read from the activity, so rewording it does not
        // break the test.
        assertEquals(activity.getString(R.string.fishbun_toast), ShadowToast.getTextOfLatestToast());
    }
}
