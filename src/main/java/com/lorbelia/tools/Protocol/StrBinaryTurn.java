package com.lorbelia.tools.Protocol;

/**
 * Hex and big-endian conversions used by the BLE protocol classes.
 */
public class StrBinaryTurn {

    /**
     * Two hex characters per byte, left to right; an odd-length string gets a leading '0'
     * ("123" gives 01 23). A pair that is not hex throws NumberFormatException, except "-1",
     * which parses as -1 and gives 0xFF.
     */
    public static byte[] hex2Bytes1(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Upper-case hex, two characters per byte, no separator; null gives "". */
    public static String toHexString1(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte x : b) {
                sb.append(String.format("%02X", x & 0xff));
            }
        }
        return sb.toString();
    }

    public static String getStringfrombytearr(byte[] b) {
        return toHexString1(b);
    }

    public static String bytestoHexString(byte[] b) {
        return toHexString1(b);
    }

    /** Big-endian: hi is the high byte. */
    public static short bytesToInt(byte hi, byte lo) {
        return (short) (((hi & 0xff) << 8) | (lo & 0xff));
    }

    /** Two bytes, big-endian. */
    public static byte[] intToBytes2(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    /** Four bytes, big-endian. */
    public static byte[] intToBytes4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** Eight bytes, big-endian: b[0] is the most significant. */
    public static long bytes2long(byte[] b) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }
}
