/*
 * A lazily created single instance that holds a fixed pool of four threads; further runnables wait
 * in the pool's queue.
 */
package com.dalrator.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of background threads for the engine's requests.
 */
public class ThreadEngine {

	private static ThreadEngine te;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	public static ThreadEngine getTe() {
		if (te == null)
			te = new ThreadEngine();
		return te;
	}

	public void postRunnable(Runnable runnable) {
		pool.execute(runnable);
	}
}
