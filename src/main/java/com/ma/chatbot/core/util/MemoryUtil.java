package com.ma.chatbot.core.util;

import java.text.DecimalFormat;

/**
 * Util class to handle memory related operations
 */

public class MemoryUtil {
    /**
     * Units are binary multiples: 1 KB = 1024 bytes, 1 MB = 1024 KB.
     */
    public static final double SPACE_KB = 1024;
    public static final double SPACE_MB = 1024 * SPACE_KB;
    public static final double SPACE_GB = 1024 * SPACE_MB;
    public static final double SPACE_TB = 1024 * SPACE_GB;

    public MemoryUtil() {
    }

    /**
     * Method to provide the storage space in text format
     *
     * @param size: Long total byte value
     * @return : Byte data in String format with corresponding units (KB, MB, GB, TBs etc)
     */
    public static String bytes2String(long size) {
        // At most two fraction digits, in the default locale's format: 1536 gives "1.5 KB",
        // 1048576 gives "1 MB".
        DecimalFormat dec = new DecimalFormat();
        dec.setMaximumFractionDigits(2);

        try {
            // Negative sizes fall into this branch and print as bytes.
            if (size < SPACE_KB) {
                return dec.format(size) + " Byte(s)";
            } else if (size < SPACE_MB) {
                return dec.format(size / SPACE_KB) + " KB";
            } else if (size < SPACE_GB) {
                return dec.format(size / SPACE_MB) + " MB";
            } else if (size < SPACE_TB) {
                return dec.format(size / SPACE_GB) + " GB";
            } else {
                return dec.format(size / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return size + " Byte(s)";
        }
    }
}
