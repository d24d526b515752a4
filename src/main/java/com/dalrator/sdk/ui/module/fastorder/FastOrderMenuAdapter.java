/*
 * Shows item titles as a one-column menu with one row marked as selected. setMenuList and
 * setSelectPosition both refresh the list at once, so callers need no extra notify.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

/**
 * The left menu of a category screen: one row per item title, the selected row marked.
 */
public class FastOrderMenuAdapter extends ListAdapter {

	Context context;
	/**
	 * Row 0 is selected until told otherwise; a position outside the rows marks none.
	 */
	int selectPosition = 0;

	public FastOrderMenuAdapter(Context context) {
		super(null);
		this.context = context;
	}

	public void setMenuList(List<Item> items) {
		setProducts(items);
		notifyDataSetChanged();
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, A.Y("R.layout.jdshop_leftlist"), null);
		TextView text = (TextView) convertView.findViewById(A.Y("R.id.jdshop_leftlist_text"));
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setText(((Item) data.get(position)).getTitle());
		// Colour and background are set in both cases, so a row that was selected is reset when it
		// is reused for another position.
		boolean selected = position == selectPosition;
		text.setTextColor(selected ? Palette.price : Palette.mainText);
		text.setBackgroundResource(A.Y(selected ? "R.drawable.quick_left_select" : "R.drawable.quick_left_unselect"));
		return convertView;
	}
}
