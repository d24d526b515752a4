/*
 * Lists the current user's assets as rows showing a time, a start point and an end point, read as
 * product attributes through SanjinxingTools. setAndStart attaches the adapter and starts the
 * first load. Tapping a row puts its product in Sanjinxing_BuyerBidsModule's static field and
 * opens the next screen with code 10120.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewModule;

public class SanjinxingUserAssetModule extends BaseUserAssetListViewModule {

	public SanjinxingUserAssetModule(Context context) {
		super(context);
	}

	private MyAdapter myAdapter;

	@Override
	public void setAndStart(AyTransaction aytransaction) {
		super.setAndStart(aytransaction);

		myAdapter = new MyAdapter();
		setUserAssetListAdapter(myAdapter);
		getUserAssets(false, null);
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			SanjinxingUserAssetModule.ViewHolder holder;
			// A row is inflated and styled only when no view is recycled. Recycled rows get their
			// holder back from the view tag, so text size and colour are set just once per row
			// view.
			if (null == convertView) {
				holder = new SanjinxingUserAssetModule.ViewHolder();
				convertView = View.inflate(context, A.Y("R.layout.sanjinxing_asset_item"), null);
				holder.time = (TextView) convertView.findViewById(A.Y("R.id.sjx_asset_item_time"));
				holder.start = (TextView) convertView.findViewById(A.Y("R.id.sjx_asset_address_start"));
				holder.end = (TextView) convertView.findViewById(A.Y("R.id.sjx_asset_address_end"));
				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.time.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);
				convertView.setTag(holder);
			} else {
				holder = (SanjinxingUserAssetModule.ViewHolder) convertView.getTag();
			}

			MerchantsProduct p = (MerchantsProduct) getItem(position);
			holder.time.setText(SanjinxingTools.getSanjinxingAttrValue(p, "TIME"));

			String start = SanjinxingTools.getSanjinxingAttrValue(p, "STARTPOINTNAME");
			String end = SanjinxingTools.getSanjinxingAttrValue(p, "ENDPOINTNAME");
			// A null or empty start point hides its text view. The else branch must make it
			// visible again, because a recycled row may have been hidden for an earlier item.
			if (start == null || "".equals(start)) {
				holder.start.setVisibility(View.GONE);
			} else {
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setText(start);
			}
			if (end == null || "".equals(end)) {
				holder.end.setVisibility(View.GONE);
			} else {
				holder.end.setVisibility(View.VISIBLE);
				holder.end.setText(end);
			}

			// The listener is set again on every bind, so a recycled row opens the product at its
			// current position, which is read when the row is clicked.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sanjinxing_BuyerBidsModule.currentProduct = (MerchantsProduct) getItem(position);
					MousekeTools.displayNextUi(null, null, 10120, "", null,
							SpotLiveEngine.userInfo, SanjinxingUserAssetModule.this.context);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's three text views so they are not looked up again each time the row is reused.
	 */
	static class ViewHolder {
		TextView time;
		TextView start;
		TextView end;
	}

}
