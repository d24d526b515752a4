/*
 * Builds the country list from the current level's child items and, on a tap, starts a
 * GetAppInfoTask for the chosen app. setAndStart first lets the base class start the sync, then
 * fills countryStatesList from MousekeTools.getAllItems. It shows the list under a hint header
 * that cannot be selected. Taps are guarded against double clicks and against overlapping
 * requests. The list and the running task are the state shared with the click listener.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.DalratorCountryStates;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of countries, each served by its own app: a tap loads that app.
 * Its rows are its item's children, each naming the app's key in option1.
 */
public class ChooseCountryModule extends SpotliveModule {

	/**
	 * The last request started; kept so the next tap can check whether it is still running.
	 */
	GetAppInfoTask getAppInfo;
	/**
	 * Its order matches the adapter rows after the header.
	 */
	List<DalratorCountryStates> countryStatesList = new ArrayList<DalratorCountryStates>();

	public ChooseCountryModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		setTitle(A.Y("R.string.choose_country"));
		// Each child item supplies the row text (its title) and the app key (its option1).
		for (Item row : MousekeTools.getAllItems(trans.getTransactionId()))
			countryStatesList.add(new DalratorCountryStates(row.getTitle(), row.getOption1()));
		ListView list = new ListView(context);
		TextView header = new TextView(context);
		header.setText(A.Y("R.string.choose_country_hint"));
		// Added before setAdapter, which older Android versions require for header views.
		list.addHeaderView(header, null, false);
		// ArrayAdapter shows each DalratorCountryStates through its toString().
		list.setAdapter(new ArrayAdapter<DalratorCountryStates>(context, android.R.layout.simple_list_item_1, countryStatesList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks that arrive too soon after another are ignored.
				if (!AvoidDoubleClick.clickAble())
					return;

				// the list has a header row, so shift to the data index
				position -= 1;

				// A new task starts only when there is none yet or the previous one has stopped running,
				// so rapid taps cannot queue duplicate requests.
				if ((getAppInfo == null) || ((getAppInfo != null) && (!getAppInfo.isRunning()))) {
					// The request URL is the GetGuodutu_URL prefix plus the selected app key. The header
					// row is added as not selectable, so no tap on it reaches here.
					getAppInfo = new GetAppInfoTask(DalratorConfSetting.GetGuodutu_URL + countryStatesList.get(position).getAppKey(), context);
					// An empty argument array; the whole request is in the URL given to the
					// constructor.
					getAppInfo.execute(new String[0]);
				}
			}
		});
		// Fills the content area through the shared fill-parent params.
		currentLayout.addView(list, params);
	}
}
