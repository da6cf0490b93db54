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
     * Today in the device's default time zone; the other methods parse this string back, which
     * yields midnight at the start of today.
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
            // Filled with today only while null, so later calls count back from that stored day
            // rather than the current one.
            if(mTime == null) {
                mTime = getCurrentDate();
            }
            Date date = dateFormat.parse(mTime);
            long time = date.getTime();
            // Fixed 86,400,000 ms per day, e.g. day = 2 subtracts 172,800,000 ms. Returns null if
            // mTime cannot be parsed as yyyy-MM-dd.
            format = dateFormat2.format(time - 1000L * 60 * 60 * 24 * day);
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
            instance.setTime(dateFormat.parse(getCurrentDate()));
            // Calendar arithmetic on calendar days, e.g. day = 2 moves back 6 days.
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
            // Calendar clamps the day of month when the target month is shorter, so only the month
            // part is meaningful here.
            instance.add(Calendar.MONTH, -day);
            format = dateFormat.format(instance.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // In yyyy-MM-dd, characters 5 to 7 are MM.
        return format.substring(5,7);
    }

    public static String getBefferSevenDayDate() {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(getCurrentDate());
            // 86400000 * 5 = 432,000,000 still fits in an int. The result is five days before
            // today.
            long time1 = date.getTime() - 86400000*5;
            date.setTime(time1);
            time = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getNextDayDate(String currentDate) {
        String time = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(currentDate);
            // Adds 86,400,000 ms. An unparseable input yields "".
            long time1 = date.getTime() + 86400000;
            date.setTime(time1);
            time = dateFormat.format(date);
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
            // Subtracts 86,400,000 ms. An unparseable input yields "".
            long time1 = date.getTime() - 86400000;
            date.setTime(time1);
            time = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /*
    * 获取七天前的时间；flag 为 true 时返回原日期（isSleep 时加两天）
    * */
    public static String getSevenDaysBeforeTime(String time,boolean flag,boolean isSleep){
        // Stays null if time cannot be parsed.
        String time1 = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if(!flag){
                Date date = dateFormat.parse(time);
                dateFormat.format(date);
                // 604,800,000 ms = 7 days.
                long time2 = date.getTime() - 604800000;
                date.setTime(time2);
                time1 = dateFormat.format(date);
            }else {
                Date date = dateFormat.parse(time);
                dateFormat.format(date);
                long time3 = date.getTime();
                if(isSleep){
                    // 172,800,000 ms = 2 days.
                    time3 += 172800000;
                }
                date.setTime(time3);
                time1 = dateFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time1;
    }



    // HH:mm
	public static String getCurrentTime() {
		DateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(new Date());
	}
}
