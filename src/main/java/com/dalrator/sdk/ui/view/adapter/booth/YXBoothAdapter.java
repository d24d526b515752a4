/*
 * Binds a list of merchants to booth rows, one Merchants object per row. getView inflates the row
 * layout only when no recycled view is passed in, and caches the child views in a ViewHolder kept
 * as the view's tag. On every call it refills those views from the merchant at that position,
 * including the distance to its first address and a comma-joined list of product names.
 */
package com.dalrator.sdk.ui.view.adapter.booth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;

import java.util.List;

public class YXBoothAdapter extends ListAdapter {

	/**
	 * Holds the row's child views so recycled rows skip the findViewById lookups; it is attached
	 * with setTag and read back with getTag.
	 */
	class ViewHolder {
		SpotliveImageView image;
		TextView boothName;
		TextView consume;
		TextView type;
		TextView address;
		TextView distance;
		TextView taocan;
		RatingBar ratingBar;
	}
	
	public YXBoothAdapter(List datas) {
		super(datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView =View.inflate(parent.getContext(), A.Y("R.layout.booth_item_yx"), null);
			holder.image = (SpotliveImageView) convertView.findViewById(A.Y("R.id.booth_item_yx_img"));
			holder.boothName = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_name"));
			holder.consume = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_consume"));
			holder.type = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_type"));
			holder.address = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_street"));
			holder.distance = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_dis"));
			holder.taocan = (TextView) convertView
					.findViewById(A.Y("R.id.booth_item_yx_tuan_txt"));
			holder.ratingBar = (RatingBar) convertView
					.findViewById(A.Y("R.id.booth_item_yx_rat"));
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Merchants m = (Merchants)getItem(position);
		
		MerchantsImage.showPimgthumb(m.getFirstImg(), holder.image);
		
		holder.boothName.setText(m.getName());
		// Builds the per-person spend label by putting the currency symbol from ShoppingPeople
		// before the consumption-level attribute and a per-person suffix after it.
		String consumeStr = ShoppingPeople.RMB + m.getValueOtherAttr("B_CONSUMPTION_LEVEL")
					+ "/人";
		holder.consume.setText(consumeStr);
		holder.type.setText(m.getValueOtherAttr("B_MAIN_BUSINESS"));
		holder.address.setText(m.getValueOtherAttr("B_REGION"));
		List<MerchantsAddress> addressesList = m.getAddressesList();
		// Distance comes from the first address only, and only when the list has at least one
		// entry, so a null or empty list does not throw.
		if (addressesList != null && addressesList.size() > 0) {
			MerchantsAddress address = addressesList.get(0);
			holder.distance.setText(MerchantsTool.getDistanceToSaleAddress(address));
		}
		List<MerchantsProduct> products = m.getAllCloudProducts();
		StringBuilder builder = new StringBuilder();
		for (MerchantsProduct p : products) {
			builder.append(p.getName());
			builder.append(",");
		}
		String taocanStr = builder.toString();
		// Each name is followed by a comma, so the last character is dropped: names A and B give
		// "A,B," and then "A,B". With no products the string is empty, has no comma and is shown
		// as is.
		if (taocanStr.contains(",")) {
			taocanStr = taocanStr.substring(0, taocanStr.length() - 1);
		}
		holder.taocan.setText(taocanStr);
		return convertView;
	}

}
