/*
 * Parses the four-byte header of one day's sleep data. The first two bytes are a date handed to
 * Date.setDate, and the next two are combined by StrBinaryTurn.bytesToInt into the number of sleep
 * items that follow.
 */
package com.lorbelia.tools.Protocol;

public class Sleep_data_header {
    private Date date;// Date平台数据

    private int item_count;//每天睡眠记录的条数

    public Sleep_data_header() {

    }

    public Sleep_data_header(Date date, int item_count) {

        this.date = date;
        this.item_count = item_count;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    //byte[]  转Sleep_data_header 信息
    public static Sleep_data_header setSleep_data_header(byte[] key_value) {
        int t_len = 0;
        byte[] date_length = new byte[2];

        t_len = 2; //时间长度
        System.arraycopy(key_value, 0, date_length, 0, t_len);
        // key_value must hold at least four bytes; Sleep_value reads these same two bytes as its
        // item count.
        int i_len = StrBinaryTurn.bytesToInt(key_value[2], key_value[3]);
        Sleep_data_header sleep_data_header = new Sleep_data_header(Date.setDate(date_length), i_len);

        return sleep_data_header;
    }

    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        // date must be set, as its toString is called directly.
        return "Sleep_data_header{" +
                "date=" + date.toString() +
                ", item_count=" + item_count +
                '}';
    }
}
