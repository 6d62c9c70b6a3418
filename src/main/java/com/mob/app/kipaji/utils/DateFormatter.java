/*
 * Converts date and time strings between SimpleDateFormat patterns and computes minute and day
 * differences. Each public method parses its input with a fixed pattern, then formats or
 * subtracts. Parse failures are printed and turned into null, or 0 for day counts.
 */
package com.mob.app.kipaji.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class DateFormatter {
    //create date of specific pattern
    public String getCurDate(String pattern) {
        return getFormattedDate(Calendar.getInstance().getTime(), pattern);
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared across threads. The
     * default locale decides day and month names, such as EEE.
     */
    private String getFormattedDate(Date date, String pattern){
        @SuppressLint("SimpleDateFormat") DateFormat newDate =
                new SimpleDateFormat(pattern, Locale.getDefault());
        return  newDate.format(date);
    }

    //reformat a timestamp string into the given pattern
    public String formatTimeStamp(String dateTimeString, String outFormat) {
        @SuppressLint("SimpleDateFormat")
        final
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = readFormat.parse(dateTimeString);
            return getFormattedDate(date, outFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //format the date by replacing the initial date format
    public String formatDateStr(String dateTimeString) {
        @SuppressLint("SimpleDateFormat")
        final
        DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date = readFormat.parse(dateTimeString);
            String outFormat = "EEE, dd MMM yyyy";
            return getFormattedDate(date, outFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //format the time by removing extra seconds
    public String formatTimeStr(String timeString) {
        @SuppressLint("SimpleDateFormat")
        final
        DateFormat readFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        try {
            Date date = readFormat.parse(timeString);
            // Drops the seconds without rounding: 14:05:30 becomes 14:05.
            String outFormat = "HH:mm";
            return getFormattedDate(date, outFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //get time difference of two times in minutes
    public String getTimeDiffInMin(String start, String end) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            Date start_date = format.parse(start);
            Date end_date = format.parse(end);
            // Both times are parsed onto the same base day, so only clock times count: start 10:30
            // and end 09:00 give -90, not a next-day 1350.
            long difference = end_date.getTime() - start_date.getTime();
            int diff_min = (int) (difference/(60 * 1000));
            return String.valueOf(diff_min);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //get the number of days remaining
    public int getRemainingTime(String to_date){
        String from_date = getCurDate("yyyy-MM-dd HH:mm:ss");

        try {
            LocalDate cur_date = LocalDate.parse(from_date,
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            LocalDate ret_date = LocalDate.parse(to_date,
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));

            Days days = Days.daysBetween(cur_date, ret_date); // from the first day to the end day

            // LocalDate discards the time of day, so this counts calendar days: a to_date later
            // today gives 0, tomorrow 1 and yesterday -1.
            return days.getDays();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }
}
