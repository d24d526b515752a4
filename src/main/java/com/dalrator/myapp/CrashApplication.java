/*
 * Application subclass that installs itself as the default handler for uncaught exceptions and
 * then starts the engine. Each crash's stack trace is written to its own timestamped log file on
 * external storage. The exception is then passed to the handler that was in place before, so the
 * usual crash handling still runs.
 */
package com.dalrator.myapp;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dalrator.sdk.engine.SpotLiveEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The app: starts the engine and writes each crash into /dalrator/dalratorCrash, where PostErrLog
 * finds it at the next start.
 */
public class CrashApplication extends Application implements Thread.UncaughtExceptionHandler {

	private static CrashApplication app;
	/**
	 * Bound to the main looper, so runnables given to postDelayed run on the UI thread, whichever
	 * thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashApplication get() {
		return app;
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so get() returns this instance for the rest of onCreate.
		app = this;
		// The previous handler is saved before it is replaced, so uncaughtException can pass each
		// crash on to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		SpotLiveEngine.start(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(Environment.getExternalStorageDirectory(), "dalrator/dalratorCrash");
		// mkdirs creates any missing parents; when the folder cannot be made, the writer below
		// throws and the catch only prints it.
		dir.mkdirs();
		try {
			// The name carries the milliseconds of the crash, for example crash-1700000000000.log,
			// so each crash gets its own file.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
