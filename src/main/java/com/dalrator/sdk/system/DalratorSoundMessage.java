/*
 * Plays a raw resource once on the notification stream, using a fresh single-stream SoundPool for
 * each call.
 */
package com.dalrator.sdk.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays a short sound of the app's raw resources, e.g. after a post went out.
 */
public class DalratorSoundMessage {

	public static void playSound(Context context, int rawId) {
		SoundPool pool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Plays only once loading has finished with status 0, meaning success; it plays at
				// full volume on both channels, once, at normal rate.
				if (status == 0)
					soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
		pool.load(context, rawId, 1);
	}
}
