/*
 * Runs a self-reposting Runnable on the target Handler's looper and forwards each run as a
 * Message. startTimer schedules the first run, each run posts the next one, and stopTimer clears
 * both the pending run and any tick not yet delivered.
 */
package com.galverex.mytools.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Periodic timer on the thread of the given Handler. Each tick sends that Handler a Message with
 * what == 0 and arg1 == 0. The first tick comes after the delay; without setDelay, after one period.
 */
public class MyTimer {

	public static final int TICK = 0;

	private final Handler mHandler;
	/**
	 * A separate Handler on the same looper lets removeCallbacks target only this timer's
	 * Runnable.
	 */
	private final Handler mTickHandler;
	/**
	 * -1 means no delay was set, so the first tick waits one period.
	 */
	private long delay = -1;
	private long period = 1000;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// The next run is posted first: delay 0 and period 500 give ticks at 0, 500 and 1000
			// ms.
			mTickHandler.postDelayed(this, period);
			// The timer itself is the message object, so stopTimer removes only this timer's
			// ticks.
			Message msg = mHandler.obtainMessage(TICK, MyTimer.this);
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	};

	public MyTimer(Handler handler) {
		this.mHandler = handler;
		this.mTickHandler = new Handler(handler.getLooper());
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public void startTimer() {
		// Stopping first keeps a repeated start from doubling the ticks.
		stopTimer();
		running = true;
		mTickHandler.postDelayed(tick, delay >= 0 ? delay : period);
	}

	/**
	 * Stops the ticks, including one already sent but not yet handled.
	 */
	public void stopTimer() {
		running = false;
		mTickHandler.removeCallbacks(tick);
		mHandler.removeMessages(TICK, this);
	}
}
