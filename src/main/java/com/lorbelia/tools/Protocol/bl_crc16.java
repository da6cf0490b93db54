package com.lorbelia.tools.Protocol;

/**
 * CRC-16/XMODEM: polynomial 0x1021, not reflected, no final XOR ("123456789" gives 0x31C3).
 * Callers seed it with 0 and run it over the L2 bytes (L2 header plus keys); the result goes
 * big-endian into L1 header bytes 4-5. An empty L2 gives 0, the CRC an ACK carries.
 */
public class bl_crc16 {

    /** Continues crc over data, so a result can be fed back in as the next seed. */
    public long bd_crc16(long crc, byte[] data) {
        int c = (int) crc & 0xffff;
        for (byte b : data) {
            c ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
            c &= 0xffff;
        }
        return c;
    }

    /** crc is the received header CRC, 0..65535; data is the L2 packet. */
    public boolean L1_crc_check(int crc, byte[] data) {
        return bd_crc16(0L, data) == crc;
    }
}
