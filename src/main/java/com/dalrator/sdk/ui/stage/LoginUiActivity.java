/*
 * Opens a login screen when nobody is logged in, and closes it once the login succeeds.
 */
package com.dalrator.sdk.ui.stage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

/**
 * The login screen on its own, for a screen that needs a login before it pays or submits; it
 * closes once the user has logged in.
 */
public class LoginUiActivity extends UIViewAcitivity {

	/**
	 * True, with the login screen shown, when nobody is logged in.
	 */
	public static boolean needLoginFromLoginActivity(Context context) {
		if (DalratorLoginAdapter.hasLogin())
			return false;
		Intent intent = new Intent(context, LoginUiActivity.class);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// The login runs in the new screen, so true tells the caller to stop now rather than wait
		// for the result.
		return true;
	}

	@Override
	protected void showRoot() {
		// The only change to the plain module is that it finishes this activity when the login
		// succeeds.
		module = new SpotliveModule(this) {
			@Override
			public void loginSuccess() {
				super.loginSuccess();
				finish();
			}
		};
		module.setTitle(A.Y("R.string.login_title"));
		setContentView(module);
		// The module is set as the content before the login UI is shown in it.
		module.showLoginUi();
	}
}
