/*
 * Maps a number to a place and a category or operator label using tables opened through
 * CodeDatabase, and returns a NamePair whose first field is the place and whose second is that
 * label. The number is first normalised by its prefix into an Indian branch or an international
 * branch. Indian numbers are matched against mobile series in msccodes and, failing that, against
 * 2-, 3- and 4-digit STD codes. International numbers are matched against isdcode, or against
 * msccodes for country code 1. When nothing matches, a branch sets both fields to "Unknown". Any
 * exception does the same after closing the cursors that are open.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.database.Cursor;

import com.eldetec.findnow.numberfinderapp.history.CodeDatabase;
import com.eldetec.findnow.numberfinderapp.model.NamePair;

public class NumberLocator {

    /**
     * Always returns a NamePair. A null number, or one too short for its branch, falls to the
     * final else and gets "Unknown" in both fields.
     */
    public static NamePair lookupNumber(String num, Context context){
        NamePair result = new NamePair();
        String name = "";
        String number = num;
        CodeDatabase cDb;
        Cursor seriesCursor = null;
        Cursor c2digit = null;
        Cursor c3digit = null;
        Cursor series5Cursor = null;
        Cursor c4digit = null;
        try{
            // A CodeDatabase is created on each call, and open() runs only when isOpen() reports
            // false, before any query.
            cDb = new CodeDatabase(context);
            if(!cDb.isOpen()){
                cDb.open();
            }
            if (number != null) {
                // Cutting off "+91" leaves the national number, so "+919876543210" is searched as
                // "9876543210".
                if (number.startsWith("+91")) {
                    name = "India";
                    number = number.substring(3);
                } else if (number.startsWith("+") ||
                        number.startsWith("00")) {
                    name = "other";
                    number = number.trim();
                    // The "00" prefix becomes "+", so "0044..." is looked up as "+44..." is.
                    number = number.replaceFirst("^00","+");
                } else {
                    name = "India";
                    number = number.trim();
                    // Strips all leading zeros but keeps one if the number is nothing but zeros,
                    // so "000" becomes "0". Any number without "+" or "00" is treated as Indian.
                    number = number.replaceFirst("^0+(?!$)","");
                }
            }
            // The Indian branch needs more than four digits so that substring(0,4) and charAt(4)
            // below stay in range.
            if (number != null && name.equals("India") &&
                    number.length() > 4) {
                // first four digits without leading zeros
                String prefix = number.substring(0,4);
                prefix = prefix.trim();
                prefix = prefix.replaceFirst("^0+(?!$)","");
                // Numbers starting with "140" are matched on a six-digit series only and return
                // before the other cursors are opened. A five-digit or unlisted one gives "Unknown".
                if(number.startsWith("140")){
                    if(number.length() > 5) {
                        // For example, "1401234567" looks up series "140123". On a match the
                        // second field is the fixed label "TeleMark" and the first is the telecom
                        // circle.
                        seriesCursor = cDb.query("msccodes", "series = ? ", number.substring(0, 6));
                        if (seriesCursor != null) {
                            if (seriesCursor.moveToFirst()) {
                                String district = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                                String op = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                                String type = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                                result.setSecond("TeleMark");
                                result.setFirst(district);
                            } else {
                                result.setSecond("Unknown");
                                result.setFirst("Unknown");
                            }
                            seriesCursor.close();
                        }
                    }else {
                        result.setSecond("Unknown");
                        result.setFirst("Unknown");
                    }
                    return result;
                }
                // All four cursors are opened up front. A series match wins, and the STD cursors
                // are read only when no series row exists. For example, prefix "9876" queries
                // series "9876" and STD codes "98", "987" and "9876".
                seriesCursor = cDb.query("msccodes", "series = ? ", prefix);
                c2digit = cDb.query("stdcode", "code = ? ", prefix.substring(0,2));
                c3digit = cDb.query("stdcode", "code = ? ", prefix.substring(0,3));
                c4digit = cDb.query("stdcode", "code = ? ", prefix);
                String district, state = null, op;
                char type ='0', digit;
                String area = null;

                if (seriesCursor != null && seriesCursor.moveToFirst()) {
                    district = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                    op = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                    seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("gsmcdma"));
                    // A four-digit series with several rows is ambiguous, so a five-digit series
                    // narrows it. If that query finds no row, the values from the first four-digit
                    // row stand.
                    if(seriesCursor.getCount() > 1 && number != null && number.length() > 4){
                        series5Cursor = cDb.query("msccodes", "series = ? ", number.substring(0,5));
                        if(series5Cursor != null){
                            if(series5Cursor.moveToFirst()){
                                district = series5Cursor.getString(series5Cursor.getColumnIndexOrThrow("telecomcircle"));
                                op = series5Cursor.getString(series5Cursor.getColumnIndexOrThrow("operators"));
                                series5Cursor.getString(series5Cursor.getColumnIndexOrThrow("gsmcdma"));
                            }
                        }
                    }
                    result.setSecond(op);
                    result.setFirst(district);
                }else {
                    // the digit after the matched STD code selects the operator
                    if(c2digit != null) {
                        if (c2digit.moveToFirst()) {
                            area = c2digit.getString(c2digit.getColumnIndexOrThrow("city"));
                            digit = number.charAt(2);
                            district = c2digit.getString(c2digit.getColumnIndexOrThrow("district"));
                            state = c2digit.getString(c2digit.getColumnIndexOrThrow("state"));
                            type = digit;
                        }
                    }
                    // The STD checks run from the shortest code to the longest, and each match
                    // overwrites the one before, so the longest matching code sets area, state and
                    // operator digit. For "2212345678", if only the 2-digit code "22" matched, the
                    // digit would be charAt(2), here '1'.
                    if(c3digit != null) {
                        if (c3digit.moveToFirst()) {
                            area = c3digit.getString(c3digit.getColumnIndexOrThrow("city"));
                            digit = number.charAt(3);
                            district = c3digit.getString(c3digit.getColumnIndexOrThrow("district"));
                            state = c3digit.getString(c3digit.getColumnIndexOrThrow("state"));
                            type = digit;
                        }
                    }
                    if(c4digit != null) {
                        if (c4digit.moveToFirst()) {
                            area = c4digit.getString(c4digit.getColumnIndexOrThrow("city"));
                            digit = number.charAt(4);
                            district = c4digit.getString(c4digit.getColumnIndexOrThrow("district"));
                            state = c4digit.getString(c4digit.getColumnIndexOrThrow("state"));
                            type = digit;
                        }
                    }
                    // area stays null when no STD lookup produced a city, and then both fields
                    // become "Unknown".
                    if (area != null) {
                        result.setSecond(getOperatorName(type));
                        result.setFirst(area + ", " + state);
                    } else {
                        result.setSecond("Unknown");
                        result.setFirst("Unknown");
                    }
                }
                // Cleanup on the normal path. The "140" branch returned earlier after closing its
                // own cursor, and the catch block repeats this cleanup on failure.
                if (seriesCursor != null) seriesCursor.close();
                if (c2digit != null) c2digit.close();
                if (c3digit != null) c3digit.close();
                if (series5Cursor != null) series5Cursor.close();
                if (c4digit != null) c4digit.close();
            }else if(number != null && number.length() > 5 && name.endsWith("other")){
                // prefix is the four characters after the leading "+", so "+4420..." gives "4420".
                // The length check above keeps substring(1, 5) in range.
                String prefix = number.substring(1, 5);

                // Country code 1: characters two to four are looked up as a series, so
                // "+12125551234" uses "212", and the place is suffixed with ", USA". With no row,
                // both fields are "Unknown".
                if(prefix.startsWith("1")){
                    seriesCursor = cDb.query("msccodes", "series = ? ", number.substring(2, 5));
                    if(seriesCursor != null){
                        if(seriesCursor.moveToFirst()){
                            String dist = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("telecomcircle"));
                            String op = seriesCursor.getString(seriesCursor.getColumnIndexOrThrow("operators"));
                            result.setSecond("World");
                            result.setFirst(dist+", USA");
                        } else {
                            result.setSecond("Unknown");
                            result.setFirst("Unknown");
                        }
                    }
                    if(seriesCursor != null) seriesCursor.close();
                }else {

                    // Country codes of two, three and four digits are all queried, and the longest
                    // match overwrites the shorter ones. "+4420..." queries "44", "442" and
                    // "4420".
                    c2digit = cDb.query("isdcode", "isdcode = ? ", prefix.substring(0, 2));
                    c3digit = cDb.query("isdcode", "isdcode = ? ", prefix.substring(0, 3));
                    c4digit = cDb.query("isdcode", "isdcode = ? ", prefix);
                    String country = null, city = null;
                    if (c2digit != null) {
                        if (c2digit.moveToFirst()) {
                            country = c2digit.getString(c2digit.getColumnIndexOrThrow("country"));
                            city = c2digit.getString(c2digit.getColumnIndexOrThrow("capital"));
                        }
                    }
                    if (c3digit != null) {
                        if (c3digit.moveToFirst()) {
                            country = c3digit.getString(c3digit.getColumnIndexOrThrow("country"));
                            city = c3digit.getString(c3digit.getColumnIndexOrThrow("capital"));
                        }
                    }
                    if (c4digit != null) {
                        if (c4digit.moveToFirst()) {
                            country = c4digit.getString(c4digit.getColumnIndexOrThrow("country"));
                            city = c4digit.getString(c4digit.getColumnIndexOrThrow("capital"));
                        }
                    }
                    // Any ISD match gets the fixed second field "World", and the first field is
                    // "capital, country".
                    if (country != null) {
                        result.setSecond("World");
                        result.setFirst(city + ", " + country);
                    } else {
                        result.setSecond("Unknown");
                        result.setFirst("Unknown");
                    }
                    if (c2digit != null) c2digit.close();
                    if (c3digit != null) c3digit.close();
                    if (c4digit != null) c4digit.close();
                }
            }else {
                result.setSecond("Unknown");
                result.setFirst("Unknown");
            }
        }catch (Exception ex){
            // Any failure, including an error opening the database, ends here, so callers get
            // "Unknown" in both fields rather than an exception.
            if(AppConstants.DEBUG) {
                ex.printStackTrace();
            }
            if (seriesCursor != null) seriesCursor.close();
            if (c2digit != null) c2digit.close();
            if (c3digit != null) c3digit.close();
            if (series5Cursor != null) series5Cursor.close();
            if (c4digit != null) c4digit.close();
            result.setSecond("Unknown");
            result.setFirst("Unknown");
        }
        return result;
    }

    /**
     * Maps the single digit that follows the matched STD code to an operator name. '1' and '4'
     * share a name, and '0', '5', '7', '8', '9' or any non-digit give "Unknown".
     */
    private static String getOperatorName(char c){
        String result = "";
        switch (c){
            case '1':
            case '4':
                result = "Bharti Airtel";
                break;
            case '2':
               result = "BSNL or MTNL";
                break;
            case '3':
                result = "Reliance Communications";
                break;
            case '6':
                result = "Tata Indicom";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

}
