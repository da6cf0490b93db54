/*
 * Parses the four-byte header of one day's sport data: two date bytes decoded by Date.setDate, one
 * reserve byte, and one byte holding the number of sport items. The constructor takes count,
 * reserve and date, which is the reverse of their byte order.
 */
package com.lorbelia.tools.Protocol;

public class Sport_data_header {
    private Date date;// Date 日期数据

    private byte reserve;//保留字节

    /**
     * The count is stored as a signed byte, so counts above 127 read as negative here; Sport_value
     * masks it with 0xff to get 0..255.
     */
    private byte sport_item_count; // 运动项目的数据个数

    public Sport_data_header() {

    }

    public Sport_data_header(byte sport_item_count, byte reserve, Date data) {
        this.sport_item_count = sport_item_count;
        this.reserve = reserve;
        this.date = data;
    }


    public byte getReserve() {

        return reserve;
    }

    public void setReserve(byte reserve) {
        this.reserve = reserve;
    }


    public byte getSport_item_count() {
        return sport_item_count;
    }

    public void setSport_item_count(byte sport_item_count) {
        this.sport_item_count = sport_item_count;
    }


    public Date getData() {
        return date;
    }

    public void setData(Date data) {
        date = data;
    }

    //byte[]  转Sport_data_header 信息
    public static Sport_data_header setSport_data_header(byte[] key_value) {

        int t_len = 0;
        byte[] date_length = new byte[2];

        t_len = 2; //日期 字段的长度
        System.arraycopy(key_value, 0, date_length, 0, t_len);
        Date date = Date.setDate(date_length);

        // key_value must hold at least four bytes; bytes 2 and 3 are kept as they are, with no
        // conversion.
        byte reserve = key_value[2];

        byte item_count = key_value[3];

        Sport_data_header sport_data_header = new Sport_data_header(item_count, reserve, date);

        return sport_data_header;
    }


    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        return "Sport_data_header{" +
                "date=" + date.toString() +
                ", reserve=" + reserve +
                ", sport_item_count=" + sport_item_count +
                '}';
    }
}
