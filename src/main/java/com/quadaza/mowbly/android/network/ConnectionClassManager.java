package com.quadaza.mowbly.android.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Averages the download bandwidth samples and tells the registered listeners when the quality
 * class changes.
 */
public class ConnectionClassManager {

    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    private final List<ConnectionClassStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private double average = -1;
    private int samples = 0;
    private ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    public void register(ConnectionClassStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Forgets the samples measured so far.
     */
    public synchronized void reset() {
        average = -1;
        samples = 0;
        quality = ConnectionQuality.UNKNOWN;
    }

    /**
     * Adds a sample of bytes downloaded in the given time.
     */
    public void addBandwidth(long bytes, double timeInMs) {
        if (bytes <= 0 || timeInMs <= 0) {
            return;
        }
        ConnectionQuality changed = null;
        double kbps;
        synchronized (this) {
            // bits per millisecond are kilobits per second
            double sample = bytes * 8 / timeInMs;
            average = samples == 0 ? sample : (average * samples + sample) / (samples + 1);
            samples++;
            kbps = average;
            ConnectionQuality now = ConnectionQuality.of(average);
            if (now != quality) {
                quality = now;
                changed = now;
            }
        }
        if (changed != null) {
            for (ConnectionClassStateChangeListener listener : listeners) {
                listener.onBandwidthStateChange(changed, kbps);
            }
        }
    }

    /**
     * The average download bandwidth in kbit/s, -1 before any sample.
     */
    public synchronized double getDownloadKBitsPerSecond() {
        return average;
    }

    public synchronized ConnectionQuality getCurrentBandwidthQuality() {
        return quality;
    }

    public interface ConnectionClassStateChangeListener {
        void onBandwidthStateChange(ConnectionQuality bandwidthState, double kbps);
    }
}
