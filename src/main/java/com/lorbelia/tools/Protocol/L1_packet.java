/*
 * Joins an 8-byte L1_header and an L2_packet into one frame and splits a received frame back into
 * the two. getL1packet writes the header and then the L2 bytes. setl1packet parses the first 8
 * bytes as the header and passes the rest, with the header's length, to L2_packet.setL2_packet.
 */
package com.lorbelia.tools.Protocol;

public class L1_packet {
    /*
        L1_packet::header+L2_packet
     */
    private L1_header l1_header;
    private L2_packet l2_packet;

    public L1_packet() {
    }

    public L1_packet(L1_header l1_header, L2_packet l2_packet) {
        this.l1_header = l1_header;
        this.l2_packet = l2_packet;
    }

    public L1_header getL1_header() {
        return l1_header;
    }

    public void setL1_header(L1_header l1_header) {
        this.l1_header = l1_header;
    }

    public L2_packet getL2_packet() {
        return l2_packet;
    }

    public void setL2_packet(L2_packet l2_packet) {
        this.l2_packet = l2_packet;
    }

    public byte[] getL1packet() {
        // The buffer is sized from getl2packetlength. If getL2_packet returns more bytes than
        // that, the second copy throws IndexOutOfBoundsException.
        byte[] packet = new byte[l2_packet.getl2packetlength() + 8];
        System.arraycopy(l1_header.getl1_header(), 0, packet, 0, l1_header.getl1_header().length);
        System.arraycopy(l2_packet.getL2_packet(), 0, packet, l1_header.getl1_header().length, l2_packet.getL2_packet().length);

        return packet;
    }

    public static L1_packet setl1packet(byte[] bytes) {
        L1_header l1;
        L2_packet l2;
        byte[] l1_byte = new byte[8];
        // Input shorter than 8 bytes makes this size negative and throws
        // NegativeArraySizeException.
        byte[] l2_byte = new byte[bytes.length - 8];
        System.arraycopy(bytes, 0, l1_byte, 0, l1_byte.length);
        System.arraycopy(bytes, 8, l2_byte, 0, l2_byte.length);
        l1 = L1_header.setl1_header(l1_byte);
        l2 = L2_packet.setL2_packet(l2_byte, l1.getLength());
        return new L1_packet(l1, l2);
    }

    @Override
    public String toString() {
        return "L1_packet{" +
                "l1_header=" + l1_header.toString() +
                ", l2_packet=" + l2_packet.toString() +
                '}';
    }
}
