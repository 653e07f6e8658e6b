/*
 * Formats epoch-millisecond strings and second counts for display, using the device's locale and
 * its 12/24-hour setting. formatTimestamp gives a relative phrase from PrettyTime for recent times
 * and an absolute date pattern for older ones. formatDateTime always gives year, day, month and
 * time. formatDuration renders seconds as zero-padded hours, minutes and seconds, in reversed
 * order for right-to-left layouts. Unparseable input returns null or "." instead of throwing.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.eldetec.findnow.numberfinderapp.views.CallerIdApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.ocpsoft.prettytime.PrettyTime;

public class TimeFormatUtils {

    public static long lastUpdated;
    /**
     * Gets the locale.
     *
     * @return the locale
     */
    public static Locale getLocale() {
        // Falls back to English if the application instance or its resources can't be reached.
        try {
            return CallerIdApplication.getInstance().getApplicationContext().getResources().getConfiguration().locale;
        } catch (final Exception ex) {
            return Locale.ENGLISH;
        }

    }
    /**
     * Subtracts end from start, so the result is positive when startDate is later. result is the
     * unit of that difference, and toDays truncates toward zero, e.g. 47 hours gives 1 day.
     */
    public static long daysBetween(Calendar startDate,Calendar endDate,TimeUnit result){
        long difference = startDate.getTime().getTime() - endDate.getTime().getTime();
        return result.toDays(difference);
    }
    /**
     * Returns null if timestamp isn't a number, because the NumberFormatException from parseLong
     * is caught below.
     */
    public static String formatTimestamp(String timestamp){
        Context ctx = CallerIdApplication.getInstance().getApplicationContext();
        Locale language = ThemeManager.getLocale();
        ThemeManager.isRtl();
        try{
            String formattedDate;
            long milliSeconds = Long.parseLong(timestamp);
            SimpleDateFormat ONLYTIME_12 = new SimpleDateFormat("h:mm a", language);
            SimpleDateFormat ONLYTIME_24 = new SimpleDateFormat("HH:mm", language);

            SimpleDateFormat DAYTIME_12 = new SimpleDateFormat("h:mm, a E", language);
            SimpleDateFormat DAYTIME_24 = new SimpleDateFormat("HH:mm, E", language);
            SimpleDateFormat DATETIME_12 = new SimpleDateFormat("h:mm a dd/MMM", language);
            SimpleDateFormat DATETIME_24 = new SimpleDateFormat("HH:mm , dd/MMM", language);
            SimpleDateFormat DATETIMEYEAR_12 = new SimpleDateFormat("h:mm a, dd/MMM/yyyy", language);
            SimpleDateFormat DATETIMEYEAR_24 = new SimpleDateFormat("HH:mm , dd/MMM/yyyy", language);

            Calendar c_given = Calendar.getInstance();
            c_given.setTimeInMillis(milliSeconds);
            Calendar c_today = Calendar.getInstance();
            c_today.setTimeInMillis(System.currentTimeMillis());
            // Today is passed first, so past timestamps give a positive day count.
            long days = daysBetween(c_today, c_given, TimeUnit.MILLISECONDS);
            // Cutoffs: up to 4 whole days gives PrettyTime text, 5 to 30 gives time with
            // day/month, and above 30 adds the year; both branches above 30 use the same year
            // pattern. A future timestamp gives negative days and falls into the relative branch.
            if (days >4) {
                if (days > 4 && days <= 30) {
                    formattedDate = DateFormat.is24HourFormat(ctx) ? DATETIME_24.format(new Date(milliSeconds)) : DATETIME_12.format(new Date(milliSeconds));
                } else {
                    if (days > 180) {
                        formattedDate = DateFormat.is24HourFormat(ctx) ? DATETIMEYEAR_24.format(new Date(milliSeconds)) : DATETIMEYEAR_12.format(new Date(milliSeconds));
                    } else {
                        formattedDate = DateFormat.is24HourFormat(ctx) ? DATETIMEYEAR_24.format(new Date(milliSeconds)) : DATETIMEYEAR_12.format(new Date(milliSeconds));
                    }
                }
            }
            else{
                PrettyTime fmt = new PrettyTime();
                formattedDate = fmt.format(new Date(milliSeconds)) ;
            }

            return formattedDate;
        }
        catch(Exception e){

            return null;
        }
    }

    /**
     * Formats the given number of seconds as hh:mm:ss.
     *
     * @param seconds
     *            Time in seconds.
     * @return The given number of seconds as hh:mm:ss.
     */
    public static String formatDuration(int seconds) {
        // For example, 3725 s gives hr 1, rem 125, mn 2 and sec 5, so "01:02:05", or "05:02:01" in
        // right-to-left layouts; hours above 99 print in full, e.g. 360000 s gives "100:00:00".
        final int hr = seconds / 3600;
        final int rem = seconds % 3600;
        final int mn = rem / 60;
        final int sec = rem % 60;
        if(ThemeManager.isRtl()){
            return (sec < 10 ? "0" : "") + sec + ":"
                    + (mn < 10 ? "0" : "") + mn + ":" + (hr < 10 ? "0" : "") + hr;
        }
        return (hr < 10 ? "0" : "") + hr + ":" + (mn < 10 ? "0" : "") + mn
                + ":" + (sec < 10 ? "0" : "") + sec;
    }
    public static String formatDateTime(String data) {
        final String dateNoON = "yyyy dd MMM HH:mm";
        final String dateWithON = "yyyy dd MMM h:mm a";
        try {
            // The long goes straight to SimpleDateFormat.format, which accepts a Number as
            // milliseconds; both patterns are formatted, and the 24-hour setting picks which one
            // to return.
            long time = Long.parseLong(data);
            final Context context = CallerIdApplication.getInstance().getApplicationContext();
            final SimpleDateFormat timeNoON = new SimpleDateFormat(dateNoON,
                    getLocale());
            final SimpleDateFormat timeWithON = new SimpleDateFormat(dateWithON,
                    getLocale());
            final String time_No_ON = timeNoON.format(time);
            final String time_With_ON = timeWithON.format(time);
            return android.text.format.DateFormat.is24HourFormat(context) ? time_No_ON : time_With_ON;
        } catch (final Exception ex) {
            return ".";
        }
    }

}
