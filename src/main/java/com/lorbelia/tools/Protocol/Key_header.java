/*
 * Packs a key value length and a 7-bit reserver field into two bytes, and unpacks them again. Bit
 * 0 of byte 0 plus all of byte 1 form a 9-bit length; bits 7-1 of byte 0 hold reserver.
 */
package com.lorbelia.tools.Protocol;

import java.util.Arrays;

public class Key_header {
    /*
        byte0 bit07-bit01
        reserver 保留
        byte0 bit00 + byte1
        key_length 数据长度
    * */

    private byte reserver;
    private byte[] key_length;

    /**
     * Allocates the two length bytes so setKeyHeader can write into them. The other constructor
     * keeps the caller's array as given.
     */
    public Key_header() {
        this.key_length = new byte[2];
    }

    public Key_header(byte reserver, byte[] key_length) {
        //byte数组会恒定两个长度
        this.reserver = reserver;
        this.key_length = key_length;
    }

    public byte[] getKey_length() {
        return key_length;
    }

    public void setKey_length(byte[] key_length) {
        this.key_length = key_length;
    }

    public byte getReserver() {
        return reserver;
    }

    public void setReserver(byte reserver) {
        this.reserver = reserver;
    }

    public static Key_header setKeyHeader(byte[] header) {
        Key_header kHeader = new Key_header();
        // Only the low bit of header[0] belongs to the length; the rest is reserver.
        kHeader.key_length[0] = (byte) (header[0] & 0x0001);
        kHeader.key_length[1] = header[1];
        kHeader.reserver = (byte) ((header[0] >> 1) & 0x7f);
        return kHeader;
    }
    public byte[] getKeyHeader(){
        byte[] header = new byte[2];
        byte[] length = getKey_length();
        // Length 300 (0x12C) with reserver 0 serializes as {0x01, 0x2C}; any higher bits of
        // length[0] are dropped by the mask.
        header[0] = (byte)((getReserver() << 1) | (length[0] & 0x01));
        header[1] = length[1];
        return header;
    }

    @Override
    public String toString() {
        return "Key_header{" +
                "reserver=" + reserver +
                ", key_length=" + Arrays.toString(key_length) +
                '}';
    }
}
