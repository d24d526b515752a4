/*
 * Base of the app's activities: each one registers itself with ActivityReference when created and
 * again whenever it comes back to the front.
 */
package com.dalrator.sdk.ui.stage.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dalrator.myapp.ActivityReference;

/**
 * Base of the app's own activities: the activity in front is known, and its requests run under
 * its tag.
 */
public class DalratorActivity extends FragmentActivity {

	/**
	 * Class name plus identity hash in hex, so two live instances of one class usually get
	 * different tags.
	 */
	public String taskTag = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityReference.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume because another activity may have registered itself while
		// this one was behind it.
		ActivityReference.setActivity(this);
	}
}
