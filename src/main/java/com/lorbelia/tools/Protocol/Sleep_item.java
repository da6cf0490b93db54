/*
 * Represents one four-byte sleep record and converts it both ways. Bytes 0 and 1 hold the minutes,
 * and bytes 2 and 3 together hold a 12-bit reserve above a 4-bit mode. setSleep_item parses
 * received bytes, while getSleep_item rebuilds bytes from the minutes and mode only.
 */
package com.lorbelia.tools.Protocol;

public class Sleep_item {
    private short minutes;// 间隔分钟数，考虑到计算机的计时精度，用双字节来表表示，0 ~ 24*60-1
    private short reserve; // 保留位
    private byte mode;// 睡眠模式，分为浅睡 和深睡 ，
    //可扩展性考虑，0为不睡，1为浅睡，2为深睡，为了便于上层区分是否在睡眠 0位不睡眠,1为睡眠

    public Sleep_item() {

    }

    public Sleep_item(short minutes, short reserve, byte mode) {
        this.minutes = minutes;
        this.mode = mode;
        this.reserve = reserve;
    }

    public short getMinutes() {
        return minutes;
    }

    public short getStringMinutes() {
        return minutes;
    }

    public void setMinutes(short minutes) {
        this.minutes = minutes;
    }

    public short getReserve() {
        return reserve;
    }

    public void setReserve(short reserve) {
        this.reserve = reserve;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }


    //byte[]  转Sleep_item 信息
    public static Sleep_item setSleep_item(byte[] item_value) {
        short reserve;
        byte mode;

        //取第三、四字节的高12位为保留位
        reserve = StrBinaryTurn.bytesToInt(item_value[2], item_value[3]);


        // Dropping the low four bits, which belong to the mode, leaves the upper twelve bits as
        // the reserve.
        reserve = (short) (reserve >> 4);

        // The mode is the low nibble of byte 3, so 0x12 gives mode 2.
        mode = (byte) (item_value[3] & 0x0F);

        //前两个字节为分钟
        Sleep_item sleep_item = new Sleep_item(StrBinaryTurn.bytesToInt(item_value[0], item_value[1]), reserve, mode);

        return sleep_item;
    }

    // 得到一个睡眠模式数据项
    public byte[] getSleep_item() {
        byte[] sleep_item = new byte[4];
        byte[] item_length = StrBinaryTurn.intToBytes2(getMinutes()); //将short转为byte[]

        System.arraycopy(item_length, 0, sleep_item, 0, item_length.length);

        sleep_item[2] = 0; // 第三个字节的低四位用0补位了，
        // The reserve field is not written back, so bytes rebuilt from a parsed item carry only
        // its minutes and mode.
        sleep_item[3] = getMode();
        return sleep_item;
    }


    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        // Minutes are shown as hours:minutes without padding, so 125 minutes prints as 2:5.
        return "Sleep_item{" +
                "minutes=" + (minutes / 60) + ":" + (minutes % 60) +
                ", reserve=" + reserve +
                ", mode=" + mode +
                '}';
    }
}
