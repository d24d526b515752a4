/*
 * Shows a found app's name as the title and its description, with a button that starts a
 * GetAppInfoTask for guodutu_url. All values live in static fields, so they must be filled before
 * setAndStart runs, and every instance shares them.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;

/**
 * Shows the app that a scan or the country list found, with a button that switches to it.
 */
public class SwitchViewModule extends SpotliveModule {

	public static String dalratorSecretKey;
	public static String appID;
	public static String name;
	public static String description;
	public static String modifyTime;
	public static String guodutu_url;
	private static boolean fromDownloadModule;

	public SwitchViewModule(Context context) {
		super(context);
	}

	/**
	 * Static, so the flag stays set for later switches until it is changed again.
	 */
	public static void setFromDownloadModule(boolean fromDownload) {
		fromDownloadModule = fromDownload;
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		setTitle(name);
		TextView text = new TextView(context);
		text.setText(description);
		currentLayout.addView(text);
		Button switchBtn = new Button(context);
		switchBtn.setText(A.Y("R.string.switch_app"));
		switchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// guodutu_url is read at tap time, so a value changed after the screen opened is
				// the one used.
				new GetAppInfoTask(guodutu_url, context, fromDownloadModule, true).execute();
			}
		});
		currentLayout.addView(switchBtn);
	}
}
