/*
 * Lists booths filtered by keyword choices made in a row of header tabs, each of which opens a
 * drop-down picker. The tabs are built from the static threeLevelKeyArray_1. Each pick is stored
 * in keyWordsMap under its tab position, and the list is reloaded. When the base list asks for a
 * filter through updateFilter, getKeyWordsStr turns the stored picks into a semicolon-joined
 * filter and, for a radius pick, sets distance instead. The head view and the adapter are set up
 * in setAndStart, which then starts the first load.
 */
package com.dalrator.sdk.ui.module.merchants;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityBoothItemAdapter;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MerchantsSearchByKeys extends BaseBoothSyncListViewModule {
	/**
	 * Must be set before setAndStart, as initHeadView reads it to build the tabs.
	 */
	public static String threeLevelKeyArray_1;
	/**
	 * Maps a tab position (Integer) to its picked key: a radius pick is stored as
	 * "searchRadius-<value>", and an empty pick as the emptyChoose marker.
	 */
	Map keyWordsMap;
	String distancKey = "searchRadius";
	String emptyChoose = "null";
	private LoveCityBoothItemAdapter mmMerchantAdapter;
	LoveCityPopWindow cityPopWindow;
	int resId_select = A.Y("R.drawable.top_select");
	private int resId_unSelect = A.Y("R.drawable.top_unselect");
	int color_select = Palette.themeColor();
	private int color_unSelect = Palette.secondText;

	public MerchantsSearchByKeys(Context context) {
		super(context);
		cityPopWindow = new LoveCityPopWindow(context);
		keyWordsMap = new HashMap();
	}

	/**
	 * With no picks it returns the inherited filter field unchanged. Otherwise the map keys are
	 * walked in HashMap order, not necessarily by tab position. For example, {0:"a", 1:"null",
	 * 2:"searchRadius-500"} yields filter "a", sets distance to "500" and sets the distance flag.
	 */
	private String getKeyWordsStr() {
		if (keyWordsMap == null || keyWordsMap.size() == 0)
			return filter;
		searchBoothByFilterAndDistance = false;
		Iterator iterator = keyWordsMap.keySet().iterator();
		StringBuilder sbKeys = new StringBuilder();
		while (iterator.hasNext()) {
			int postion = (Integer) iterator.next();
			String key = (String) keyWordsMap.get(postion);
			if (key == null)
				continue;
			if (key.contains(distancKey)) {
				// Only the text between the first and second "-" is kept, so a picked value that
				// itself holds "-" is cut short.
				distance = key.split("-")[1];
				searchBoothByFilterAndDistance = true;
				continue;
			}
			if (!emptyChoose.equals(key)) {
				sbKeys.append(key + ";");
			}
		}
		// This local variable hides the inherited filter field; the field is not changed here.
		String filter = sbKeys.toString();
		int leng = filter.length();
		// Strips the trailing ";" left by the loop; when nothing was appended, the result is an
		// empty string.
		if (filter.contains(";")) {
			filter = filter.substring(0, leng - 1);
		}
		AyLog.d("POO", filter);
		return filter;
	}

	private void initHeadView() {
		headLayout.setVisibility(View.VISIBLE);
		cityPopWindow
				.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {

					@Override
					public void onDismiss() {
						resetHeadLayout();
					}

					@Override
					public void onChoose(String chooseKeys, String showName,
							String links, LinearLayout linearLayout) {
						AyLog.d("POO", "chooseKeys => " + chooseKeys);
						// An empty pick is stored as the marker so getKeyWordsStr can skip it
						// while the entry still replaces the earlier pick for that tab.
						if (chooseKeys.equals("")) {
							chooseKeys = emptyChoose;
						}
						// The tag is the tab index set when the tab was built, which ties the pick
						// to its keyWordsMap slot.
						int postion = (Integer) linearLayout.getTag();
						if (links.equals(distancKey)) {
							keyWordsMap.put(postion, distancKey + "-"
									+ chooseKeys);
						} else {
							keyWordsMap.put(postion, chooseKeys);
						}
						TextView tvTitle = (TextView) linearLayout
								.findViewById(A
										.Y("R.id.search_by_key_item_name"));
						tvTitle.setText(showName);

						// Only the first tab drives the title, and the empty marker is turned back
						// into an empty title.
						if (postion == 0) {
							if (chooseKeys.equals(emptyChoose)) {
								chooseKeys = "";
							}
							setTitle(chooseKeys);
						}
						getBooths(false,null);
					}
				});

		List keys = AyfoBoothKeys.getBoothKeysList(threeLevelKeyArray_1);

		// The pop-up listener is already registered at this point, so returning early leaves a
		// header with no tabs.
		if (keys == null)
			return;
		int size = keys.size();
		if (size == 0)
			return;

		// Tabs share the screen width equally; four keys on a 1080-pixel screen give 270 pixels
		// each.
		int adapterItemWidth = SpotliveTabBarRootActivity.getScreenWidth()
				/ size;
		LinearLayout.LayoutParams keysItemParams = new LinearLayout.LayoutParams(
				adapterItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < size; i++) {
			final AyfoBoothKeys keys2 = (AyfoBoothKeys) keys.get(i);

			final LinearLayout layout = (LinearLayout) LinearLayout.inflate(
					context,
					A.Y("R.layout.merchants_search_by_key_head_item"), null);
			final TextView nameView = (TextView) layout.findViewById(A
					.Y("R.id.search_by_key_item_name"));
			final ImageView iconView = (ImageView) layout.findViewById(A
					.Y("R.id.search_by_key_item_icon"));
			View dillView = layout.findViewById(A
					.Y("R.id.search_by_key_item_line"));
			// The divider line is hidden on the last tab only, so none trails the row.
			if (i == size - 1) {
				dillView.setVisibility(View.GONE);
			} else {
				dillView.setVisibility(View.VISIBLE);
			}

			nameView.setTextColor(color_unSelect);
			iconView.setImageResource(resId_unSelect);
			layout.setTag(i);
			nameView.setText(keys2.showTitle);

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resetHeadLayout();

					// Keys with two levels open the pop-up at its first-level list; the others
					// open directly on the second-level list.
					if (keys2.has2L()) {
						cityPopWindow.setL1List(keys2.l1List);
					} else {
						cityPopWindow.setL2List(keys2.l2List);
					}
					cityPopWindow.showAsDropDown(layout, headLayout);

					nameView.setTextColor(color_select);
					iconView.setImageResource(resId_select);
				}
			});

			headLayout.addView(layout, keysItemParams);
		}
	}

	/**
	 * Assumes every child of headLayout is a tab inflated by initHeadView, since each is cast to
	 * LinearLayout and searched for the name and icon views.
	 */
	final void resetHeadLayout() {
		int childViewCount = headLayout.getChildCount();
		for (int i = 0; i < childViewCount; i++) {
			LinearLayout layout = (LinearLayout) headLayout.getChildAt(i);
			TextView nameView = (TextView) layout.findViewById(A
					.Y("R.id.search_by_key_item_name"));
			ImageView iconView = (ImageView) layout.findViewById(A
					.Y("R.id.search_by_key_item_icon"));
			nameView.setTextColor(color_unSelect);
			iconView.setImageResource(resId_unSelect);
		}
	}

	@Override
	public void setAndStart(AyTransaction mat) {
		super.setAndStart(mat);
		// The head view is built before the first getBooths call, so the initial filter sees an
		// empty map and falls back to the inherited filter.
		initHeadView();
		mmMerchantAdapter = new LoveCityBoothItemAdapter(context);
		setListAdapter(mmMerchantAdapter);
		setListViewDividerHeight(SpotliveTabBarRootActivity.getScreenWidth()
				/ 80);
		getBooths(false,null);
	}

	@Override
	protected String updateFilter() {
		return getKeyWordsStr();
	}
}
