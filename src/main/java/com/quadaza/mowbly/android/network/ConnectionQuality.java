package com.quadaza.mowbly.android.network;

/**
 * Quality classes of the measured download bandwidth.
 */
public enum ConnectionQuality {
    /** Under 150 kbit/s. */
    POOR,
    /** 150 to 550 kbit/s. */
    MODERATE,
    /** 550 to 2000 kbit/s. */
    GOOD,
    /** Over 2000 kbit/s. */
    EXCELLENT,
    /** Nothing measured yet. */
    UNKNOWN;

    static ConnectionQuality of(double kbitsPerSecond) {
        if (kbitsPerSecond < 0) {
            return UNKNOWN;
        } else if (kbitsPerSecond < 150) {
            return POOR;
        } else if (kbitsPerSecond < 550) {
            return MODERATE;
        } else if (kbitsPerSecond < 2000) {
            return GOOD;
        }
        return EXCELLENT;
    }
}
