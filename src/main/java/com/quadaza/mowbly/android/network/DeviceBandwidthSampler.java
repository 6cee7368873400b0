/*
 * Counts the bytes passed to addBytes while a sampling window is open; stopSampling closes the
 * window and hands the count and the elapsed milliseconds to ConnectionClassManager. All fields
 * are guarded by the single instance's lock.
 */
package com.quadaza.mowbly.android.network;

/**
 * Measures the bytes that com.quadaza.mowbly.android.http.Request reads between startSampling
 * and stopSampling, and hands the sample to ConnectionClassManager.
 */
public class DeviceBandwidthSampler {

    private static final DeviceBandwidthSampler INSTANCE = new DeviceBandwidthSampler();

    private boolean sampling = false;
    private long bytes;
    private long startNanos;

    public static DeviceBandwidthSampler getInstance() {
        return INSTANCE;
    }

    public synchronized void startSampling() {
        sampling = true;
        bytes = 0;
        startNanos = System.nanoTime();
    }

    public synchronized void addBytes(long count) {
        if (sampling) {
            bytes += count;
        }
    }

    public void stopSampling() {
        long sampled;
        double ms;
        synchronized (this) {
            if (!sampling) {
                return;
            }
            sampling = false;
            sampled = bytes;
            // Nanoseconds divided by 1e6 give milliseconds, e.g. 250,000,000 ns becomes 250.0 ms.
            ms = (System.nanoTime() - startNanos) / 1e6;
        }
        // Called after the lock is released, so listener callbacks never run while the sampler is
        // locked.
        ConnectionClassManager.getInstance().addBandwidth(sampled, ms);
    }
}
