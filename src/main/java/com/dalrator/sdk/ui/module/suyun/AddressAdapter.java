/*
 * Fills a list with the places of a route, using the suyun_address_item layout for each row. The
 * first row is tagged "起点" in the price colour and every later row "终点", so the list must hold the
 * start first. getView reuses a given row but resets every field on each call, so a recycled row
 * never keeps an earlier place. The show flags are read in getView, so a change applies only to
 * rows drawn afterwards.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.List;

/**
 * The points of a route, start first and end last: each with its contact's name and phone and its
 * address (with province, city and district after showPCD(true)).
 */
public class AddressAdapter extends ListAdapter {

	private Context context;
	private boolean showPCD;
	private boolean showName = true;
	private boolean showPhone = true;
	private int txtSize = DalratorConfSetting.window_title_txtsize - 4;

	public AddressAdapter(Context context) {
		super(null);
		this.context = context;
	}

	public void setList(List<SuyunSingleAddressInfo> list) {
		// A null list is swapped for an empty one, so the adapter is never handed null.
		setProducts(list == null ? new java.util.ArrayList() : list);
	}

	public void showPCD(boolean show) {
		showPCD = show;
	}

	public void hideName() {
		showName = false;
	}

	public void hidePhone() {
		showPhone = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, A.Y("R.layout.suyun_address_item"), null);
		// The cast holds only when setList was given SuyunSingleAddressInfo items.
		SuyunSingleAddressInfo info = (SuyunSingleAddressInfo) data.get(position);
		TextView tag = (TextView) convertView.findViewById(A.Y("R.id.suyun_address_item_tag"));
		TextView name = (TextView) convertView.findViewById(A.Y("R.id.suyun_address_item_name"));
		TextView phone = (TextView) convertView.findViewById(A.Y("R.id.suyun_address_item_phone"));
		TextView address = (TextView) convertView.findViewById(A.Y("R.id.suyun_address_item_address"));
		// Every row after the first is tagged as an end, so stops between start and end also show
		// "终点".
		tag.setText(position == 0 ? "起点" : "终点");
		tag.setTextColor(position == 0 ? Palette.price : Palette.editRow);
		name.setText(text(info.lastname));
		name.setVisibility(showName ? View.VISIBLE : View.GONE);
		phone.setText(text(info.phone));
		phone.setVisibility(showPhone ? View.VISIBLE : View.GONE);
		// With showPCD on, province, city and district are joined straight onto the street with no
		// separator. Missing parts count as empty, so a place with only a street shows just the
		// street.
		String pcd = showPCD ? text(info.province) + text(info.city) + text(info.district) : "";
		address.setText(pcd + text(info.street));
		// All four views get the size. All but the tag get a colour here, since the tag's colour
		// was set above from its position.
		for (TextView tv : new TextView[] { tag, name, phone, address }) {
			tv.setTextSize(txtSize);
			if (tv != tag)
				tv.setTextColor(tv == address ? Palette.secondText : Palette.mainText);
		}
		return convertView;
	}

	/**
	 * Without this, the concatenation above would show a null part as the word null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
