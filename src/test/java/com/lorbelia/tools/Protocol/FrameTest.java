package com.lorbelia.tools.Protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameTest {

	/** The login frame UartService.sendLogin writes for pet id "12". */
	private static byte[] loginFrame() {
		Ble_Protocol protocol = new Ble_Protocol();
		protocol.setKey((byte) 3, StrBinaryTurn.hex2Bytes1("12"), DefaultData.BIND_LOGINREQUEST);
		protocol.setpacket((short) 1, (byte) 3);
		return protocol.getL1_packet().getL1packet();
	}

	/** The check UartService.CrcCheck runs on a received frame. */
	private static boolean crcOk(byte[] frame) {
		L1_packet packet = L1_packet.setl1packet(frame);
		return new bl_crc16().L1_crc_check(packet.getL1_header().getCrc16() & 0xFFFF, packet.getL2_packet().getL2_packet());
	}

	@Test
	public void loginFrameParsesBackAndPassesTheCrc() {
		byte[] frame = loginFrame();
		assertEquals(8 + 2 + 3 + 32, frame.length);

		L1_packet packet = L1_packet.setl1packet(frame);
		assertEquals(37, packet.getL1_header().getLength());
		assertEquals(1, packet.getL1_header().getSeq_id());
		assertEquals(3, packet.getL2_packet().getL2_header().getCmd());
		assertEquals(1, L2_packet.keyArray.size());
		Key key = L2_packet.keyArray.get(0);
		assertEquals(3, key.getKey());
		assertEquals(32, key.getKey_value().length);
		assertEquals(0x12, key.getKey_value()[0]);
		assertTrue(crcOk(frame));
	}

	@Test
	public void corruptedFrameFailsTheCrc() {
		byte[] frame = loginFrame();
		frame[frame.length - 1] ^= 0x40;
		assertFalse(crcOk(frame));
	}
}
