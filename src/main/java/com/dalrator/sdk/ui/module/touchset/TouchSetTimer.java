/*
 * Pairs a Timer with its task so both can be cancelled in one call; null fields are skipped.
 */
package com.dalrator.sdk.ui.module.touchset;

import java.util.Timer;
import java.util.TimerTask;

public class TouchSetTimer {

	public Timer timer;
	public TimerTask timerTask;

	public void clear() {
		if (timerTask != null)
			timerTask.cancel();
		if (timer != null)
			timer.cancel();
	}
}
