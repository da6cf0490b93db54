/*
 * Holds a packed two-byte device date and turns day offsets from it into text. setDate unpacks the
 * reserve, year, month and day bit fields. getDateForOffset and getDateForMinutes derive whole
 * days from their argument and add them to day. They then pass the raw day through checkDate to
 * roll into the next month or year, and format the result as year-MM-DD.
 */
package com.lorbelia.tools.Protocol;

public class Date {

    /*
        Date
        标示符

        reserve（保留）：
        byte0 bit7
        year(年)
        byte0 bit6-bit1
        month（月）
        byte0 bit0 + byte1 bit7-bit5
        day（日）
        byte1 bit4-bit0
    * */

    private byte reserve;       //一位
    private byte year;          //六位
    private byte day;           //五位
    private byte month;         //四位

    public Date(){}

    public Date(byte reserve,byte year,byte month,byte day){
        this.reserve = reserve;
        this.day = day;
        this.year = year;
        this.month = month;
    }

    public byte getReserve() {
        return reserve;
    }

    public void setReserve(byte reserve) {
        this.reserve = reserve;
    }

    public byte getYear() {
        return year;
    }

    public void setYear(byte year) {
        this.year = year;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    /**
     * Reads only bytes 0 and 1. If byte 0 has bit 0 set and byte 1 is 0x4F, then month is
     * (1<<3)|0b010 = 10 and day is 0x0F = 15.
     */
    public static Date setDate(byte[] bytes){
        byte reserve, year, month, day;
        // Masking before the shift yields 0 or 1 even when bit 7 makes the byte negative.
        reserve = (byte) ((bytes[0] & 0x80) >> 7);
        year = (byte) ((bytes[0] & 0x7e) >> 1);
        month = (byte) ((((bytes[0] & 0x01) << 3) | ((bytes[1] & 0xe0) >> 5)) & 0x0f);
        day = (byte) (bytes[1] & 0x1f);
        return new Date(reserve,year,month,day);
    }

    /*
        检查日期是否合理
    * */

    private int[] checkDate(int newday){
        // Handles one step of overflow by taking the day modulo the month length and moving to the
        // next month. Month 4 with newday 33 becomes month 5, day 3. A month outside 1-12 matches
        // no case and comes back unchanged.
        int[] dateArr = {year,month,newday};
        switch (month){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
                //31天
                if (newday > 31){
                    dateArr[1] = month + 1;
                    dateArr[2] = newday % 31;
                }
                break;
            case 2:
                //闰年
                if ((year % 100 != 0 && year % 4 == 0)||(year % 100 == 0 && year % 400 == 0)){
                    if (newday > 29){
                        dateArr[1] = month + 1;
                        dateArr[2] = newday % 29;
                    }
                }else{
                    if (newday > 28){
                        dateArr[1] = month + 1;
                        dateArr[2] = newday % 28;
                    }
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                //30天
                if (newday > 30){
                    dateArr[1] = month + 1;
                    dateArr[2] = newday % 30;
                }
                break;
            // December wraps to January of the next year field. Newday 32 gives year+1, month 1,
            // day 1.
            case 12:
                if (newday > 31){
                    dateArr[1] = 1;
                    dateArr[0] = year + 1;
                    dateArr[2] = newday % 31;
                }
                break;
        }
    return dateArr;}

    /*
        获取对应时间
    * */

    public String getDateForOffset(short offset){
        // Integer division, so every 96 offset units add one day: offset 200 adds 2.
        int newday = offset / 96 + day;
        int[] date = checkDate(newday);
        String newmonth = date[1] + "";
        // Month and day are zero padded to two digits; the year is printed as the raw field.
        if (newmonth.length() < 2) newmonth = "0" + newmonth;
        String daydef = date[2] + "";
        if (daydef.length() < 2) daydef = "0" + daydef;
        return date[0] + "-" + newmonth + "-" + daydef ;
    }

    public String getDateForMinutes(short m){
        // 1440 minutes per day, so m = 3000 adds 2 days. Since m is a short, at most 22 days can
        // be added.
        int newday = m / (60 * 24) + day;
        int[] date = checkDate(newday);
        String newMonth = date[1] + "";
        String newday1 = date[2] + "";
        if (newMonth.length() < 2) newMonth = "0" + newMonth;
        if (newday1.length() < 2) newday1 = "0" + newday1;
        return date[0] + "-" + newMonth + "-" + newday1;
    }

    @Override
    public String toString() {
        // Unlike the getDateFor methods, no zero padding is applied.
        return ""+ year + "-" + month + "-" + day;
    }
}
