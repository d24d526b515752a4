/*
 * Builds the app's home screen, with a content area above a row of tabs, and starts the app's
 * start-up requests. showRoot probes hosts (with a switch dialog after a good host), checks for a
 * newer version, restarts the probe timer, and sends any stored error logs. It then draws the tabs
 * once from stored items and again when the home page sync completes. showTab swaps the module
 * shown in the content area. The resumed flag, kept by onResume and onPause, decides whether a
 * newly shown module is resumed at once.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.PostErrLog;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.module.task.GetGuodutuTask;
import com.dalrator.sdk.ui.module.task.GetSwitchStatesTask;
import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

/**
 * The launcher: probes the host, loads the app's settings, syncs the home page and shows its
 * children as tabs, each tab showing the module its type names.
 */
public class SpotliveTabBarRootActivity extends SpotliveTabBarBaseActivity {

	private FrameLayout content;
	private LinearLayout tabBar;
	private boolean resumed;

	/**
	 * Reads the system-wide display metrics rather than this activity's window, so the size is the
	 * whole display in pixels.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void showRoot() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		content = new FrameLayout(this);
		// A height of 0 with weight 1 lets the content area take all the height the fixed-height
		// tab bar leaves over.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tabBar = new LinearLayout(this);
		root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height));
		setContentView(root);

		GetCurrentHostTask.getCurrentFastHost(this);
		GetCurrentHostTask.initBestHost(this, new GetCurrentHostTask.HostListener() {
			@Override
			public void onSuccess() {
				// The switch dialog is shown only after the switch states request has finished,
				// and only when the best-host probe succeeded; a failed probe shows nothing.
				new GetSwitchStatesTask(SpotliveTabBarRootActivity.this) {
					@Override
					protected void onPostExecute(com.dalrator.sdk.engine.levelhandler.AyResponse result) {
						super.onPostExecute(result);
						GetCurrentHostTask.showSwitchDialog(SpotliveTabBarRootActivity.this);
					}
				}.execute();
			}

			@Override
			public void onFailed() {
			}
		});
		GetGuodutuTask settings = new GetGuodutuTask(this);
		settings.setUpdateListener(new GetGuodutuTask.UpdateListener() {
			@Override
			public void onMustUpdate(String message, String url) {
				showUpdate(message, url);
			}

			@Override
			public void onCanUpdate(String message, String url) {
				showUpdate(message, url);
			}
		});
		settings.execute();
		// one probe timer for the process, also when the switch starts this activity again
		GetCurrentHostTask.stopDalratorTimer();
		GetCurrentHostTask.startDalratorTimer(this);
		new UpdateHtmlStyleTask("layout", 0, 0, this).execute();
		PostErrLog.sendErrTask(this);
		// Tabs are drawn at once from what is already stored, so the screen is not empty while the
		// sync runs; syncComplete redraws them from the synced data.
		showTabs();
		DataEngine.getDE().syncData(new AyTransaction(DalratorConfSetting.HomePageId, 0L), this, true, new SyncDataListener() {
			@Override
			public void syncComplete() {
				showTabs();
			}
		});
	}

	/**
	 * Tells of a newer version; OK opens its address.
	 */
	final void showUpdate(String message, final String url) {
		// The dialog gets a cancel button because a listener is set, so the user can dismiss the
		// offer without opening the address.
		AyDialog dialog = new AyDialog(this);
		dialog.setListener(new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		dialog.show(getString(A.Y("R.string.app_name")), message);
	}

	final void showTabs() {
		// The bar is cleared first so a second call, such as the one after the sync, replaces the
		// tabs instead of adding a second set.
		tabBar.removeAllViews();
		List<Item> tabs = MousekeTools.getAllItems(DalratorConfSetting.HomePageId);
		for (final Item tab : tabs) {
			TextView tabView = new TextView(this);
			tabView.setText(tab.getTitle());
			tabView.setGravity(Gravity.CENTER);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(tab);
				}
			});
			// A width of 0 with weight 1 gives every tab an equal share of the bar, so three tabs
			// each get a third.
			tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// The first tab is shown on every redraw, so a redraw after the sync goes back to the
		// first tab; with no items the content area keeps whatever it held.
		if (!tabs.isEmpty())
			showTab(tabs.get(0));
	}

	final void showTab(Item tab) {
		// getType() must hold a decimal integer, or parseInt throws NumberFormatException.
		AyTransaction transaction = new AyTransaction(tab.getItemId(), tab.getParentId(), Integer.parseInt(tab.getType()),
				tab.getOption1(), tab.getSpotLayout());
		// A tab whose transaction has no module class does nothing, and the current module stays
		// shown.
		if (AyLevelViewHandler.getModuleClass(transaction) == null)
			return;
		// The old module is recycled before it leaves the content area, because only the newest
		// module is held in the module field.
		if (module != null)
			module.ayRecycle();
		content.removeAllViews();
		module = AyLevelViewHandler.getInstance().createModule(this, transaction);
		content.addView(module);
		// a tab shown while the activity is in front comes to the front itself; one shown by a late
		// sync behind another screen leaves that screen the one in front
		if (resumed) {
			// onResume will not run again for a tab shown while in front, so the module is resumed
			// here instead.
			ActivityReference.setActivity(this);
			module.spotliveOnResume();
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so that a tab shown during the resume is treated as in front.
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
}
