package com.calvalin.illico.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.calvalin.illico.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers that parse backend timestamps as UTC and format them in the device's default time
 * zone and locale.
 */
public class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * The 'Z' is matched as a literal letter, not as an offset, so the zone comes only from the
     * UTC time zone set on each parser.
     */
    private static final String BACKEND_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String TIMEZONE_UTC = "UTC";
    private static final String HOURS = "h";
    private static final String MINUTES = "mins";

    private static final int IS_TODAY = 0;
    private static final int IS_TOMORROW = 1;

    /**
     * @param sTimestamp Timestamp in "yyyy-MM-dd'T'HH:mm:ss'Z'" UTC format
     * @return Returns the time it corresponds in milliseconds
     */
    @SuppressLint("SimpleDateFormat")
    public static long getDateInMillis(String sTimestamp) {
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            SimpleDateFormat formatterUTC = new SimpleDateFormat(BACKEND_DATE_TIME_FORMAT);
            // Without this, the text would be read in the device zone and shifted by that zone's
            // UTC offset.
            formatterUTC.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            Date date = formatterUTC.parse(sTimestamp);
            return date.getTime();
        } catch (ParseException e) {
            // Unparseable input yields 0, so callers cannot tell it apart from the epoch itself.
            return 0;
        }
    }

    /**
     * @param sTimestamp Timestamp in "yyyy-MM-dd'T'HH:mm:ss'Z'" UTC format
     * @return Returns the day-month-year it corresponds to in the format dd-MM-yyyy
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateToDayMonthYear(String sTimestamp) {
        try {
            SimpleDateFormat formatterUTC = new SimpleDateFormat(BACKEND_DATE_TIME_FORMAT);
            formatterUTC.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            Date date = formatterUTC.parse(sTimestamp);

            // No zone is set here, so the printed day is the device-zone day, which can differ
            // from the UTC day in the input.
            SimpleDateFormat formatterOut = new SimpleDateFormat("dd-MM-yyy");
            return formatterOut.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * We receive the date as a string but for manipulation we want a calendar instance
     *
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns a calendar instance
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar getCalendarFromTimestamp(String sTimestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.BACKEND_DATE_TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        // The Calendar uses the device's default zone. Only the parse is UTC, so the fields read
        // from it are local.
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(formatter.parse(sTimestamp));
        } catch (ParseException e) {
            // Returns null for unparseable input, so callers must check before use.
            return null;
        }
        return date;
    }

    /**
     * @param miliseconds The duration of a movie in miliseconds
     * @return The duration of a movie in a formatted text of hours and minutes
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDurationToHoursMinutes(long miliseconds) {

        if (miliseconds == 0) {
            return "";
        }
        // Example: 5,400,000 ms is 5400 s, which is 90 minutes, giving "1h 30 mins". Anything
        // under a minute gives "".
        long seconds = miliseconds / 1000;
        long minuteCount = (seconds / 60) % 60;
        long hourCount = ((seconds / 60) / 60) % 24;

        StringBuffer result = new StringBuffer();

        if (hourCount > 0) {
            result.append(hourCount).append(HOURS).append(" ");
        }
        if (minuteCount > 0) {
            result.append(minuteCount).append(" ").append(MINUTES);
        }
        return result.toString();
    }

    /**
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns the hour and minutes it corresponds to in the format hh:mm
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateToHourMinutesofDay(String sTimestamp) {

        if (TextUtils.isEmpty(sTimestamp)) {
            return "";
        }

        try {
            SimpleDateFormat formatterIn = new SimpleDateFormat(BACKEND_DATE_TIME_FORMAT);
            formatterIn.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            Date date = formatterIn.parse(sTimestamp);

            // getDisplayLanguage() names the language in the default locale's own language, so
            // this matches only an English default locale, whatever its country.
            String lang = Locale.getDefault().getDisplayLanguage();
            final SimpleDateFormat formatterOut;
            if ("english".equalsIgnoreCase(lang)) {
                // 12-hour clock with a marker, e.g. 18:05 local becomes "06:05 PM". Other
                // languages get "18:05".
                formatterOut = new SimpleDateFormat("hh:mm aa");
            } else {
                formatterOut = new SimpleDateFormat("HH:mm");
            }
            return formatterOut.format(date);

        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns the day and month it corresponds to in the format dd MMMM
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateToDayMonth(String sTimestamp) {

        if (TextUtils.isEmpty(sTimestamp)) {
            return "";
        }

        try {
            SimpleDateFormat formatterIn = new SimpleDateFormat(BACKEND_DATE_TIME_FORMAT);
            formatterIn.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
            Date date = formatterIn.parse(sTimestamp);
            String lang = Locale.getDefault().getDisplayLanguage();
            final SimpleDateFormat formatterOut;
            if ("english".equalsIgnoreCase(lang)) {
                // English puts the month first ("March 05"). Others put the day first, with month
                // names from the default locale.
                formatterOut = new SimpleDateFormat("MMMM dd");
            } else {
                formatterOut = new SimpleDateFormat("dd MMMM");
            }
            return formatterOut.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns if the date is today
     */
    public static boolean isToday(String sTimestamp) {
        return isDayDifferenceFromNow(sTimestamp, IS_TODAY);
    }

    /**
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns if the date is tomorrow
     */
    public static boolean isTomorrow(String sTimestamp) {
        return isDayDifferenceFromNow(sTimestamp, IS_TOMORROW);
    }

    /**
     * @param sTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return Returns if the date hast difference x days since now
     */
    @SuppressLint("SimpleDateFormat")
    private static boolean isDayDifferenceFromNow(String sTimestamp, int daysLimit) {
        // Compares calendar days in the device zone: daysLimit 0 means today and 1 means tomorrow.
        // Both year and day-of-year must match. add() rolls the year over, so tomorrow on Dec 31
        // is Jan 1 of the next year.
        SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.BACKEND_DATE_TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        Calendar checkedDate;
        Calendar currentDate;

        try {
            checkedDate = Calendar.getInstance();
            checkedDate.setTime(formatter.parse(sTimestamp));

            currentDate = Calendar.getInstance();
            currentDate.setTime(new Date());
            currentDate.add(Calendar.DAY_OF_YEAR, daysLimit);

            // 0 CurrentDay is today / 1 difference is CurrentDay + 1 days
            return checkedDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                    && checkedDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR);
        } catch (ParseException e) {
            // Unparseable input counts as neither today nor tomorrow.
            return false;
        }
    }

    /**
     * @param sStartTimestamp Backend timestamp in UTC time format "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @param duration        The duration in minutes of the program
     * @return Returns the airing date of a program, with its start and end time.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getAiringDateTime(Context context, String sStartTimestamp, int duration) {

        SimpleDateFormat formatterUTC = new SimpleDateFormat(DateUtils.BACKEND_DATE_TIME_FORMAT);
        formatterUTC.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        // End time is start plus duration minutes and wraps past midnight. Example: start 23:30
        // with 60 gives an end of 0:30.
        Calendar isoDateStart = Calendar.getInstance();
        Calendar isoDateFinish = Calendar.getInstance();
        try {
            isoDateStart.setTime(formatterUTC.parse(sStartTimestamp));
            isoDateFinish.setTime(isoDateStart.getTime());
            isoDateFinish.add(Calendar.MINUTE, duration);

        } catch (ParseException e) {
            return "";
        }

        // Hours are not padded but minutes are, e.g. "9:05 <separator> 10:35". Day and month names
        // come from the default locale.
        return isoDateStart.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                + " " + addZeroPadding(isoDateStart.get(Calendar.DAY_OF_MONTH))
                + " " + isoDateStart.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                + " " + isoDateStart.get(Calendar.YEAR)
                + ", "
                + isoDateStart.get(Calendar.HOUR_OF_DAY) + ":" + addZeroPadding(isoDateStart.get(Calendar.MINUTE))
                + " " + context.getString(R.string.recording_hyphen_separator) + " "
                + isoDateFinish.get(Calendar.HOUR_OF_DAY) + ":" + addZeroPadding(isoDateFinish.get(Calendar.MINUTE));
    }

    /**
     * @return Returns a formated string for the integer, with a leading zero if the number is < 10
     */
    public static String addZeroPadding(int number) {

        // Example: 7 gives "07" and 12 gives "12".
        if (number >= 10) {
            return String.valueOf(number);
        }
        return String.format("%02d", number);
    }
}
