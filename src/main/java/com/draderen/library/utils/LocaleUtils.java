package com.draderen.library.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * Class containing utilities methods related to the Android's internationalization methods.
 * </p>
 * <p>
 * Note: dates are parsed and formatted using the US locale. The formatters are shared, so the
 * methods that use them take turns.
 * </p>
 * 
 */
public class LocaleUtils {

    /**
     * Formatter used to parse dates.
     */
    private final static SimpleDateFormat DATE_PARSING = new SimpleDateFormat(
        "",
        Locale.US);

    /**
     * Formatter used to format date/times.
     */
    private final static SimpleDateFormat DATE_FORMATTING = new SimpleDateFormat(
        "",
        Locale.US);

    // common formatting patterns
    private static final DecimalFormat TIME_FORMAT = new DecimalFormat("#00.###");
    static {
        // With "#00.###", integers are padded to two digits and never show a separator, e.g. 7
        // gives "07" and 12 gives "12".
        TIME_FORMAT.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * Separators and grouping come from the default locale when this class is loaded, so a later
     * changeAndForceNewLocale does not change them.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat();

    /**
     * This constructor should only be accessed internally
     */
    private LocaleUtils() {

    }

    /**
     * This method changes and forces a new application locale, overriding the default system
     * locale. It should be used carefully, since will affect all the library and user interface.
     * 
     * @param context the caller context
     * @param locale the new locale
     */
    public static void changeAndForceNewLocale(Context context, String locale) {
        // The whole string is used as the language code; no country part is split off from it.
        final Locale forcedLocale = new Locale(locale);
        // The JVM default drives locale-dependent formatting, and the resource configuration
        // drives resource lookup. Both are changed so the two agree.
        Locale.setDefault(forcedLocale);
        final Configuration config = context.getResources().getConfiguration();
        config.locale = forcedLocale;
        context.getResources().updateConfiguration(config, null);
    }

    /**
     * Convert a double to string with at most the given number of decimals.
     * 
     * @param value the number to format
     * @param numberOfDecimals the maximum number of fraction digits
     * @return the formatted number
     */
    public static synchronized String formatDecimal(double value, int numberOfDecimals) {
        // The shared formatter keeps the last maximum, so it is set on every call, e.g. (3.14159,
        // 2) gives "3.14".
        DECIMAL_FORMAT.setMaximumFractionDigits(numberOfDecimals);
        return DECIMAL_FORMAT.format(value);
    }

    /**
     * Formats the time receiving both hours and minutes as integer, in 24hr format.
     * 
     * @param hours The hours of the time to format, should be from 00 to 23.
     * @param minutes The minutes of the time to format, should be from 00 to 59.
     * @return The formatted string with the representation of the received time.
     */
    public static synchronized String formatTime(int hours, int minutes) {
        // Values are not range-checked, e.g. (9, 5) gives "09:05" and (125, 0) gives "125:00".
        return new StringBuilder(TIME_FORMAT.format(hours)).append(":").append(TIME_FORMAT.format(minutes)).toString();
    }

    /**
     * Formats a date to string. The format is yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDate(Date date) {
        return formatDate(date, null);
    }

    /**
     * Formats a date to string using the given pattern, or yyyy-MM-dd HH:mm:ss if the pattern is
     * null.
     */
    public static synchronized String formatDate(Date date, String dateFormat) {
        final String result;

        // A null date gives null instead of an exception.
        if (date == null) {
            result = null;
        } else {

            if (dateFormat != null) {
                // The pattern is reapplied on every call, so a pattern from an earlier call never
                // carries over.
                DATE_FORMATTING.applyPattern(dateFormat);
            } else {
                DATE_FORMATTING.applyPattern("yyyy-MM-dd HH:mm:ss");
            }

            result = DATE_FORMATTING.format(date);
        }

        return result;
    }

    /**
     * Parses a date. The format is yyyy-MM-dd HH:mm:ss.
     */
    public static Date parseDate(String dateString) throws ParseException {
        return parseDate(dateString, null);
    }

    /**
     * Parses a date according to the given pattern, or yyyy-MM-dd HH:mm:ss if the pattern is null.
     * 
     * @param dateString the date to parse
     * @param pattern the pattern to use
     * @return the parsed date, or null if the string is null or empty
     * @throws ParseException
     * @see SimpleDateFormat
     */
    public static synchronized Date parseDate(String dateString, String pattern) throws ParseException {
        final Date date;

        // Null or empty input gives null without parsing. Any other text that does not match the
        // pattern throws ParseException.
        if (dateString == null || dateString.length() == 0) {
            date = null;
        } else {

            if (pattern != null) {
                DATE_PARSING.applyPattern(pattern);
            } else {
                DATE_PARSING.applyPattern("yyyy-MM-dd HH:mm:ss");
            }

            // Text after a matching prefix is ignored by SimpleDateFormat.parse(String).
            date = DATE_PARSING.parse(dateString);
        }

        return date;
    }

}
