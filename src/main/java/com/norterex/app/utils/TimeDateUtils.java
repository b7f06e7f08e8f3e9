package com.norterex.app.utils;

import android.text.format.DateUtils;

import com.norterex.app.localization.LocalRes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities for parsing and formatting dates and time to the correct string format
 */
public class TimeDateUtils {
    private static final String TAG = "TimeDateUtils";
    /**
     * All formats use the default locale and time zone. The instances are static and shared by
     * every caller.
     */
    private static final String BOOK_VERSION_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static DateFormat bookVersionDateFormat = new SimpleDateFormat(BOOK_VERSION_DATE_FORMAT);
    private static final String DATE_DATE_FORMAT = "yyyy-MM-dd";
    private static DateFormat dateDateFormat = new SimpleDateFormat(DATE_DATE_FORMAT);
    private static final String TIME_DATE_FORMAT = "HH:mm:ss";
    private static final String NOTE_DATE_FORMAT = "dd / MM / yyyy";
    private static final String LETTERS_DATE_FORMAT = "dd $ yyyy";
    private static DateFormat noteDateFormat = new SimpleDateFormat(NOTE_DATE_FORMAT);
    private static DateFormat timeDateFormat = new SimpleDateFormat(TIME_DATE_FORMAT);
    private static DateFormat lettersDateFormat = new SimpleDateFormat(LETTERS_DATE_FORMAT);

    private static long startTime, endTime;

    /**
     * Get String and parse it to BOOK_VERSION Date format. 'yyyy-MM-dd HH:mm:ss'
     *
     * @param dateString String with date and time in the BOOK_VERSION format as defined in TimeDateUtils.
     * @return Date object for parsed date
     */
    public static Date dateFromString(String dateString) {
        Date date = null;
        try {
            date = bookVersionDateFormat.parse(dateString);
        } catch (ParseException e) {
            KsLog.e(TAG, e.toString());
        }
        return date;
    }

    /**
     * Get String and parse it to date format. 'yyyy-MM-dd'
     *
     * @param dateString String with date and time in the format as defined in TimeDateUtils.
     * @return Date object for parsed date
     */
    public static Date getDateFromStringForBookExpression(String dateString) {
        Date date = null;
        try {
            date = dateDateFormat.parse(dateString);
        } catch (ParseException e) {
            KsLog.e(TAG, e.toString());
        }
        return date;
    }

    /**
     * Get a date and format it to date format: 'yyyy-MM-dd HH:mm:ss'
     *
     * @param date The date to be formatted
     * @return Date in a string with the format:  'yyyy-MM-dd HH:mm:ss'
     */
    public static String dateToString(Date date) {
        if (date == null) {
            return "";
        } else {
            return bookVersionDateFormat.format(date);
        }
    }
    /**
     * Get a date and format it to date format: 'yyyy-MM-dd'
     *
     * @param date The date to be formatted
     * @return Date in a string with the format:  'yyyy-MM-dd '
     */
    public static String dateDateToString(Date date) {
        if (date == null) {
            return "";
        } else {
            return dateDateFormat.format(date);
        }
    }


    /**
     * This method took date from notes
     *
     * @param date take Date and return in a string
     * @return date in a string 11 / 12 / 2016
     */
    public static String noteDateToString(Date date) {
        if (date == null) {
            return "";
        } else {
            return noteDateFormat.format(date);
        }
    }

    /**
     * This method took date from notes
     *
     * @param date take Date and return in a string
     * @return date in a string 11:20:32
     */
    public static String timeDateToString(Date date) {
        if (date == null) {
            return "";
        } else {
            return timeDateFormat.format(date);
        }
    }

    /**
     * This method parses a date to a letter date format. Example: 17 December 2016
     *
     * @param date Date to be formatted
     * @return Formatted date in a string
     */
    public static String lettersDateToString(Date date) {
        if (date == null) {
            return "";
        }
        String monthStr = (String) android.text.format.DateFormat.format("MM", date);
        String monthReadable = "";
        int month = 1;

        try {
            month = Integer.parseInt(monthStr);
        } catch (NumberFormatException nfe) {
            //don't do anything just take month as 1 (January)
        }


        // month is 1-based here (parsed from "MM")
        switch (month) {
            case 1:
                monthReadable = LocalRes.getString("TXT_january");
                break;
            case 2:
                monthReadable = LocalRes.getString("TXT_february");

                break;
            case 3:
                monthReadable = LocalRes.getString("TXT_march");

                break;
            case 4:
                monthReadable = LocalRes.getString("TXT_april");

                break;
            case 5:
                monthReadable = LocalRes.getString("TXT_may");

                break;
            case 6:
                monthReadable = LocalRes.getString("TXT_june");

                break;
            case 7:
                monthReadable = LocalRes.getString("TXT_july");

                break;
            case 8:
                monthReadable = LocalRes.getString("TXT_august");

                break;
            case 9:
                monthReadable = LocalRes.getString("TXT_september");

                break;
            case 10:
                monthReadable = LocalRes.getString("TXT_october");

                break;
            case 11:
                monthReadable = LocalRes.getString("TXT_november");

                break;
            case 12:
                monthReadable = LocalRes.getString("TXT_december");

                break;
        }
        String dateStr = lettersDateFormat.format(date);
        dateStr = dateStr.replace("$", monthReadable);
        return (date != null) ? dateStr : "";
    }

    /**
     * Converts a date string to a Date object with the date format "yyyy-MM-dd"
     *
     * @param strDate Date in a string with the format "yyyy-MM-dd"
     * @return Date object parsed
     */
    public static Date convertFromServerDateToDate(String strDate) {
        Date date = new Date();
        try {
            date = dateDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Converts a date string to a Date object with the date format "yyyy-MM-dd HH:mm:ss"
     *
     * @param lastVersionServer Date in a string with the format "yyyy-MM-dd HH:mm:ss"
     * @return Date object parsed
     */
    public static Date convertFromBookVersionDateToDate(String lastVersionServer) {
        Date date = new Date();
        if (lastVersionServer != null && !lastVersionServer.equals("null")) {
            try {
                date = bookVersionDateFormat.parse(lastVersionServer);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return date;
        } else {
            return null;
        }
    }

    /**
     * Test if a date is today
     *
     * @param date
     * @return boolean true if the date is today
     */
    public static boolean isToday(long date) {
        if (DateUtils.isToday(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Test if a date is this week
     *
     * @param date Date to be checked
     * @return boolean true if the date is in this week
     */
    public static boolean isThisWeek(long date) {
        Calendar calendar = Calendar.getInstance();
        // The time is cleared first so that both bounds fall on midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        Date start = calendar.getTime();
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        Date end = calendar.getTime();

        return date > start.getTime() && date < end.getTime();
    }

    /**
     * Test if a date is this month
     *
     * @param date Date to be checked
     * @return boolean true if the date is in this month
     */
    public static boolean isThisMonth(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        calendar.add(Calendar.MONTH, 1);
        Date end = calendar.getTime();

        return date > start.getTime() && date < end.getTime();
    }

    /**
     * Test if a date is in the current year period that starts on September 1
     *
     * @param date Date to be checked
     * @return boolean true if the date is in the current period
     */
    public static boolean isThisYear(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        Date CurrentDate = calendar.getTime();
        // Calendar months are 0-based, so 8 is September.
        calendar.set(Calendar.MONTH, 8);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        Date end;
        // Before September 1 the period began last year, so the bounds shift back one year.
        if (CurrentDate.before(start)) {
            end = start;
            calendar.add(Calendar.YEAR, -1);
            start = calendar.getTime();
        } else {
            start = calendar.getTime();
            calendar.add(Calendar.YEAR, 1);
            end = calendar.getTime();
        }

        return date > start.getTime() && date < end.getTime();
    }

    /**
     * Sorts the list in place, oldest first.
     */
    public static void sortAscending(ArrayList<Date> dateList) {
        Collections.sort(dateList, new Comparator<Date>() {
            @Override
            public int compare(final Date object1, final Date object2) {
                return object1.compareTo(object2);
            }
        });

    }

    /**
     * Sorts the list in place, newest first.
     */
    public static void sortDescending(ArrayList<Date> dateList) {
        Collections.sort(dateList, new Comparator<Date>() {
            @Override
            public int compare(final Date object1, final Date object2) {
                return object2.compareTo(object1);
            }
        });

    }

    /**
     * Stored in a single static field, so overlapping measurements overwrite each other.
     */
    public static void setStartTime() {
        Calendar cal = Calendar.getInstance();
        startTime = cal.getTimeInMillis();
    }

    /**
     * Returns milliseconds since the last setStartTime. Without a prior call, startTime is 0 and
     * the result is the epoch time.
     */
    public static long setEndTimeAndGetTheTime() {
        Calendar cal = Calendar.getInstance();
        endTime = cal.getTimeInMillis();
        return endTime - startTime;
    }


    public static String getCurrentTimeWithTimezone() {
        Calendar cal = Calendar.getInstance();
        // ZZ gives a numeric offset such as +0200. Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat currentTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.ENGLISH);
        return currentTime.format(cal.getTime());
    }
}
