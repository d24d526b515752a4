/*
 * Shows a list of IncomeInfo records as display-only rows, each giving the record's date, its
 * amount due and the amount actually received. Each row is inflated once, and its three TextViews
 * are kept in a ViewHolder stored as the view's tag so recycled rows skip the lookups.
 * setIncomeInfos only replaces the list reference; it does not call notifyDataSetChanged.
 */
package com.dalrator.sdk.ui.module.userinfo.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {

	/**
	 * Three units below the configured window title size, read once per adapter when the field is
	 * initialised, so a later change to the setting does not reach adapters already built.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;

	/**
	 * Raw list whose elements are cast to IncomeInfo in getView, so any other element type throws
	 * ClassCastException; a null list makes getCount throw NullPointerException.
	 */
	List incomeInfos;

	public IncomeAdapter(List incomeInfos) {
		super();
		this.incomeInfos = incomeInfos;
	}

	public int getCount() {
		return incomeInfos.size();
	}

	public Object getItem(int position) {
		return incomeInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so rows cannot be clicked or selected.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder attached as the tag; a recycled row gets the same
		// holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					A.Y("R.layout.income_item"), null);
			holder.date = (TextView) convertView
					.findViewById(A.Y("R.id.income_item_date"));
			holder.due = (TextView) convertView
					.findViewById(A.Y("R.id.income_item_due"));
			holder.real = (TextView) convertView
					.findViewById(A.Y("R.id.income_item_real"));
			holder.date.setTextSize(txtSize);
			holder.due.setTextSize(txtSize);
			holder.real.setTextSize(txtSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IncomeInfo info = (IncomeInfo) incomeInfos.get(position);

		holder.date.setText(info.getDate());
		holder.due.setText("应收: " + info.getDueFrom());
		holder.real.setText("实收: " + info.getRealIncome());

		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView due;
		TextView real;
	}

	public void setIncomeInfos(List incomeInfos) {
		this.incomeInfos = incomeInfos;
	}

}
