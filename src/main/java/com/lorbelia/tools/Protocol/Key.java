/*
 * Models one key entry of an L2 packet: a key byte, a two-byte Key_header carrying the value
 * length, and an optional value. getKey_Obj writes the entry as key, header, value. setKey_Obj
 * parses that same layout back and decodes the header through Key_header.setKeyHeader.
 */
package com.lorbelia.tools.Protocol;

public final class Key {
    /*

        key_header
        key
        key_value(数据区)
     */

    private Key_header key_header;      //2个byte
    private byte key;                   //一个byte
    private byte[] key_value;           //字节

    public Key() {
    }

    public Key(Key_header key_header, byte key, byte[] key_value) {
        this.key_header = key_header;
        this.key = key;
        this.key_value = key_value;
    }

    /**
     * Throws NullPointerException when no header is set, as happens after the no-arg constructor
     * until setKey_header runs; getKey_Obj and toString depend on this.
     */
    public byte[] getKey_header() {
        return key_header.getKeyHeader();
    }

    public void setKey_header(Key_header key_header) {
        this.key_header = key_header;
    }

    public byte getKey() {
        return key;
    }

    public void setKey(byte key) {
        this.key = key;
    }

    public byte[] getKey_value() {
        return key_value;
    }

    public void setKey_value(byte[] key_value) {
        this.key_value = key_value;
    }

    /**
     * Needs at least 3 bytes. The length read from bytes 1 and 2 is clamped to the bytes that
     * follow, and a length of zero or below leaves the value null.
     */
    public static Key setKey_Obj(byte[] bytes) {
        byte[] values;
        short length = StrBinaryTurn.bytesToInt(bytes[1], bytes[2]);
        System.out.println("length =  " + length + "\n" + bytes[1] + "\n" + bytes[2]);

        int available = bytes.length - 3;
        if (length > available) {
            length = (short) available;
        }

        if (length > 0) {
            values = new byte[length];
            System.arraycopy(bytes, 3, values, 0, length);
        } else {
            values = null;
        }
        // The header is rebuilt from the raw bytes, not from the clamped length, so it keeps the
        // length as received.
        byte[] header = new byte[]{bytes[1], bytes[2]};
        Key key = new Key(Key_header.setKeyHeader(header), bytes[0], values);
        return key;


    }


    /*
        将key转换为byte数组
    * */
    public byte[] getKey_Obj() {
        // The value size comes from the array, not the header; Ble_Protocol.setKey keeps the two
        // equal. A null value yields only the 3-byte key-plus-header prefix.
        byte[] key_obj;

        if (key_value != null) {
            key_obj = new byte[getKey_value().length + 3];
            System.arraycopy(getKey_header(), 0, key_obj, 1, getKey_header().length);

            System.arraycopy(getKey_value(), 0, key_obj, 3, getKey_value().length);
        } else {
            key_obj = new byte[3];
            System.arraycopy(getKey_header(), 0, key_obj, 1, getKey_header().length);
        }

        key_obj[0] = getKey();
        return key_obj;
    }

    @Override
    public String toString() {
        if (key_value != null) {
            return "Key{ key=" + key + ", key_header= " + key_header.toString() + ", key_value=" + StrBinaryTurn.toHexString1(key_value) + "}";
        } else {
            return "Key{ key=" + key + ", key_header= " + key_header.toString() + "}";
        }

    }
}
