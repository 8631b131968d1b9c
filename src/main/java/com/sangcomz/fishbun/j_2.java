package com.sangcomz.fishbun;

import com.brarato.c.change.R;

/**
 * Holds the string resource id that m.a's c() shows, set once when the class loads.
 */
public final class j_2 {
    public static final int g;

    static {
        g = R.string.fishbun_toast;
    }
}
