package com.lordato.helpers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and formatting. Patterns given by the caller are read with Locale.ENGLISH, so a
 * value written by one call ("02:05 PM") is read back by the next whatever the device language.
 * <p>
 * Offsets are task time zones in minutes as the back end sends them, the negated UTC offset
 * (-330 for UTC+5:30). A stored date-time is written as the wall clock shifted by
 * -AppSettings.getTimeZoneOffsetMinutes() (see ExpiryDateField), so reading it with an offset
 * shifts it back by -offset minutes.
 */
public class DateUtils {

    /**
     * Forms in which the back end sends dates, tried in order by the context-taking parsers.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd hh:mm aa", "yyyy/MM/dd",
            "yyyy-MM-dd", "dd/MM/yyyy"};

    private static final DateUtils INSTANCE = new DateUtils();

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /*------------------------------------ static ------------------------------------*/

    /**
     * Rewrites a date string from one pattern to another. Text that does not match the first
     * pattern is returned unchanged.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        return INSTANCE.convertDateFormat(date, fromPattern, toPattern, Locale.ENGLISH);
    }

    public static String convertFormat(String date, String fromPattern, String toPattern) {
        return convertDateFormat(date, fromPattern, toPattern);
    }

    public static String convertTime(String time, String fromPattern, String toPattern) {
        return convertDateFormat(time, fromPattern, toPattern);
    }

    /**
     * "02:30 PM" becomes "14:30".
     */
    public static String convert24Hours(String time) {
        return convertDateFormat(time, "hh:mm aa", "HH:mm");
    }

    /**
     * A 24-hour time, with or without seconds ("14:30:00" or "14:30"), becomes "02:30 PM".
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String pattern = time.length() > 5 ? "HH:mm:ss" : "HH:mm";
        return convertDateFormat(time, pattern, "hh:mm aa");
    }

    /**
     * Milliseconds since the epoch, or 0 when the text does not match the pattern.
     */
    public static long parseToMillis(String date, String pattern) {
        Date parsed = INSTANCE.parse(date, pattern);
        return parsed == null ? 0 : parsed.getTime();
    }

    /*------------------------------------ parse ------------------------------------*/

    /**
     * Null when the text is null or does not match the pattern.
     */
    public Date parse(String date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    public Date parseDate(String date, String pattern) {
        return parse(date, pattern);
    }

    /**
     * Reads a date as the back end sends it, trying each known form. Never null: text that
     * matches no form gives the current time, so callers can always put the result in a Calendar.
     */
    public Date parseDate(Context context, String date) {
        if (date != null) {
            for (String pattern : SERVER_PATTERNS) {
                Date parsed = parseStrict(date, pattern);
                if (parsed != null) {
                    return parsed;
                }
            }
        }
        return new Date();
    }

    public Date parseDateTime(Context context, String date) {
        return parseDate(context, date);
    }

    private Date parseStrict(String date, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(date);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads a date as parseDate does and shifts it by -offset minutes.
     */
    public Date parseWithOffset(Context context, String date, Long offset) {
        Date parsed = parseDate(context, date);
        if (offset != null) {
            shiftMinutes(parsed, -offset);
        }
        return parsed;
    }

    public Date parseDateWithOffset(Context context, String date, long offset) {
        return parseWithOffset(context, date, offset);
    }

    public Date parseFcmDateTime(Context context, String date, long offset) {
        return parseWithOffset(context, date, offset);
    }

    public Date toLocalDate(Context context, String date, long offset) {
        return parseWithOffset(context, date, offset);
    }

    public Date convertTimestamp(Context context, String date, long offset) {
        return parseWithOffset(context, date, offset);
    }

    /*------------------------------------ format ------------------------------------*/

    /**
     * "" for a null date.
     */
    public String formatDate(Date date, String pattern, Locale locale) {
        if (date == null || pattern == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, locale == null ? Locale.ENGLISH : locale).format(date);
    }

    public String formatWithLocale(Date date, String pattern, Locale locale) {
        return formatDate(date, pattern, locale);
    }

    public String formatLocalized(Date date, String pattern, Locale locale) {
        return formatDate(date, pattern, locale);
    }

    public String formatDate(Date date, String pattern) {
        return formatDate(date, pattern, Locale.ENGLISH);
    }

    public String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public String formatToPattern(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public String getCurrentDateTime(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public String convertDateFormat(String date, String fromPattern, String toPattern, Locale locale) {
        Date parsed = parse(date, fromPattern);
        return parsed == null ? date : formatDate(parsed, toPattern, locale);
    }

    /**
     * A task time zone as a UTC offset: -330 becomes "+05:30" and 240 becomes "-04:00".
     */
    public String formatTimezone(long offset) {
        long minutes = Math.abs(offset);
        return String.format(Locale.ENGLISH, "%s%02d:%02d", offset <= 0 ? "+" : "-", minutes / 60,
                minutes % 60);
    }

    /*------------------------------------ other ------------------------------------*/

    public boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Moves the given Date itself by the number of minutes; a null date is left alone.
     */
    public void shiftMinutes(Date date, long minutes) {
        if (date != null) {
            date.setTime(date.getTime() + minutes * 60000L);
        }
    }

    public void shiftByMinutes(Date date, long minutes) {
        shiftMinutes(date, minutes);
    }

    /**
     * Shifts the date by -offset minutes, as the offset-taking parsers do, so the two can be
     * compared.
     */
    public void applyTimezoneOffset(Date date, long offset) {
        shiftMinutes(date, -offset);
    }
}
