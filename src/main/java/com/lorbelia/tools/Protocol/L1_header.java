/*
 * Represents the 8-byte frame header and converts it to and from bytes. The layout is magic 0xAB,
 * a flags byte, then length, CRC-16 and sequence id as big-endian 16-bit values. getl1_header
 * serializes the header and setl1_header parses it. getLength and getCrc16 return unsigned values,
 * so values above 0x7FFF stay positive.
 */
package com.lorbelia.tools.Protocol;

import java.math.BigInteger;

public class L1_header {
    private byte magic;
    private byte reserve;           //保留
    private byte err;               //错误 错误位
    private byte ack;               //确认 确认应答位
    private byte version;           //Protocol协议版本

    private short length;               //数据长度（包括数据） 两个字节
    private short crc16;                //数据检验码
    private short seq_id;               //包ID


    /**
     * Magic stays 0 until setMagic runs, which Ble_Protocol.setpacket does before serializing.
     */
    public L1_header() {
    }

    public L1_header(byte reserve, byte err, byte ack, byte version, short length, short crc16, short seq_id) {

        // The full constructor always sets the magic, so parsed headers and ack headers carry 0xAB
        // without setMagic.
        this.magic = (byte)0xAB;
        this.reserve = reserve;
        this.err = err;
        this.ack = ack;
        this.version = version;
        this.length = length;
        this.crc16 = crc16;
        this.seq_id = seq_id;
    }


    public byte getReserve() {
        return reserve;
    }

    public void setReserve(byte reserve) {
        this.reserve = reserve;
    }

    public byte getErr() {
        return err;
    }

    public void setErr(byte err) {
        this.err = err;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getAck() {
        return ack;
    }

    public void setAck(byte ack) {
        this.ack = ack;
    }

    /**
     * A stored short of -1 comes back as 65535.
     */
    public int getLength() {
        //返回无符号值
        return 0xffff & length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public short getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(short seq_id) {
        this.seq_id = seq_id;
    }

    public int getCrc16() {
        return 0xffff & crc16;
    }

    public void setCrc16(short crc16) {

        this.crc16 = crc16;
    }

    public byte getMagic(){
        return magic;
    }

    public void setMagic(){
        //包起始魔数 0xAB
        this.magic = (byte) 0xAB;
    }


    /**
     * In the flags byte, reserve sits in bits 7-6, err in bit 5, ack in bit 4 and version in bits
     * 3-0. The fields are ORed together, so a value wider than its field overlaps its neighbours.
     */
    public byte[] getl1_header() {
        byte[] l1 = new byte[8];
        l1[0] = getMagic();
        l1[1] |= ((getReserve() << 0x6) | (getErr() << 5) | (getAck() << 4) | (getVersion()));
        // High byte first: length 0x0123 becomes 0x01 then 0x23.
        l1[2] |= ((byte) (getLength() >> 8));
        l1[3] |= ((byte) (getLength() & (byte) 0xff));
        l1[4] |= ((byte) (getCrc16() >> 8));
        l1[5] |= ((byte) (getCrc16() & (byte) 0xff));
        // A negative seq_id sign-extends on the shift, but the byte cast keeps only the low 8
        // bits, so the 16-bit pattern is preserved.
        l1[6] |= (byte) (getSeq_id() >> 8);
        l1[7] |= (byte) (getSeq_id() & (byte) 0xff);
        return l1;
    }

    /**
     * Requires at least 8 bytes. bytes[0] is not read; the magic comes from the constructor.
     */
    public static L1_header setl1_header(byte[] bytes) {
        L1_header l1_header = new L1_header(
                (byte) (bytes[1] >> 0x6),
                (byte) (((bytes[1] & 0xff) >> 0x5) & 0x01),
                (byte) ((bytes[1] >> 0x4) & 0x01),
                (byte) (bytes[1] & 0xf),
                StrBinaryTurn.bytesToInt(bytes[2], bytes[3]),
                StrBinaryTurn.bytesToInt(bytes[4], bytes[5]),
                StrBinaryTurn.bytesToInt(bytes[6], bytes[7]));
        return l1_header;
    }


    /**
     * Reads the bytes as an unsigned big-endian number: {0x01, (byte) 0xFF} in radix 16 gives
     * "1ff".
     */
    public String binary(byte[] bytes, int radix) {
        return new BigInteger(1, bytes).toString(radix);
    }


    @Override
    public String toString() {
        return "L1_header{" +
                "magic=" + magic +
                ", reserve=" + reserve +
                ", err=" + err +
                ", ack=" + ack +
                ", version=" + version +
                ", length=" + length +
                ", crc16=" + crc16 +
                ", seq_id=" + seq_id +
                '}';
    }
}
