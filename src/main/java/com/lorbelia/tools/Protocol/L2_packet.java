/*
 * Builds and parses an L2 packet, which is a two-byte L2_header followed by a run of Key records.
 * To send, callers set the header, add keys with add_key, then call getL2_packet. That method
 * sizes its buffer with getl2packetlength and joins the header bytes and each key's bytes in list
 * order. To receive, setL2_packet splits off the header and passes the remaining bytes to setKey,
 * which cuts them into keys using the length field inside each record.
 */
package com.lorbelia.tools.Protocol;

import java.util.ArrayList;
import java.util.Arrays;

public class L2_packet {
    private L2_header l2_header;
    /**
     * List order is the order the keys are written to and read from the byte stream; parsing
     * appends to the list without clearing it first.
     */
    public ArrayList<Key> keyArray; // 解析或待发送的 key 列表

    public L2_packet() {
        keyArray = new ArrayList<>();
    }

    public L2_packet(L2_header l2_header) {
        this.l2_header = l2_header;
        keyArray = new ArrayList<>();
    }

    public L2_header getL2_header() {
        return l2_header;
    }

    public void setL2_header(L2_header l2_header) {
        this.l2_header = l2_header;
    }

    public void add_key(Key key) {
        if (key != null)
            keyArray.add(key);
    }

    public int getl2packetlength() {
        int l2packet_byte_size = 0;

        // Two bytes for the header, the fixed size of the array getL2header returns.
        l2packet_byte_size += 2;

        for (Key key : keyArray) {
            l2packet_byte_size += (key.getKey_Obj().length);
        }

        return l2packet_byte_size;
    }

    // 获得l2_packet数据包，包括L2的头和后面的数据序列，
    public byte[] getL2_packet() {

        byte[] l2_packet_obj = new byte[getl2packetlength()];
        // The header must be set first; the default constructor leaves it null, and this line then
        // fails.
        System.arraycopy(l2_header.getL2header(), 0, l2_packet_obj, 0, 2);
        int pos = 2;
        for (Key o : keyArray) {

            System.arraycopy(o.getKey_Obj(), 0, l2_packet_obj, pos, o.getKey_Obj().length);
            pos += o.getKey_Obj().length;
        }
        return l2_packet_obj;
    }

    // 把 key 数据序列逐个解析成 Key，加入 keyArray
    public void setKey(byte[] data) {
        int keylength;
        while (data != null) {
            Key key = new Key();
            // Each record begins with three bytes, and the value length sits in bytes 1 and 2, so
            // data needs at least three bytes here.
            keylength = bytesToInt_getkeylength(data, 1);
            byte[] key_obj;

            if (keylength == 0) {
                key_obj = new byte[3];
                System.arraycopy(data, 0, key_obj, 0, 3);
                data = data.length > 3 ? Arrays.copyOfRange(data, 3, data.length) : null;

            } else if ((data.length - 3) <= keylength) {
                key_obj = new byte[data.length];
                System.arraycopy(data, 0, key_obj, 0, data.length);
                data = null;

            } else {
                // Otherwise exactly 3 + keylength bytes are taken. With 11 bytes and length 5, 8
                // bytes form this key and the other 3 are parsed on the next pass; each key is
                // also printed as hex to standard output.
                key_obj = new byte[keylength + 3];
                System.arraycopy(data, 0, key_obj, 0, keylength + 3);
                data = Arrays.copyOfRange(data, keylength + 3, data.length);
            }
            System.out.println("" + StrBinaryTurn.toHexString1(key_obj));
            key = Key.setKey_Obj(key_obj);
            keyArray.add(key);
        }

    }

    //得到双字节的key_length
    public static short bytesToInt_getkeylength(byte[] ary, int offset) {
        int val;
        // Only the lowest bit of the first byte counts, giving a nine-bit length of 0..511. For
        // example, bytes 0x03 and 0x2C give 0x100 | 0x2C = 300.
        val = ((ary[offset] & 0x01) << 8) | (ary[offset + 1]
                & 0xff);
        return (short) val;
    }

    // 解析整个的数据包
    public static L2_packet setL2_packet(byte[] data, int rec_length) {
        int l2_header_length = 2;
        L2_packet l2_packet = new L2_packet();
        byte[] l2_header_data = new byte[l2_header_length];
        System.arraycopy(data, 0, l2_header_data, 0, l2_header_length);
        L2_header l2_header = L2_header.setL2header(l2_header_data);
        l2_packet.setL2_header(l2_header);
        // rec_length counts the header and keys together; bytes of data past rec_length are
        // ignored.
        byte[] key_data = new byte[rec_length - 2];
        System.arraycopy(data, 2, key_data, 0, key_data.length);
        l2_packet.setKey(key_data);

        return l2_packet;
    }

    /**
     * @return 用填充后的字符串表示
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        string.append("\nKEY: ");
        for (Key o : keyArray) {
            string.append(o.toString());
        }
        return "L2_packet{" +
                "l2_header=" + l2_header.toString() +
                string +
                '}';

    }


}
