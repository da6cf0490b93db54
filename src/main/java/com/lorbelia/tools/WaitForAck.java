package com.lorbelia.tools;

import com.lorbelia.tools.Protocol.L1_packet;

import java.util.Timer;
import java.util.TimerTask;

public class WaitForAck {

	public static final int SUCCESS = 0x1;// 操作成功
	public static final int FAIL = 0x2;// 操作失败

	private AckInterFace face;

	private L1_packet l1_packet = null;
	private Timer timer;// 时间控制器

	/*
	 * 等待接收方回应，时间
	 */
	public void WaitForAckStart(L1_packet packet, int time, AckInterFace callback) {
		// A null packet or callback keeps the previous one; if neither was ever set, no timer
		// starts.
		if (null != packet) {
			this.l1_packet = packet;
		}
		if (null != callback) {
			this.face = callback;
		}
		
		if (null == l1_packet || null == face) {
			return;
		}

		timer = new Timer();
		// Fail runs on the Timer thread after time ms unless stopTimer cancels first. Whichever
		// comes first clears timer, so a packet reports one outcome.
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (WaitForAck.this) {
					if (null == timer) {
						return;
					}
					timer.cancel();
					timer = null;
				}
				face.Fail();
			}
		}, time);
	}

	public synchronized void stopTimer(int seq_id, boolean result) {
		// The timeout already reported Fail.
		if (null == timer) {
			return;
		}
		// Success needs a matching seq_id and result true; anything else reports Fail.
		// WaitForAckStart must have set a packet first.
		if (seq_id == l1_packet.getL1_header().getSeq_id() && result) {
			face.Success();
		} else {
			face.Fail();
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	public interface AckInterFace {
		void Success();

		void Fail();
	}
}
