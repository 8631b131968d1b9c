/* Stand-in for the Baidu map SDK's BitmapDescriptorFactory (stubs/). */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class BitmapDescriptorFactory {
    /**
     * The real factory draws the view into a bitmap at once, so later changes do not show in the
     * icon. This keeps the view and makes its drawables its own (mutate), so that later changes to
     * drawables loaded from the same resource do not reach it.
     */
    public static BitmapDescriptor fromView(View view) {
        ownDrawables(view);
        return new BitmapDescriptor(view);
    }

    private static void ownDrawables(View view) {
        mutate(view.getBackground());
        if (view instanceof ImageView) {
            mutate(((ImageView) view).getDrawable());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ownDrawables(group.getChildAt(i));
            }
        }
    }

    private static void mutate(Drawable drawable) {
        if (drawable != null) {
            drawable.mutate();
        }
    }
}
