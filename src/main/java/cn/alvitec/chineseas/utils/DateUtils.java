package cn.alvitec.chineseas.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the local text the screens show ("yyyy-MM-dd HH:mm", default time zone)
 * and the UTC text the server keeps as start_time ("yyyy-MM-dd'T'HH:mm:ss'Z'").
 * SimpleDateFormat is not thread safe, so each call makes its own.
 */
public class DateUtils {

    public static final String LOCAL_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat localFormat() {
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format;
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Epoch millis -> local text, e.g. "2024-05-01 15:00".
     */
    public static String getHourMinute(long millis) {
        return localFormat().format(new Date(millis));
    }

    /**
     * UTC text -> local text. A text that doesn't parse is returned as it is ("" for null).
     */
    public static String utc2Local(String utc) {
        if (utc == null) {
            return "";
        }
        try {
            return localFormat().format(utcFormat().parse(utc));
        } catch (ParseException e) {
            e.printStackTrace();
            return utc;
        }
    }

    /**
     * Epoch millis -> UTC text, e.g. "2024-05-01T07:00:00Z".
     */
    public static String Local2UTC(long millis) {
        return utcFormat().format(new Date(millis));
    }

    /**
     * Local text -> UTC text. A text that doesn't parse, such as "立刻" (now), gives the current
     * time.
     */
    public static String Local2UTC(String local) {
        if (local != null) {
            try {
                return Local2UTC(localFormat().parse(local.trim()).getTime());
            } catch (ParseException e) {
                LogUtil.i("Local2UTC: not a local time, using now: " + local);
            }
        }
        return Local2UTC(System.currentTimeMillis());
    }

    /**
     * The earliest time the picker offers: now cut to the whole minute plus one minute, so it is
     * always later than now (a pick earlier than now is shown as "立刻" by the screens).
     */
    public static long getSpecialTime2() {
        long minute = 60 * 1000L;
        return System.currentTimeMillis() / minute * minute + minute;
    }
}
