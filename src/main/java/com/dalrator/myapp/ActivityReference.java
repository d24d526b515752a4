/*
 * Remembers the screen in front through a weak reference, so holding it does not keep a finished
 * activity in memory; release finishes that screen if it is still alive.
 */
package com.dalrator.myapp;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity in front.
 */
public class ActivityReference {

	/**
	 * Starts out empty, so get() returns null until setActivity runs; callers must check for null.
	 */
	private static WeakReference<Activity> current = new WeakReference<Activity>(null);

	public static void setActivity(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	public static WeakReference<Activity> getActivityReference() {
		return current;
	}

	/**
	 * Leaves the screen in front.
	 */
	public static void release() {
		Activity activity = current.get();
		if (activity != null)
			activity.finish();
	}
}
