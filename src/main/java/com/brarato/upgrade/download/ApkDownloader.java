/*
 * Downloads an APK over HTTP on a worker thread and hands its path to the install callback. fetch
 * asks DownloadCache how many bytes of this URL are already saved, sends a Range header to
 * continue from there, and writes through a RandomAccessFile. It saves the running byte count
 * after every read and posts progress percents and the final path to the main thread through the
 * callbacks set by register. installApk is called separately with that path: it opens the system
 * installer, first going through the unknown-sources settings screen, via a headless result
 * fragment, when the app may not yet request installs.
 */
package com.brarato.upgrade.download;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.brarato.upgrade.utils.DownloadCache;
import com.brarato.upgrade.utils.SpeedMeter;
import com.brarato.upgrade.utils.UpgradeForResultFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Downloads an APK into the app's external files directory (resuming where a cut-off download of the
 * same URL stopped) and opens the system's install screen for it.
 */
public final class ApkDownloader {
    /**
     * The private constructor allows no other instance, so every caller shares the same pair of
     * callbacks.
     */
    public static final ApkDownloader INSTANCE = new ApkDownloader();
    private static final String TAG = "ApkDownloader";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String FRAGMENT_TAG = "upgrade_for_result";
    /** Default read-buffer size of download. */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Both are read only inside runnables posted to the main looper, so a post that runs after
     * unregister finds null and does nothing.
     */
    private Function1<? super String, Unit> install;
    private Function2<? super Long, ? super String, Unit> progress;

    private ApkDownloader() {}

    /** install gets the finished file's path; progress gets the percent (0..100) and the file name. */
    public final void register(Context context, Function1<? super String, Unit> install,
                               Function2<? super Long, ? super String, Unit> progress) {
        this.install = install;
        this.progress = progress;
    }

    /**
     * After this, pending and later progress or completion posts are dropped.
     */
    public final void unregister(Context context) {
        this.install = null;
        this.progress = null;
    }

    /** Starts the download on a background thread, reading bufferSize bytes at a time. */
    public final void download(Activity activity, String url, int bufferSize, String apkName) {
        // Only the application context is handed to the worker thread, so the thread keeps no
        // reference to the activity.
        Context app = activity.getApplicationContext();
        new Thread(() -> {
            try {
                fetch(app, url, bufferSize, apkName);
            } catch (IOException e) {
                // Every failure (a bad HTTP status, a short body or an I/O error) is only logged;
                // neither callback is told.
                Log.w(TAG, "download of " + url + " failed", e);
            }
        }, TAG).start();
    }

    /** Kotlin's default-argument bridge: mask bit 4 means bufferSize takes its default. */
    public static void download$default(ApkDownloader self, Activity activity, String url, int bufferSize,
                                        String apkName, int mask, Object marker) {
        // For example, mask 4 with bufferSize 0 reads 8192 bytes at a time, while mask 0 keeps the
        // size passed in.
        self.download(activity, url, (mask & 4) != 0 ? BUFFER_SIZE : bufferSize, apkName);
    }

    private void fetch(Context app, String url, int bufferSize, String apkName) throws IOException {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files directory is used then.
        File dir = app.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : app.getFilesDir(), apkName);
        long saved = DownloadCache.INSTANCE.getDownloadedLength(app, url);
        // Resumes only when the file on disk is at least as long as the saved count. For example,
        // saved 5000 with a 3000-byte file restarts at 0, while saved 5000 with a 6000-byte file
        // resumes at 5000, and the extra bytes are cut by setLength below.
        long start = saved > 0 && file.length() >= saved ? saved : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (start > 0) {
                // An open-ended range asks for everything from byte start onward, for example
                // "bytes=5000-".
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // Only 200 and 206 are accepted; any other status throws before a byte is written.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0; // the server ignored the range: start over
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // For a 206 response this is the length of the remaining part, so total adds start:
            // start 5000 plus length 15000 gives total 20000. A value of -1 means unknown, which
            // keeps percents at 0 and skips the final length check.
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : start + length;
            long done = start;
            // Starts at -1 so the first computed percent, even 0, is always posted.
            long lastPercent = -1;
            SpeedMeter meter = new SpeedMeter();
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts the file back to the resume point, which empties it when start is 0, so
                // stale bytes past it never survive.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[bufferSize];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    meter.addBytes(n);
                    // Saved after every read, so the count always matches the bytes written; a
                    // later call compares it with file.length() to decide where to resume.
                    DownloadCache.INSTANCE.saveDownloadedLength(app, url, done);
                    // Percent of the whole file, not of this session: done 10000 of total 20000
                    // gives 50. It is posted only when it changes, so there are at most 101 posts.
                    long percent = total > 0 ? done * 100 / total : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent, apkName);
                    }
                }
            }
            // A body shorter than promised throws here, before the reset below, so the saved count
            // stays at done and the next call resumes from it.
            if (total >= 0 && done != total) {
                throw new IOException("got " + done + " of " + total + " bytes");
            }
            Log.d(TAG, apkName + ": " + (done - start) + " bytes at " + meter.getSpeedText());
            // Guarantees one post of 100, for example when the total was unknown and every
            // computed percent was 0.
            if (lastPercent != 100) {
                postProgress(100, apkName);
            }
            // A saved count of 0 makes the next download of this URL start from the beginning.
            DownloadCache.INSTANCE.saveDownloadedLength(app, url, 0);
            String path = file.getAbsolutePath();
            // Posted to the same main looper after the last progress post, so install runs after
            // every progress callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (install != null) {
                    install.invoke(path);
                }
            });
        } finally {
            // Runs on success and after every throw.
            conn.disconnect();
        }
    }

    private void postProgress(long percent, String apkName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (progress != null) {
                progress.invoke(percent, apkName);
            }
        });
    }

    /** Opens the install screen; first asks for the "install unknown apps" setting if needed. */
    public final void installApk(Activity activity, String path) {
        File file = new File(path);
        // True when the user already lets this app install packages, so the installer can be
        // opened directly.
        if (activity.getPackageManager().canRequestPackageInstalls()) {
            startInstall(activity, file);
            return;
        }
        Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        // The permission is checked again when the settings screen returns; if it is still
        // refused, nothing is opened and no callback is told.
        resultFragment(activity).startActivityForResultWithCallback(settings, (resultCode, data) -> {
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                startInstall(activity, file);
            }
            return Unit.INSTANCE;
        });
    }

    private static void startInstall(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri of the downloaded APK, typed with the package-archive MIME type.
        intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static UpgradeForResultFragment resultFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // Reuses a fragment already attached under FRAGMENT_TAG, so repeated calls don't stack
        // fragments.
        UpgradeForResultFragment fragment = (UpgradeForResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new UpgradeForResultFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the pending add at once, so the fragment is attached before the caller uses it.
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
