/*
 * Decodes one day's sleep data: a four-byte Sleep_data_header followed by consecutive four-byte
 * Sleep_item records. getSleep_value reads the item count from bytes 2 and 3 and passes the bytes
 * after the header to setSleep_item. It then stores the parsed header. Items accumulate in a list
 * that getSleepItem returns directly.
 */
package com.lorbelia.tools.Protocol;

import java.util.ArrayList;

public class Sleep_value {
    private Sleep_data_header sleep_data_header; //睡眠头信息

    private ArrayList<Sleep_item> sleep_items; // 睡眠数据组
    public Sleep_value() {
        sleep_items = new ArrayList<>();
    }

    public Sleep_value(Sleep_data_header sleep_data_header) {
        this.sleep_data_header = sleep_data_header;
        sleep_items = new ArrayList<>();
    }

    public Sleep_data_header getSleep_data_header() {
        return sleep_data_header;
    }

    public void setSleep_data_header(Sleep_data_header sleep_data_header) {
        this.sleep_data_header = sleep_data_header;
    }

    public void add_sleep_item(Sleep_item sleep_item) {
        sleep_items.add(sleep_item);
    }

    public ArrayList<Sleep_item> getSleepItem() {
        return sleep_items;
    }


    //从data_value日期信息值中取出数据，转换成sleep_value数据类型
    public static Sleep_value getSleep_value(byte[] data_value) {
        int offset = 0;
        int i_len;


        // data_value must hold at least the four header bytes; this count is the same value the
        // header stores as item_count.
        i_len = StrBinaryTurn.bytesToInt(data_value[offset + 2], data_value[offset + 3]);
        Sleep_value sleep_value = new Sleep_value();

        byte[] sleep_values = new byte[data_value.length - 4];
        System.arraycopy(data_value, 4, sleep_values, 0, sleep_values.length);

        byte[] bytes_header = new byte[4];
        System.arraycopy(data_value, offset, bytes_header, 0, 4);
        Sleep_data_header sleep_data_header = Sleep_data_header.setSleep_data_header(bytes_header);

        sleep_value.setSleep_item(sleep_values, i_len); //遍历睡眠数据，保存进sleep_item里。
        sleep_value.setSleep_data_header(sleep_data_header);

        return sleep_value;
    }

    public void setSleep_item(byte[] sub_value, int length) {
        Sleep_item sleep_item;
        byte[] sleep_item_value;
        if (length != 0) {
            // Trailing bytes short of a full record are ignored, and the loop never reads past the
            // complete records present. For example, 14 bytes with a stated count of 5 give
            // available 3, so 3 items are added.
            int available = sub_value.length / 4;
            // A negative stated count yields no items, since the loop runs only while i is below
            // count.
            int count = Math.min(length, available);
            for (int i = 0; i < count; i++) {
                sleep_item_value = new byte[4];
                System.arraycopy(sub_value, i * 4, sleep_item_value, 0, sleep_item_value.length);
                sleep_item = Sleep_item.setSleep_item(sleep_item_value);
                sleep_items.add(sleep_item);

            }
        }

    }


    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("\nKEY: ");
        for (Sleep_item o : sleep_items) {
            string.append(o.toString());
        }
        return "Sleep_value{" +
                "sleep_data_header=" + sleep_data_header.toString() +
                string +
                '}';

    }
}
