/*
 * Measures transfer speed. addBytes accumulates bytes under the object's lock, and sampleSpeed
 * turns the bytes since the last tick into bytes per second. getSmoothedSpeed reuses that value
 * for a while before resampling. getSpeedText formats the result in SI units, so 1500 B/s shows as
 * "1.5 kB/s".
 */
package com.brarato.upgrade.utils;

import android.os.SystemClock;

import java.util.Locale;

public class SpeedMeter{
    long startTime;
    long lastTickTime;
    long bytesSinceTick;
    long smoothedSpeed;
    long totalBytes;

    private static String formatSize(long bytes, final boolean siUnits) {
        final int factor = siUnits ? 1000 : 1024;
        if (bytes < factor) {
            return bytes + " B";
        }
        // exp is the largest power of factor not above bytes. For example, 1536 with factor 1024
        // gives log ratio 1.06, so exp is 1, the letter is K, and the text is "1.5 KiB".
        final int exp = (int) (Math.log(bytes) / Math.log(factor));
        final char magnitude = (siUnits ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
        final String extra =  siUnits ? "" : "i";
        return String.format(Locale.ENGLISH,
                "%.1f %sB", bytes / Math.pow(factor, exp), magnitude + extra);
    }

    private static String formatSpeed(long bytes, final boolean siUnits){
        return formatSize(bytes, siUnits) + "/s";
    }

    synchronized public void addBytes(long bytes){
        // The first call starts the clock, so time before the first bytes arrive is not counted.
        if(lastTickTime == 0) {
            lastTickTime = startTime = currentTime();
        }
        bytesSinceTick += bytes;
        totalBytes += bytes;
    }

    synchronized public void sampleSpeed() {
        long curTime = currentTime();
        long bytes = bytesSinceTick;
        // Clamping to at least 1 ms keeps the division from being by zero. For example, 500 bytes
        // over 250 ms gives 500 / 250 * 1000 = 2000 B/s.
        long delta = Math.max(1, curTime - lastTickTime);
        bytesSinceTick = 0;
        lastTickTime = curTime;
        this.smoothedSpeed = (long) ((float) bytes / (float) delta * 1000);
    }

    // Reuses the last sample for up to a second before taking a new one
    synchronized public long getSmoothedSpeed(){
        long curTime = currentTime();
        long delta = curTime - lastTickTime;
        // A zero speed is returned as-is only while under half a second has passed; after that,
        // getSpeed takes a fresh sample even though the last one was zero.
        if(delta < 1000 && this.smoothedSpeed != 0){
            return smoothedSpeed;
        }else if(this.smoothedSpeed == 0 && delta < 500){
            return 0L;
        }
        return this.getSpeed();
    }

    /**
     * Always resamples, so each call clears bytesSinceTick and moves the tick time to now.
     */
    public long getSpeed(){
        sampleSpeed();
        return smoothedSpeed;
    }

    long currentTime() {
        return SystemClock.uptimeMillis();
    }

    public String getSpeedText(){
        return formatSpeed(getSmoothedSpeed(), true);
    }

}
