/*
 * Builds outgoing BLE frames and small helpers for their payloads. Each instance owns one
 * L1_header, L2_header, L2_packet and L1_packet and reuses them across calls. setKey adds key
 * entries to the shared L2_packet. setpacket then fills both headers, checksums the serialized L2
 * bytes and links everything into the returned L1_packet. reset swaps in fresh objects for the
 * next message, and the remaining methods build fixed-size key values, an ack header, or
 * re-serialize a hex frame.
 */
package com.lorbelia.tools.Protocol;

import android.util.Log;

public class Ble_Protocol {

    private L1_packet l1_packet;
    private L1_header l1_header;
    private L2_header l2_header;
    private L2_packet l2_packet;
    /**
     * Static, so every instance shares it; it is written and read back only inside getDataForKey.
     */
    private static  volatile  int dataLength = 0;


    public Ble_Protocol() {
        reset();
    }

    /**
     * sequence_id goes into the L1 header and command_id into the L2 header. The keys already
     * added through setKey stay in l2_packet and are covered by the CRC.
     */
    public L1_packet setpacket(short sequence_id, byte command_id) {

        if (l2_header == null) {
            return null;
        }

        l1_header.setAck((byte) 0);
        l1_header.setMagic();
        l1_header.setErr((byte) 0);
        l1_header.setReserve((byte) 0);
        l1_header.setVersion((byte) 0);
        l1_header.setSeq_id(sequence_id);       // 包序列号

        l2_header.setCmd(command_id);
        l2_header.setVersion((byte) 0);
        l2_header.setReserve((byte) 0);
        // The L2 header is attached before the CRC and length are taken, because both are computed
        // from l2_packet's serialized bytes.
        l2_packet.setL2_header(l2_header);


        // The result is cut to a short here; getCrc16 reads it back unsigned.
        l1_header.setCrc16((short) new bl_crc16().bd_crc16(0L, l2_packet.getL2_packet()));

        l1_header.setLength((short) l2_packet.getL2_packet().length);

        l1_packet.setL1_header(l1_header);

        l1_packet.setL2_packet(l2_packet);

        return l1_packet;
    }

    public void setKey(byte key_key, byte[] key_value, int sendCommand) {
        Key key = new Key();
        Key_header key_header = new Key_header();

        key.setKey(key_key);

        // A null value skips getDataForKey and gets a zero length header with no value. Otherwise
        // the value is first padded to the command's fixed size, so the header length below
        // matches the padded data.
        byte[] data = (key_value == null? null:getDataForKey(sendCommand,key_value));
        if (data == null) {
            key_header.setKey_length(new byte[]{0x00, 0x00});
            key_header.setReserver((byte) 0);
            key.setKey_value(data);
            key.setKey_header(key_header);
        } else {

            key.setKey_value(data);
            key_header.setKey_length(StrBinaryTurn.intToBytes2((short) data.length));
            key_header.setReserver((byte) 0);
            key.setKey_header(key_header);
        }
        l2_packet.add_key(key);

    }

    public L1_packet getL1_packet() {
        return l1_packet;
    }

    /**
     * Turns hex text into bytes, parses them as an L1_packet, then serializes it again. The text
     * must decode to at least the 8-byte header.
     */
    public static byte[] getdata(String packet) {

        byte[] data = StrBinaryTurn.hex2Bytes1(packet);
        L1_packet l1_packet = L1_packet.setl1packet(data);
        return l1_packet.getL1packet();
    }

    public byte[] setAck(short id) {
        byte[] ack;

        // Ack-only header: ack flag 1, length and CRC 0. The flags byte serializes as 0x10 and no
        // L2 payload follows.
        L1_header ackHeader = new L1_header((byte) 0, (byte) 0, (byte) 1, (byte) 0, (short) 0, (short) 0, id);

        ack = ackHeader.getl1_header();
        return ack;
    }

    /**
     * Packs the current time MSB first into 32 bits: 6-bit year since 2000, 4-bit month, 5-bit
     * day, 5-bit hour, 6-bit minute and 6-bit second.
     */
    public byte[] setTime() {
        byte[] time = new byte[4];
        java.util.Date date = new java.util.Date(System.currentTimeMillis());

        // The month straddles bytes 0 and 1. Month 11 (0b1011) puts 0b10 in byte 0 bits 1-0 and
        // 0b11 in byte 1 bits 7-6.
        time[0] |= (((((date.getYear() - 100) & 0x3f) << 2) & 0xfc)
                | (((date.getMonth() + 1) & 0x0c) >> 2));
        // Hour bit 4 lands in byte 1 bit 0. Hour 21 (0b10101) sets that bit and puts 0101 in byte
        // 2's high nibble.
        time[1] |= ((((date.getMonth() + 1) & 0x03) << 6)
                | ((date.getDate() & 0x1f) << 1) | ((date.getHours() & 0x10) >> 4));
        time[2] |= (((date.getHours() & 0x0f) << 4) | ((date.getMinutes() & 0x3c) >> 2));
        time[3] |= (((date.getMinutes() & 0x03) << 6) | (date.getSeconds() & 0x3f));

        Log.e("TIME", "year = " + ((date.getYear() - 100) + 2000) + "\nmonth = " + (date.getMonth() + 1) + "\nday = " +
                (date.getDate()) + "\nhour = " + date.getHours() + "\nminute = " + date.getMinutes() + "\n" + date.getSeconds());
        Log.e("time", StrBinaryTurn.toHexString1(time));
        return time;
    }

    /**
     * The three ints fill 4-byte slots at offsets 0, 4 and 8, giving the 12 bytes getDataForKey
     * expects for SPORTDATA_SYNCHRONOUS_DAY.
     */
    public byte[] setTotal_Data_Today(int total, int distance, int calory) {

        byte[] data = new byte[12];

        System.arraycopy(StrBinaryTurn.intToBytes4(total), 0, data, 0, 4);
        System.arraycopy(StrBinaryTurn.intToBytes4(distance), 0, data, 4, 4);
        System.arraycopy(StrBinaryTurn.intToBytes4(calory), 0, data, 8, 4);
        return data;
    }

    /**
     * A shorter key is zero padded to 32 bytes; a key of 32 bytes or longer is returned as the
     * same array.
     */
    public byte[] setBindOrLogin(byte[] keyValue){
        byte[] newKeyValue = keyValue;
        if (keyValue.length < 32){
            newKeyValue = new byte[32];
            System.arraycopy(keyValue,0,newKeyValue,0,keyValue.length);
        }
        return newKeyValue;
    }


    /**
     * Maps the operation code to the value size the device expects; unlisted codes keep the
     * value's own length.
     */
    public byte[] getDataForKey(int sendCommand, byte[] keyValue) {

        switch (sendCommand) {
            case DefaultData.SETTING_TIME:
                dataLength = 4;
                break;
            case DefaultData.BIND_REQUEST:
            case DefaultData.BIND_LOGINREQUEST:
                dataLength = 32;
               break;
            case DefaultData.SPORTDATA_SYNCHRONOUS_LASTSPORT:
                dataLength = 10;
                break;

            case DefaultData.SPORTDATA_SYNCHRONOUS_DAY:
                dataLength = 12;
                break;
            default:
                dataLength = keyValue.length;
                break;

        }


        byte[] newKeyValue = keyValue;
        // Pads with zeros when the value is shorter. A value longer than the fixed size makes
        // System.arraycopy throw IndexOutOfBoundsException. Equal lengths return the same array.
        if (dataLength != keyValue.length){
            newKeyValue = new byte[dataLength];
            System.arraycopy(keyValue,0,newKeyValue,0,keyValue.length);
        }
        return newKeyValue;
    }


    public void reset() {
        l1_packet = new L1_packet();
        l1_header = new L1_header();
        l2_header = new L2_header();
        l2_packet = new L2_packet();
    }
}
