/*
 * Decodes one eight-byte sport record packed as bit fields in a single long. setSport_item turns
 * the bytes into a long with StrBinaryTurn.bytes2long. It then slices out offset, mode, step
 * count, active time, calory and distance, from the most significant bits down. The rest of the
 * class holds these values with plain accessors.
 */
package com.lorbelia.tools.Protocol;

public class Sport_item {
    private short offset;//偏移

    private byte mode;// 0 ： 静止
    //1：走
    //2：跑
    //3：游泳
    private short step_count;//运动步数
    private byte active_time;// 活跃度
    private int calory;// 卡路里
    private short distance;// 运动公里数


    public Sport_item() {

    }

    public Sport_item(short offset, byte mode, short step_count, byte active_time, int calory, short distance) {
        this.offset = offset;
        this.mode = mode;
        this.step_count = step_count;
        this.active_time = active_time;
        this.calory = calory;
        this.distance = distance;
    }

    public short getOffset() {
        return offset;
    }

    public void setOffset(short offset) {
        this.offset = offset;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public short getStep_count() {
        return step_count;
    }

    public void setStep_count(short step_count) {
        this.step_count = step_count;
    }


    public byte getActive_time() {
        return active_time;
    }

    public String getStringActiveTime() {
        return active_time + "";
    }

    public void setActive_time(byte active_time) {
        this.active_time = active_time;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public short getDistance() {
        return distance;
    }

    public void setDistance(short distance) {
        this.distance = distance;
    }

    //byte[]  转Sport_item 信息
    public static Sport_item setSport_item(byte[] item_value) {

        short offset;
        byte mode;
        short step_count;
        byte active_time;// 活跃度
        int calory;// 卡路里
        short distance;// 运动公里数

        // The six field widths, 11 + 2 + 12 + 4 + 19 + 16, add up to exactly 64, so every bit of
        // the long belongs to one field.
        long raw = StrBinaryTurn.bytes2long(item_value); //将byte数组转convert成long

        // Each shift is followed by a mask because >> on a long copies the sign bit; the mask
        // keeps only the field's own bits, such as bits 63..53 for offset.
        offset = (short) (raw >> 53 & 0x7ffL);//从左边算起的11位偏移量
        mode = (byte) (raw >> 51 & 3L);//接下来的2位
        step_count = (short) (raw >> 39 & 0xfffL);//接下来的12位
        active_time = (byte) (raw >> 35 & 0xfL);//接下来的4位
        calory = (int) (raw >> 16 & 0x7ffffL);//接下来的19位
        // Casting 16 bits to short makes distances of 32768 and up read as negative numbers.
        distance = (short) (raw & 0xffffL);//最低的16位

        Sport_item sport_item = new Sport_item(offset, mode, step_count, active_time, calory, distance);
        return sport_item;
    }


    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        return "Sport_item{" +
                "offset=" + offset +
                ", mode=" + mode +
                ", step_count=" + step_count +
                ", active_time=" + active_time +
                ", calory=" + calory +
                ", distance=" + distance +
                '}';
    }
}
