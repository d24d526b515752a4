/*
 * Shows today's due and real income amounts above a list of income history. initUserInfo creates
 * an update handler, inflates and styles the layout, then requests a refresh, and updateUserInfoUi
 * requests another. Each refresh runs setLayoutValue from the handler's callback, reloading the
 * history and today's figures.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.userinfo.adapter.IncomeAdapter;
import com.dalrator.sdk.ui.view.BaseListView;

public class UserInfo_LazyBoss_Logistics extends UserInfo_Base {

	public UserInfo_LazyBoss_Logistics(Context context) {
		super(context);
	}

	LinearLayout mainLayout;

	TextView log_title;
	TextView due_title;
	TextView due_value;
	TextView real_title;
	TextView real_value;

	BaseListView historyList;

	UpdateUiHander updateUiHander;

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.userinfo_lazyboss_log"), null);
		currentLayout.addView(mainLayout, params);

		log_title = (TextView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_title"));
		due_title = (TextView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_duefrom_title"));
		due_value = (TextView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_duefrom_value"));
		real_title = (TextView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_real_title"));
		real_value = (TextView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_real_value"));
		historyList = (BaseListView) findViewById(mainLayout,
				A.Y("R.id.lazyboss_log_history"));

		// All five labels share the inherited text size and the price colour.
		log_title.setTextSize(currentTxtSize);
		due_title.setTextSize(currentTxtSize);
		due_value.setTextSize(currentTxtSize);
		real_title.setTextSize(currentTxtSize);
		real_value.setTextSize(currentTxtSize);

		log_title.setTextColor(Palette.price);
		due_title.setTextColor(Palette.price);
		due_value.setTextColor(Palette.price);
		real_title.setTextColor(Palette.price);
		real_value.setTextColor(Palette.price);

	}

	private void sendUpdateUiMsg() {
		updateUiHander.sendUpdateUiMsg();
	}

	/**
	 * With no record for today, both amounts show the currency symbol followed by 0. Otherwise
	 * each value is appended to the symbol.
	 */
	private void setIncomeToday() {
		IncomeInfo todayInfo = IncomeInfoTools.getIncomeInfosToday(context);
		if (todayInfo != null) {
			due_value.setText(ShoppingPeople.RMB
					+ todayInfo.getDueFrom());
			real_value.setText(ShoppingPeople.RMB
					+ todayInfo.getRealIncome());
		} else {
			due_value.setText(ShoppingPeople.RMB + 0);
			real_value.setText(ShoppingPeople.RMB + 0);
		}
	}

	IncomeAdapter incomeAdapter;

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls load fresh
	 * history into the same adapter and notify it so the list redraws.
	 */
	final void setLayoutValue() {
		if (incomeAdapter == null) {
			incomeAdapter = new IncomeAdapter(
					IncomeInfoTools.getShowIncomeInfos(context));
			historyList.setAdapter(incomeAdapter);
		} else {
			incomeAdapter.setIncomeInfos(IncomeInfoTools
					.getShowIncomeInfos(context));
			incomeAdapter.notifyDataSetChanged();
		}
		setIncomeToday();
	}

	@Override
	public void initUserInfo(AyTransaction ayTransaction) {
		super.initUserInfo(ayTransaction);

		// Created before any message is sent, because sendUpdateUiMsg calls through this field.
		// Its callback is the only caller of setLayoutValue here.
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				setLayoutValue();
			}
		});

		// The layout must be inflated before the refresh request, since setLayoutValue writes to
		// historyList and the value views assigned there.
		initMainLayout();
		sendUpdateUiMsg();
	}

	@Override
	public void updateUserInfoUi() {
		super.updateUserInfoUi();
		sendUpdateUiMsg();
	}

}
