/*
 * Holds the two-byte L2 header and converts it to and from bytes. Byte 0 is the command, and byte
 * 1 packs the version into its high four bits and the reserve into its low four bits. getL2header
 * builds the bytes for sending, and setL2header parses received bytes into a new object.
 */
package com.lorbelia.tools.Protocol;

public class L2_header {
    private byte cmd;// L2 明令
    private byte version;/* L2 协议版本号 */
    private byte reserve;/* L2 保留 */

    public L2_header() {

    }

    public L2_header(byte cmd, byte version, byte reserve) {

        this.cmd = cmd;
        this.version = version;
        this.reserve = reserve;
    }


    //得到 L2 头的两个字节：命令字节，以及版本号(高4位)和保留位(低4位)组成的字节
    public byte[] getL2header() {
        byte[] L2Header = new byte[2];

        L2Header[0] = getCmd();
        // Example: version 1 and reserve 2 give (1 << 4) | 2 = 0x12. A new array starts at zero,
        // so this |= acts as a plain store.
        L2Header[1] |= (byte) (getVersion() << 4 | getReserve());

        return L2Header;
    }

    //输入BYTE数组，得到一个L2HEADER的类
    public static L2_header setL2header(byte[] b) {
        // b must hold at least two bytes; b[1] = 0x12 splits back into version 1 and reserve 2.
        L2_header l2_header = new L2_header(b[0], (byte) (b[1] >> 4), (byte) (b[1] & 0x0f));
        return l2_header;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }


    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getReserve() {
        return reserve;
    }


    public void setReserve(byte reserve) {
        this.reserve = reserve;
    }


    @Override
    public String
    toString() {
        return "L2_header{" +
                "cmd=" + cmd +
                ", version=" + version +
                ", reserve=" + reserve +
                '}';
    }
}
