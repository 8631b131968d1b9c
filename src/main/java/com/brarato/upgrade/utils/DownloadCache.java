/*
 * Stores, for each download URL, how many bytes have been downloaded so far. The data lives in a
 * private SharedPreferences file named download_cache. The single shared INSTANCE reads and writes
 * it through the application context, so any Context passed in reaches the same file.
 */
package com.brarato.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadCache {
    public static final DownloadCache INSTANCE = new DownloadCache();
    private DownloadCache() {}

    public final long getDownloadedLength(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        SharedPreferences pre = context.getApplicationContext().getSharedPreferences("download_cache", Context.MODE_PRIVATE);
        // A URL that was never saved reads as 0.
        return pre.getLong(url, 0L);
    }

    public final void saveDownloadedLength(Context context, String url, long len) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        SharedPreferences pre = context.getApplicationContext().getSharedPreferences("download_cache", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new length.
        pre.edit().putLong(url, len).apply();
    }
}
