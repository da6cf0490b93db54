package com.lorbelia.tools.Protocol;

import static org.junit.Assert.assertArrayEquals;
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
		assertEquals(1, packet.getL2_packet().keyArray.size());
		Key key = packet.getL2_packet().keyArray.get(0);
		assertEquals(3, key.getKey());
		assertEquals(32, key.getKey_value().length);
		assertEquals(0x12, key.getKey_value()[0]);
		assertTrue(crcOk(frame));
	}

	/** Two keys, the second longer than one byte counts, parse back as sent, and building another frame leaves this one as it was. */
	@Test
	public void aFrameWithTwoKeysParsesBackWhileAnotherIsBuilt() {
		Ble_Protocol protocol = new Ble_Protocol();
		protocol.setKey((byte) 2, new byte[] {1, 2}, 0);
		protocol.setKey((byte) 3, new byte[300], 0);
		protocol.setpacket((short) 2, (byte) 5);
		byte[] frame = protocol.getL1_packet().getL1packet();
		loginFrame();
		assertArrayEquals(frame, protocol.getL1_packet().getL1packet());

		L2_packet packet = L1_packet.setl1packet(frame).getL2_packet();
		assertEquals(2, packet.keyArray.size());
		assertArrayEquals(new byte[] {1, 2}, packet.keyArray.get(0).getKey_value());
		assertEquals(3, packet.keyArray.get(1).getKey());
		assertEquals(300, packet.keyArray.get(1).getKey_value().length);
		assertTrue(crcOk(frame));
	}

	@Test
	public void corruptedFrameFailsTheCrc() {
		byte[] frame = loginFrame();
		frame[frame.length - 1] ^= 0x40;
		assertFalse(crcOk(frame));
	}
	/** A sport value as the collar sends it (key 2): 2026-12-31, one item in the day's last slot, 95. */
	@Test
	public void sportRecordDecodesIntoItsDaySlot() {
		Sport_value value = Sport_value.setSport_value(new byte[] {0x35, (byte) 0x9F, 0, 1,
				0x0B, (byte) 0xE8, 0x3C, 0x18, 0x00, (byte) 0xFA, 0x00, 0x5A});
		Sport_item item = value.getSportItem().get(0);
		assertEquals(1, value.getSportItem().size());
		assertEquals(95, item.getOffset());
		assertEquals(1, item.getMode());
		assertEquals(120, item.getStep_count());
		assertEquals(3, item.getActive_time());
		assertEquals(250, item.getCalory());
		assertEquals(90, item.getDistance());
		Date day = value.getSport_data_header().getData();
		assertEquals("26-12-31", day.getDateForOffset(item.getOffset()));
		assertEquals("27-01-01", day.getDateForOffset((short) 96)); // 96 quarter-hours make a day
	}

	/** A sleep value (key 3): 2026-12-31, light sleep from minute 1380, deep sleep from minute 1500 (next day). */
	@Test
	public void sleepRecordsDecodeIntoTheirDays() {
		Sleep_value value = Sleep_value.getSleep_value(new byte[] {0x35, (byte) 0x9F, 0, 2,
				0x05, 0x64, 0x00, 0x01, 0x05, (byte) 0xDC, 0x00, 0x02});
		Date day = value.getSleep_data_header().getDate();
		Sleep_item first = value.getSleepItem().get(0), second = value.getSleepItem().get(1);
		assertEquals(2, value.getSleepItem().size());
		assertEquals(1380, first.getMinutes());
		assertEquals(1, first.getMode());
		assertEquals("26-12-31", day.getDateForMinutes(first.getMinutes()));
		assertEquals(2, second.getMode());
		assertEquals("27-01-01", day.getDateForMinutes(second.getMinutes()));
	}

	/** Decoding the next day's empty records leaves the records already decoded as they were. */
	@Test
	public void recordsKeepTheirItemsWhenTheNextDayIsDecoded() {
		Sport_value sport = Sport_value.setSport_value(new byte[] {0x35, (byte) 0x9F, 0, 1,
				0x0B, (byte) 0xE8, 0x3C, 0x18, 0x00, (byte) 0xFA, 0x00, 0x5A});
		Sleep_value sleep = Sleep_value.getSleep_value(new byte[] {0x35, (byte) 0x9F, 0, 1, 0x05, 0x64, 0x00, 0x01});
		Sport_value.setSport_value(new byte[] {0x36, 0x21, 0, 0});
		Sleep_value.getSleep_value(new byte[] {0x36, 0x21, 0, 0});
		assertEquals(1, sport.getSportItem().size());
		assertEquals(1, sleep.getSleepItem().size());
	}
}
