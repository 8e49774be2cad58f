package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods to help work with dates.
 */
public class DateUtil{

    /**
     * Used to indicate the type of string being parsed or the desired output type when formatting a
     * date.
     */
    public enum DateFormatType{
        DATE,
        TIME,
        DATETIME,
        RELATIVE,
        FULL,
        SERVER,
        SERVER_DATE,
        SERVER_TIME,
        ISO_8601,
        LONG,
        MEDIUM,
        MEDIUM_WITHOUT_YEAR,
        MEDIUM_DATE_AND_TIME,
        LONG_WITHOUT_YEAR,
        MONTH_YEAR,
        DAY_IN_WEEK_AND_MONTH,
        DAY_WITH_RELATIVE_DATE,
        DAY_WITH_RELATIVE_DATE_AND_YEAR
    }

    /**
     * Numeric codes map to format kinds. fromInt(13) gives SHORT_DATE; a code with no match, such
     * as 99, gives UNKNOWN, which getDateFormat formats with the ISO 8601 pattern.
     */
    public enum DateFormatStringType {
        UNKNOWN (0),
        ISO8601_FORMAT (1),
        SERVER_FORMAT (2),
        SERVER_DATE_FORMAT (3),
        SERVER_TIME_FORMAT (4),
        DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT (5),
        DAY_WITH_RELATIVE_DATE_FORMAT (6),
        LONG_WITHOUT_YEAR (7),
        MONTH_YEAR (8),
        DAY_IN_WEEK_AND_MONTH (9),
        MEDIUM_DATE_AND_TIME_12 (10),
        MEDIUM_DATE_AND_TIME_24 (11),
        MONTH_DATE_SHORT (12),
        SHORT_DATE (13),
        SHORT_DATE_AND_TIME (14),
        MEDIUM_DATE (15),
        LONG_DATE (16),
        FULL (17),
        TIME (18);

        private final int value;

        DateFormatStringType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DateFormatStringType fromInt(int value) {
            for (DateFormatStringType type : DateFormatStringType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return DateFormatStringType.UNKNOWN;
        }
    }

    /**
     * Detects if a date is yesterday.
     *
     * @param date Date to check.
     * @return Whether the date is yesterday.
     */
    public static boolean isYesterday(Date date) {
        // Compares year and day of year in the default time zone. Subtracting a day crosses year
        // boundaries, so on January 1 a date on December 31 of the previous year counts. The date
        // must not be null.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        return yesterday.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Detects if a date is today.
     *
     * @param date Date to check.
     * @return Whether the date is today.
     */
    public static boolean isToday(Date date) {
        // The date must not be null. Unlike isDateToday, this always uses the default time zone.
        Calendar today = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        return today.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Detects if a date is tomorrow.
     *
     * @param date Date to check.
     * @return Whether the date is tomorrow.
     */
    public static boolean isTomorrow(Date date) {
        // Adding a day rolls over the year, so on December 31 a date on January 1 of the next year
        // counts. The date must not be null.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        return tomorrow.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR) &&
                tomorrow.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Detects if a date is before today.
     *
     * @param date Date to check.
     * @return Whether the date is before today.
     */
    public static boolean isBeforeToday(Date date){
        if (date == null){
            return false;
        }

        Calendar today = Calendar.getInstance();
        // Only instants strictly before today's midnight qualify; any time today, including
        // 00:00:00.000, returns false.
        return date.compareTo(startOfDay(today.getTime())) == -1;
    }

    /**
     * Detects if a date is on or before today.
     *
     * @param date Date to check.
     * @return Whether the date is on or before today.
     */
    public static boolean isOnOrBeforeToday(Date date) {
        if (date == null){
            return false;
        }

        Calendar today = Calendar.getInstance();
        // End of day plus 1 ms is the next midnight (23:59:59.999 + 1 → 00:00:00.000 tomorrow), so
        // anything up to the last millisecond of today qualifies.
        return date.compareTo(new Date(endOfDay(today.getTime()).getTime() + 1)) < 0; 
    }

    /**
     * Checks if two dates fall on the same day.
     *
     * @param firstDate First date.
     * @param secondDate Second date.
     * @return Whether the two dates are within the same day.
     */
    public static boolean isSameDay(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return false;
        }

        // The calendars use the app locale but the default time zone, so two instants count as the
        // same day only as seen in the device's zone.
        Calendar firstCal = Calendar.getInstance(LocaleUtil.getMyChartLocale());
        Calendar secondCal = Calendar.getInstance(LocaleUtil.getMyChartLocale());

        firstCal.setTime(firstDate);
        secondCal.setTime(secondDate);

        return  firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR) &&
                firstCal.get(Calendar.DAY_OF_YEAR) == secondCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Detects if a date is today.
     *
     * @param date Date to check.
     * @return Whether the date is today.
     */
    public static boolean isDateToday(Date date){
        // Passing null selects the default time zone.
        return isDateTodayInZone(date, null);
    }

    /**
     * Detects if a date is tomorrow.
     *
     * @param date Date to check.
     * @return Whether the date is tomorrow.
     */
    public static boolean isDateTomorrow(Date date){
        return isDateTomorrowInZone(date, null);
    }

    /**
     * Detects if a date is today.
     *
     * @param date Date to check.
     * @param timeZone TimeZone to apply to the date. If this value is null, the default TimeZone is used instead.
     * @return Whether the date is today.
     */
    public static boolean isDateTodayInZone(Date date, TimeZone timeZone){
        if(timeZone == null){
            timeZone = TimeZone.getDefault();
        }

        // Uses the half-open range [today 00:00, tomorrow 00:00) in the given zone, so midnight
        // tomorrow is not today. The date must not be null.
        long startOfTodayMillis = startOfDayMillis(timeZone);
        long startOfTomorrowMillis = dayOffsetMillis(1, timeZone);
        long dateMillis = date.getTime();
        return dateMillis >= startOfTodayMillis && dateMillis < startOfTomorrowMillis;
    }

    /**
     * Detects if a date is tomorrow.
     *
     * @param date Date to check.
     * @param timeZone TimeZone to apply to the date. If this value is null, the default TimeZone is used instead.
     * @return Whether the date is tomorrow.
     */
    public static boolean isDateTomorrowInZone(Date date, TimeZone timeZone){
        if(timeZone == null){
            timeZone = TimeZone.getDefault();
        }

        // Uses the half-open range [tomorrow 00:00, day after tomorrow 00:00). The date must not
        // be null.
        long startOfTomorrowMillis = dayOffsetMillis(1, timeZone);
        long startOfDayAfterTomorrowMillis = dayOffsetMillis(2, timeZone);
        long dateMillis = date.getTime();
        return dateMillis >= startOfTomorrowMillis && dateMillis < startOfDayAfterTomorrowMillis;
    }

    /**
     * Gets the time corresponding to the start of the current day in the given time zone.
     *
     * @param timeZone - The time zone to use
     * @return The time in milliseconds corresponding to the start of the current day.
     */
    private static long startOfDayMillis(TimeZone timeZone){
        return dayOffsetMillis(0, timeZone);
    }

    /**
     * Gets the time corresponding to the start of the day at the given number of days from the current day the given time zone.
     *
     * @param offsetInDays - Number of days after the current day.
     * @param timeZone - The time zone to use.
     * @return The time in milliseconds.
     */
    private static long dayOffsetMillis(int offsetInDays, TimeZone timeZone){
        // Time fields are cleared before the days are added, so the result is always a midnight:
        // offset -1 gives the start of yesterday, 2 the start of the day after tomorrow. Adding
        // whole days keeps the wall-clock time, so a day with a DST change still ends at the next
        // local midnight.
        Calendar dayOffsetCal = Calendar.getInstance(timeZone, LocaleUtil.getMyChartLocale());

        clearTimeFields(dayOffsetCal);

        if(offsetInDays != 0){
            dayOffsetCal.add(Calendar.DAY_OF_YEAR, offsetInDays);
        }

        return dayOffsetCal.getTimeInMillis();
    }

    /**
     * Clears the time fields on the given calendar object.
     *
     * @param cal - The calendar object to modify
     */
    public static void clearTimeFields(Calendar cal){
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Get the given date at the start of the day.
     *
     * @param date Date to round.
     * @return Date with the time at 00:00.
     */
    public static Date startOfDay(Date date) {
        // Null returns null. The day is taken in the default time zone, and each time field is set
        // to its minimum, giving 00:00:00.000.
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * Get the given date at the end of the day.
     *
     * @param date Date to round.
     * @return Date with the time at 23:59.
     */
    public static Date endOfDay(Date date) {
        // Null returns null. In the default time zone the result is 23:59:59.999, the last
        // millisecond of the day.
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * Gets a DateFormat object based on the passed in enum.
     *
     * @param dateFormatStringType The DateFormatStringType value.
     * @return DateFormat object.
     */
    private static DateFormat getDateFormat(DateFormatStringType dateFormatStringType) {
        // A new formatter is built on every call, so callers can change its time zone without
        // affecting other callers. The server formats are fixed to Locale.US so digits do not vary
        // with the device locale.
        switch (dateFormatStringType) {
            case SERVER_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            case ISO8601_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            case SERVER_DATE_FORMAT:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            case SERVER_TIME_FORMAT:
                return new SimpleDateFormat("HH:mm:ss", Locale.US);
            case DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT:
                return createBestDateFormat("EEEE, MMM d, yyyy");
            case DAY_WITH_RELATIVE_DATE_FORMAT:
                return createBestDateFormat("EEEE, MMM d");
            case LONG_WITHOUT_YEAR:
                return createBestDateFormat("MMMM d");
            case MONTH_YEAR:
                return createBestDateFormat("MMMM yyyy");
            case DAY_IN_WEEK_AND_MONTH:
                return createBestDateFormat("EEEE, MMM d");
            case MEDIUM_DATE_AND_TIME_12:
                return createBestDateFormat("MMM dd, yyyy, hh:mm aa");
            case MEDIUM_DATE_AND_TIME_24:
                return createBestDateFormat("MMM dd, yyyy, HH:mm");
            case MONTH_DATE_SHORT:
                return createBestDateFormat("MMM d");
            case SHORT_DATE:
                return DateFormat.getDateInstance(DateFormat.SHORT);
            case SHORT_DATE_AND_TIME:
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            case MEDIUM_DATE:
                return DateFormat.getDateInstance(DateFormat.MEDIUM);
            case LONG_DATE:
                return DateFormat.getDateInstance(DateFormat.LONG);
            case FULL:
                return DateFormat.getDateInstance(DateFormat.FULL);
            case TIME:
                if (LocaleUtil.isMyChartRefEnabled()) {
                    // Gives 24-hour time with no leading zero on the hour, e.g. 9:05 or 21:30.
                    return new SimpleDateFormat("H:mm");
                } else {
                    return DateFormat.getTimeInstance(DateFormat.SHORT);
                }
            // UNKNOWN, and any type without its own case, uses the ISO 8601 pattern.
            default:
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        }
    }

    private static SimpleDateFormat createBestDateFormat(String skeleton){
        // The field order of the pattern comes from en-GB, while SimpleDateFormat renders month
        // and weekday names in the default locale.
        Locale dateLocale = new Locale("en", "GB");

        String dateFormatPattern = android.text.format.DateFormat.getBestDateTimePattern(dateLocale, skeleton);
        return new SimpleDateFormat(dateFormatPattern);
    }

    /**
     * Returns the date formatted to strings
     * @param context Android context
     * @param date The Date to format
     * @param dateFormatType The target DateFormatType
     * @return The string representation of a date adhering to the specified format
     */
    public static String formatDateWithType(Context context, Date date, DateFormatType dateFormatType) {
        return formatDateInZone(context, date, dateFormatType, null);
    }

    /**
     * Creates the string representation of a date for the given TimeZone adhering to the specified format.
     *
     * @param date Date to format.
     * @param dateFormatType Indicates what type of formatting the parsing method should expect.
     * @return String representation of the date in the given format and timezone.
     */
    public static String formatDateInZone(Context context, Date date, DateFormatType dateFormatType, TimeZone timeZone){
        // A null date gives an empty string; a null zone means the default time zone.
        if (date == null) {
            return "";
        }

        if(timeZone == null){
            timeZone = TimeZone.getDefault();
        }

        DateFormat formatter;

        switch (dateFormatType){
            case SERVER:
                formatter = getDateFormat(DateFormatStringType.SERVER_FORMAT);
                break;
            case SERVER_DATE:
                formatter = getDateFormat(DateFormatStringType.SERVER_DATE_FORMAT);
                break;
            case SERVER_TIME:
                formatter = getDateFormat(DateFormatStringType.SERVER_TIME_FORMAT);
                break;
            case TIME:
                formatter = getDateFormat(DateFormatStringType.TIME);
                break;
            case DATETIME:
                formatter = getDateFormat(DateFormatStringType.SHORT_DATE_AND_TIME);
                break;
            case RELATIVE:
                // Falls back to a short date when the date is not yesterday, today or tomorrow, or
                // when context is null.
                String relativeDate = getRelativeDateString(context, date, timeZone);
                if(!StringUtils.isBlank(relativeDate)) {
                    return relativeDate;
                }
                else {
                    formatter = getDateFormat(DateFormatStringType.SHORT_DATE);
                }
                break;
            case FULL:
                formatter = getDateFormat(DateFormatStringType.FULL);
                break;
            case LONG:
                formatter = getDateFormat(DateFormatStringType.LONG_DATE);
                break;
            case MEDIUM:
                formatter = getDateFormat(DateFormatStringType.MEDIUM_DATE);
                break;
            case MEDIUM_DATE_AND_TIME:
                // Follows the device's 12/24-hour setting, so context must not be null for this
                // type.
                formatter = getDateFormat(android.text.format.DateFormat.is24HourFormat(context)
                                            ? DateFormatStringType.MEDIUM_DATE_AND_TIME_24
                                            : DateFormatStringType.MEDIUM_DATE_AND_TIME_12);
                break;
            case MEDIUM_WITHOUT_YEAR:
                formatter = getDateFormat(DateFormatStringType.MONTH_DATE_SHORT);
                break;
            case LONG_WITHOUT_YEAR:
                formatter = getDateFormat(DateFormatStringType.LONG_WITHOUT_YEAR);
                break;
            case MONTH_YEAR:
                formatter = getDateFormat(DateFormatStringType.MONTH_YEAR);
                break;
            case DAY_IN_WEEK_AND_MONTH:
                formatter = getDateFormat(DateFormatStringType.DAY_IN_WEEK_AND_MONTH);
                break;
            case DAY_WITH_RELATIVE_DATE_AND_YEAR:
                // The weekday-and-year format is used only when the date lies outside yesterday
                // through tomorrow.
                String dateWithRelativeDayAndYear = getRelativeDateString(context, date, timeZone);
                if (!StringUtils.isBlank(dateWithRelativeDayAndYear)) {
                    return dateWithRelativeDayAndYear;
                } else {
                    formatter = getDateFormat(DateFormatStringType.DAY_WITH_RELATIVE_DATE_AND_YEAR_FORMAT);
                }
                break;
            case DAY_WITH_RELATIVE_DATE:
                // Formats a date as a relative day, or otherwise like Friday, Apr 21
                String dateWithRelativeDay = getRelativeDateString(context, date, timeZone);
                if (!StringUtils.isBlank(dateWithRelativeDay)) {
                    return dateWithRelativeDay;
                } else {
                    formatter = getDateFormat(DateFormatStringType.DAY_WITH_RELATIVE_DATE_FORMAT);
                }
                break;

            case DATE:
            default:
                // Types without their own case, including ISO_8601, format as a short date.
                formatter = getDateFormat(DateFormatStringType.SHORT_DATE);
                break;
        }

        // Format in the requested time zone, then restore the formatter's original time zone.
        TimeZone originalTimeZone = formatter.getTimeZone();
        formatter.setTimeZone(timeZone);
        String dateString = formatter.format(date);
        formatter.setTimeZone(originalTimeZone);
        return dateString;
    }

    /**
     * Returns the relative date string:
     * yesterday - returns "yesterday"
     * today - returns "today"
     * tomorrow - returns "tomorrow"
     * Any other day, or a null context, returns null.
     */
    private static String getRelativeDateString(Context context, Date date, TimeZone timeZone){

        // The words returned are fixed English literals.
        if(context == null) {
            return null;
        }

        // check that the date is within one day of today
        if(date.getTime() >= dayOffsetMillis(-1, timeZone)) {
            // Each branch checks the upper bound of a half-open day range: [yesterday 00:00, today
            // 00:00) is yesterday, then today, then tomorrow. Before yesterday, or from the day
            // after tomorrow on, the result is null.
            if(date.getTime() < startOfDayMillis(timeZone)){
                return "yesterday";
            } else if(date.getTime() < dayOffsetMillis(1, timeZone)) {
                return "today";
            } else if(date.getTime() < dayOffsetMillis(2, timeZone)) {
                return "tomorrow";
            }
        }

        return null;
    }

    /**
     * Expects yyyy-MM-dd'T'HH:mm:ss with no zone, read in the default time zone.
     */
    public static Date parseServerDate(String dateString) {
        return parseDate(dateString, DateFormatType.SERVER);
    }

    /**
     * Parse a date using the specified date format.
     *
     * @param dateString Date string from the server.
     * @param dateFormatType The expected date format
     * @return Date parsed into a Date object, or null if it cannot be parsed.
     */
    public static Date parseDate(String dateString, DateFormatType dateFormatType){
        // Blank or null input gives null.
        if (StringUtils.isBlank(dateString)) {
            return null;
        }

        // Control characters such as tabs or line breaks are removed first, since none of the
        // patterns allow them.
        dateString = dateString.replaceAll("\\p{Cntrl}", "");

        try{
            // Only SERVER, SERVER_DATE, SERVER_TIME and ISO_8601 are parsed; any other type
            // returns null.
            switch(dateFormatType){
                case SERVER:
                    return getDateFormat(DateFormatStringType.SERVER_FORMAT).parse(dateString);
                case SERVER_DATE:
                    return getDateFormat(DateFormatStringType.SERVER_DATE_FORMAT).parse(dateString);
                case SERVER_TIME:
                    return getDateFormat(DateFormatStringType.SERVER_TIME_FORMAT).parse(dateString);
                case ISO_8601:
                    // The pattern's Z does not accept a literal "Z", so replace it with +00:00 before parsing.
                    dateString = dateString.replace("Z", "+00:00");
                    return getDateFormat(DateFormatStringType.ISO8601_FORMAT).parse(dateString);
            }
        } catch(ParseException ex){
            return null;
        }

        return null;
    }

    /**
     * Formats a date using the medium date format
     * @param context The android context
     * @param date The date to format
     * @return The formatted date, or an empty string if the date is null
     */
    public static String formatDateMedium(Context context, Date date){
        return formatDateWithType(context, date, DateFormatType.MEDIUM);
    }
}
