/*
 * Converts between Date and String for Room columns using one fixed pattern, and formats dates for
 * display with a pattern the caller picks. The two @TypeConverter methods share one static
 * formatter and are therefore synchronized, while formatDate builds its own formatter on each call
 * and needs no lock.
 */
package com.ma.chatbot.core.persistence.dbBeans;

import android.arch.persistence.room.TypeConverter;

import com.ma.chatbot.core.util.AppUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateConverter {

    /**
     * The pattern used for stored values; the trailing Z is a quoted literal, not a time zone
     * field.
     */
    public static String PATTERN_STANDERD = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static String PATTERN_dd_MM_yyyy_hh_mm_a = "dd-MM-yyyy hh:mm a";

    public static String PATTERN_dd_MMM_yyyy_HH_mm = "dd MMM yyyy HH:mm";
    public static String PATTERN_dd_MMM_yyyy_hh_mm_a = "dd MMM yyyy hh:mm a";
    public static String PATTERN_HH_mm = "HH:mm";
    public static String PATTERN_hh_mm_a = "hh:mm a";

    /**
     * SimpleDateFormat is not thread-safe, so the two converters that share it are synchronized.
     */
    private static DateFormat dateFormat = new SimpleDateFormat(PATTERN_STANDERD);

    @TypeConverter
    public static synchronized Date fromTimestamp(String value) {
        // Null or empty input and unparseable text both give null, so a bad stored value reads
        // back as a null Date instead of throwing.
        if (AppUtil.isNotNullNotEmpty(value)) {
            try {
                return dateFormat.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @TypeConverter
    public static synchronized String dateToTimestamp(Date date) {
        return date == null ? null : dateFormat.format(date);
    }

    public static String formatDate(Date date, String timeStampPattern) {
        try {
            // A null date, an empty pattern, or a pattern SimpleDateFormat rejects gives an empty
            // string; for example, PATTERN_HH_mm on 2:05 PM gives 14:05.
            if(date==null || AppUtil.isNullOrEmpty(timeStampPattern)){
                return "";
            }
            DateFormat dateFormat = new SimpleDateFormat(timeStampPattern);
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
