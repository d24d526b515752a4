/*
 * Binds merchant booths to list rows, showing the name, rating, label and distance to the
 * merchant's first address, plus a nested product list. Rows reuse a ViewHolder kept as the view
 * tag, so inflation and styling happen only for new rows. The nested list shows at most showCount
 * products and offers an "other" button that expands it to all of them. Taps on a product open its
 * details, and taps on the info area open the booth details.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothListViewAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

public class LoveCityBoothItemAdapter extends BaseBoothListViewAdapter {

	public LoveCityBoothItemAdapter(Context c) {
		super(c);
	}

	/**
	 * Keeps the row's views and its own product adapter, so a recycled row skips every
	 * findViewById and keeps its adapter.
	 */
	class ViewHolder {
		TextView booth_name;
		TextView rate_title;
		TextView rate_value;
		RatingBar rate_icon;
		TextView address;
		TextView distance;
		LinearLayout boothInfo;
		AyListView products;
		TextView other;
		MMMerchantsProductAdapter productAdapter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, A.Y("R.layout.love_city_booth_item"), null);
			holder.booth_name = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_name"));
			holder.rate_title = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_rate_title"));
			holder.rate_value = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_rate_value"));
			holder.rate_icon = (RatingBar) convertView
					.findViewById(A.Y("R.id.lc_item_booth_rate_icon"));
			holder.address = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_address"));
			holder.distance = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_distance"));
			holder.products = (AyListView) convertView.findViewById(A.Y("R.id.lc_item_booth_products"));
			holder.boothInfo = (LinearLayout) convertView
					.findViewById(A.Y("R.id.lc_item_booth_info"));
			holder.other = (TextView) convertView.findViewById(A.Y("R.id.lc_item_booth_other"));
			holder.productAdapter = new MMMerchantsProductAdapter(mContext);
			holder.products.setAdapter(holder.productAdapter);

			holder.booth_name.setTextSize(txtSize);
			// Secondary texts are one size smaller than the name and the expand button.
			holder.rate_title.setTextSize(txtSize - 1);
			holder.rate_value.setTextSize(txtSize - 1);
			holder.address.setTextSize(txtSize - 1);
			holder.distance.setTextSize(txtSize - 1);
			holder.other.setTextSize(txtSize);

			holder.booth_name.setTextColor(Palette.secondText);
			holder.rate_title.setTextColor(Palette.secondText);
			holder.rate_value.setTextColor(Palette.price);
			holder.address.setTextColor(Palette.secondText);
			holder.distance.setTextColor(Palette.secondText);
			holder.other.setTextColor(Palette.secondText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Merchants item = (Merchants) getItem(position);

		holder.booth_name.setText(item.getName());
		holder.rate_title.setText("评分: ");
		holder.rate_value.setText(holder.rate_icon.getRating() + " 分");
		holder.address.setText(item.getLable());
		MerchantsAddress fmAddress = item.getFirstAddress();
		// Visibility is set both ways because a recycled row may still show an earlier merchant's
		// distance.
		if (fmAddress != null) {
			holder.distance.setText(MerchantsTool
					.getDistanceToSaleAddress(fmAddress));
			holder.distance.setVisibility(View.VISIBLE);
		} else {
			holder.distance.setVisibility(View.GONE);
		}

		List products = item.getAllCloudProducts();
		int pSize = products.size();
		// Both divider lines follow the product count and are set both ways for the same recycling
		// reason.
		if (pSize == 0) {
			convertView.findViewById(A.Y("R.id.lc_item_booth_line_1")).setVisibility(View.GONE);
			convertView.findViewById(A.Y("R.id.lc_item_booth_line_2")).setVisibility(View.GONE);
		} else {
			convertView.findViewById(A.Y("R.id.lc_item_booth_line_1")).setVisibility(View.VISIBLE);
			convertView.findViewById(A.Y("R.id.lc_item_booth_line_2")).setVisibility(View.VISIBLE);
		}
		// Example: with showCount 2 and 5 products, the first 2 are shown and the button reads
		// "其它3个团购".
		if (pSize <= showCount) {
			holder.productAdapter.setProducts(products);
			holder.other.setVisibility(View.GONE);
		} else {
			holder.productAdapter.setProducts(item.getFrontProducts(showCount));
			holder.other.setVisibility(View.VISIBLE);
			holder.other.setText("其它" + (pSize - showCount) + "个团购");
		}

		holder.productAdapter.notifyDataSetChanged();
		// Set on every bind so the listener captures this row's merchant; the tapped position
		// indexes that merchant's full product list.
		holder.products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				MerchantsProduct p = (MerchantsProduct) item
						.getAllCloudProducts().get(position);
				MerchantsProduct.showProductDetails(mContext, p);
			}
		});

		holder.boothInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (item != null) {
						item.showBoothDetailsBySpotlayout(mContext);
					}
				}
			}
		});

		// Expands only until the next bind, which collapses the list again.
		holder.other.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					holder.other.setVisibility(View.GONE);
					List products = item.getAllCloudProducts();
					holder.productAdapter.setProducts(products);
					holder.productAdapter.notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Number of products shown before the rest are collapsed behind the button.
	 */
	int showCount = 2;

}
