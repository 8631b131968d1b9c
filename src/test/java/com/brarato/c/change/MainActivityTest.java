/*
 * Starts the app through the FlutterHost harness and checks that the yxr_baidu_map and yxr_bd_map
 * channels give the same platform-version reply, that a factory is registered for each of the two
 * platform view types, and that any other method is answered as not implemented.
 */
package com.brarato.c.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The launched activity answers the platform version on both channels and has both view types. */
    @Test
    public void platformVersionAndViewTypes() {
        FlutterHost host = new FlutterHost().start();
        assertEquals("Android 15", host.call("yxr_baidu_map", "getPlatformVersion", null).value);
        assertEquals("Android 15", host.call("yxr_bd_map", "getPlatformVersion", null).value);
        for (String type : new String[]{"YXRMapHouseView", "YXRMapPoiView"}) {
            // The view type name is also the assertion message, so a failure names the missing
            // factory.
            assertNotNull(type, host.activity.getFlutterEngine().getPlatformViewsController().getRegistry().getFactory(type));
        }
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        FlutterHost host = new FlutterHost().start();
        assertTrue(host.call("yxr_baidu_map", "nothingHere", null).notImplemented);
        assertTrue(host.call("yxr_bd_map", "nothingHere", null).notImplemented);
    }
}
