/*
 * Holds one int constant, layoutId, set once in a static initializer.
 */
package com.brarato.yxr_im;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558400;
    }
}
