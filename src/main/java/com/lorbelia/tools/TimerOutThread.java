/*
 * Runs a one-shot timeout: startTimerOut schedules a java.util.Timer task after time milliseconds,
 * and the task posts a message to mHandler, which calls the outHandler callback and cancels the
 * timer. Starting again cancels the pending task first, and stopTimer cancels without any
 * callback.
 */
package com.lorbelia.tools;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerOutThread {

	private int time = 0;
	private outHandler outTimeHandle = null;
	private final int TIMER_EXECUTE = 0x1;// 超时量线
	private final int ERROR_MESSAGE = 0x01;// 错误消息
	private Timer timer;
	private final int CHECK_TIME = 5000;
	/**
	 * 初始化超时量
	 * 
	 * @param time
	 *            超时时间
	 * @param outTimeHandle
	 *            超时回调
	 */
	public TimerOutThread(int time, outHandler outTimeHandle) {
		this.time = time;
		this.outTimeHandle = outTimeHandle;
	}
	protected void checkThread() {
		Message msg = new Message();
		// ERROR_MESSAGE and TIMER_EXECUTE are both 1, so this message reaches the TIMER_EXECUTE
		// case.
		msg.what = ERROR_MESSAGE;
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 开始Timer
	 */
	public void startTimerOut() {
		// A restart replaces the previous timeout.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				checkThread();
			}
		}, time);
	}
	
	public void stopTimer(){
		timer.cancel();
	}

	/*
	 * 定时器超时处理的方法
	 */
	public interface outHandler {
		void DoingOutTimer();
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, so DoingOutTimer
	 * runs there, not on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_EXECUTE:
				outTimeHandle.DoingOutTimer();
				timer.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
