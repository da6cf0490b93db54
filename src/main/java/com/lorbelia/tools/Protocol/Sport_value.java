/*
 * Decodes one day's sport data: a four-byte Sport_data_header followed by eight-byte Sport_item
 * records. setSport_value splits the header from the item bytes and parses the header first, so
 * its item count can bound setSport_items. It then stores the header. Parsed items are appended to
 * a list that getSportItem returns directly.
 */
package com.lorbelia.tools.Protocol;

import java.util.ArrayList;
import java.util.List;

public class Sport_value {
    private Sport_data_header sport_data_header; //运动头信息

    private ArrayList<Sport_item> sport_items; // 运动数据组
    public Sport_value() {
        sport_items = new ArrayList<>();
    }

    public Sport_value(Sport_data_header sport_data_header) {
        this.sport_data_header = sport_data_header;
        sport_items = new ArrayList<>();
    }

    public Sport_data_header getSport_data_header() {
        return sport_data_header;
    }

    public void setSport_data_header(Sport_data_header sport_data_header) {
        this.sport_data_header = sport_data_header;
    }

    public void add_sport_item(Sport_item sport_item) {
        sport_items.add(sport_item);
    }

    public List<Sport_item> getSportItem() {
        return sport_items;
    }


    //从data_value日期信息值中取出数据，转换成sport_value数据类型
    public static Sport_value setSport_value(byte[] data_value) {
        Sport_value sport_value = new Sport_value();
        byte[] bytes_header = new byte[4]; //运动头信息长度为4
        // data_value must hold at least the four header bytes; otherwise this array size is
        // negative.
        byte[] sport_item_value = new byte[data_value.length - bytes_header.length];

        System.arraycopy(data_value, 0, bytes_header, 0, bytes_header.length);
        System.arraycopy(data_value, bytes_header.length, sport_item_value, 0, sport_item_value.length);
        Sport_data_header sport_data_header = Sport_data_header.setSport_data_header(bytes_header);
        sport_value.setSport_items(sport_item_value, sport_data_header.getSport_item_count()); //遍历运动数据，保存进sport_items里。
        sport_value.setSport_data_header(sport_data_header);

        return sport_value;
    }

    public void setSport_items(byte[] item_value, int length) {
        Sport_item sport_item;
        byte[] sport_item_value;

        // One buffer is reused for every record. This works because setSport_item reads it only
        // into primitive fields and keeps no reference to it.
        sport_item_value = new byte[8];//每个运动数据项8字节

        int available = item_value.length / sport_item_value.length;
        // The header count is a signed byte, so & 0xff restores 0..255; for example, 0xC8 gives
        // 200 rather than -56. The count is also capped at the whole records present, so 20 bytes
        // with a count of 3 give 2 items and leave 4 bytes ignored.
        int count = Math.min(length & 0xff, available);

        for (int i = 0; i < count; i++) {
            System.arraycopy(item_value, i * 8, sport_item_value, 0, sport_item_value.length);
            sport_item = Sport_item.setSport_item(sport_item_value);
            sport_items.add(sport_item);
        }

    }


    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        String value;
        // sport_data_header must be set, as both branches call its toString.
        if (sport_items != null) {
            StringBuilder string = new StringBuilder();
            for (Sport_item o : sport_items) {
                string.append(o.toString());
            }
            value = "Sport_value{" +
                    "sport_data_header=" + sport_data_header.toString() +
                    "sport_item=" + string.toString() +
                    '}';
        } else {
            value = "Sport_value{" +
                    "sport_data_header=" + sport_data_header.toString() +
                    '}';

        }
        return value;


    }
}
