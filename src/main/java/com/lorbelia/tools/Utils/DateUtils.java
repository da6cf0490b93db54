/*
 * Date strings are built with SimpleDateFormat: most methods parse a yyyy-MM-dd string, shift it
 * with Calendar.add and format it again as yyyy-MM-dd, MM/dd or MM. The static mTime is shared
 * state that getCurrentDate(int) fills with today's date on its first call and then keeps reusing
 * as its base date. Parse failures are caught and printed, and the method then returns null or ""
 * depending on how its result was first set.
 */
package com.lorbelia.tools.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间日期
 */
public class DateUtils {
    // yyyy-MM-dd
    public static String mTime = null;
    /**
     * Formats the current instant with the device's default time zone and locale, so the day
     * changes at local midnight.
     */
    public static String getCurrentDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }

    // mTime 之前 day 天，格式 MM/dd
    public static String getCurrentDate(int day) {
        String format = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd");
        try {
            // Only the first call stores today's date, so later calls keep counting back from that
            // fixed day even after midnight, and any outside assignment to the public mTime
            // changes the base for every caller.
            if(mTime == null) {
                mTime = getCurrentDate();
            }
            // A negative day moves the result forward, because the add below subtracts it.
            Date date = dateFormat.parse(mTime);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            // Calendar days, so a daylight-saving change in between moves no date. Returns null if
            // mTime cannot be parsed as yyyy-MM-dd.
            instance.add(Calendar.DATE, -day);
            // MM/dd drops the year, so a shift across New Year gives the same kind of string and
            // loses which year it was.
            format = dateFormat2.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }

    // 今天之前 3 * day 天，格式 MM/dd
    public static String getCurrentDate1(int day) {
        String format = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd");
        try {
            Calendar instance = Calendar.getInstance();
            // Parsing today's formatted date resets the time of day to midnight before the shift.
            instance.setTime(dateFormat.parse(getCurrentDate()));
            // The offset is three days per step, so day = 2 gives the date six days before today.
            instance.add(Calendar.DATE, -3 * day);
            format = dateFormat2.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }


    // 今天之前 day 个月的月份，格式 MM
    public static String getCurrentDate2(int day) {
        String format = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(dateFormat.parse(getCurrentDate()));
            // Month arithmetic is used, so day = 1 gives the previous month and day = 12 gives the
            // same month number one year earlier.
            instance.add(Calendar.MONTH, -day);
            format = dateFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Characters 5 and 6 of yyyy-MM-dd are the two-digit month.
        return format.substring(5,7);
    }

    public static String getBefferSevenDayDate() {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(getCurrentDate());
            // The result is five calendar days before today.
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            instance.add(Calendar.DATE, -5);
            time = dateFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
     * the next year instead of failing.
     */
    public static String getNextDayDate(String currentDate) {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(currentDate);
            // Adds one calendar day. An unparseable input yields "".
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            instance.add(Calendar.DATE, 1);
            time = dateFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getBefferDayDate(String currentDate) {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(currentDate);
            // Subtracts one calendar day. An unparseable input yields "".
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            instance.add(Calendar.DATE, -1);
            time = dateFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /*
    * 获取七天前的时间；flag 为 true 时返回原日期（isSleep 时加两天）
    * */
    public static String getSevenDaysBeforeTime(String time,boolean flag,boolean isSleep){
        String time1 = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // When flag is false the date moves seven days back; otherwise it stays the same, or
            // moves two days on when isSleep is set. A null result means time could not be parsed.
            if(!flag){
                Date date = dateFormat.parse(time);
                dateFormat.format(date);
                // Seven calendar days back.
                Calendar instance = Calendar.getInstance();
                instance.setTime(date);
                instance.add(Calendar.DATE, -7);
                time1 = dateFormat.format(instance.getTime());
            }else {
                Date date = dateFormat.parse(time);
                dateFormat.format(date);
                Calendar instance = Calendar.getInstance();
                instance.setTime(date);
                if(isSleep){
                    // Two calendar days on.
                    instance.add(Calendar.DATE, 2);
                }
                time1 = dateFormat.format(instance.getTime());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time1;
    }



    // HH:mm
	public static String getCurrentTime() {
		// HH gives a 24-hour clock, so afternoon times read 13:00 and later.
		DateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(new Date());
	}
}
