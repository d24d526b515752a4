/*
 * Lists goods published by drivers in the Sanjinxing app. setAndStart installs MyAdapter and asks
 * the base module for the drivers' goods. The adapter works out its icon and padding sizes once
 * from the screen width and shares those layout objects across all rows. Each row is filled from
 * the productInfo of a WuliushijieSijiGoods item: dates, start and end point names, the author's
 * picture and name, the person count and the price.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SanjinxingGoodsOfDriverModule extends
		BaseProductsOfDriverListViewModule {

	public SanjinxingGoodsOfDriverModule(Context context) {
		super(context);
	}

	MyAdapter myAdapter;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		myAdapter = new MyAdapter();
		setListAdapter(myAdapter);
		getGoodsOfDriver(false, null);
	}

	/**
	 * Caches one row's views and is kept as the row's tag, so recycled rows skip the view lookups.
	 */
	class ViewHolder {
		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;// 发布时间
		TextView time;// 用车时间
		TextView name;// 司机名称
		TextView start;// 起点
		TextView end;
		TextView person_count;// 人数
		TextView price;
	}

	class MyAdapter extends BaseProductsOfDriverListViewAdapter {

		int topTxtPadLeft = 0;
		int bottomTxtPadLeft = 0;
		int imgPad = 0;
		int bottomLayoutPadTop = 0;
		int bottomLayoutPadLeft = 0;

		int iconSize = 0;
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams topLineP;

		public MyAdapter() {
			super();
			// All sizes derive from the icon size. On a 1080 px screen: iconSize 180, imgPad 180/8
			// = 22 (integer division), top line height 44, bottom top padding 180, bottom side
			// padding (180+44)/2 = 112.
			iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgPad = iconSize / 8;
			iconP.setMargins(imgPad, imgPad, imgPad, 0);

			// The top separator spans the full width and is twice imgPad tall.
			topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);

			// The bottom block's top padding equals the icon size, so its text starts below the
			// icon's height.
			bottomLayoutPadTop = iconSize;
			bottomLayoutPadLeft = (iconSize + imgPad * 2) / 2;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sizes, colours, padding and the shared LayoutParams are set only when a row is first
			// inflated. Recycled rows keep them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = convertView.inflate(context, A
						.Y("R.layout.sanjinxing_product_search_item"), null);

				holder.topLine = convertView.findViewById(A
						.Y("R.id.sjx_p_search_top_line"));
				holder.bottomLayout = (LinearLayout) convertView
						.findViewById(A.Y("R.id.sjx_p_search_bottom_layout"));
				holder.siv = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.sjx_p_search_icon"));
				holder.date = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_date"));
				holder.time = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_time"));
				holder.name = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_name"));
				holder.start = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_start"));
				holder.end = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_end"));
				holder.person_count = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_person_count"));
				holder.price = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_p_search_price"));

				holder.date.setTextSize(currentTxtSize);
				// The driver name is drawn two size units smaller than the other texts.
				holder.name.setTextSize(currentTxtSize - 2);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.person_count.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);

				holder.date.setTextColor(Palette.secondText);
				holder.name.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);
				holder.person_count.setTextColor(Palette.secondText);

				holder.price.setTextColor(Palette.price);

				holder.topLine.setBackgroundColor(Palette.pageBackground);
				holder.topLine.setLayoutParams(topLineP);
				holder.bottomLayout.setPadding(bottomLayoutPadLeft,
						bottomLayoutPadTop, bottomLayoutPadLeft, imgPad);
				holder.siv.setLayoutParams(iconP);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WuliushijieSijiGoods goods = (WuliushijieSijiGoods) getItem(position);
			MerchantsProduct p = goods.productInfo;
			// When productInfo is null, the row is returned without any of its texts being set.
			if (p != null) {
				// The date and the time below both come from getNewFrom but go through two
				// different formatters.
				holder.date.setText(ShopOrder.getStrTime(p.getNewFrom()));
				String sp = SanjinxingTools.getSanjinxingAttrValue(p,
						"STARTPOINTNAME");
				String ep = SanjinxingTools.getSanjinxingAttrValue(p,
						"ENDPOINTNAME");
				// A missing or empty point name hides that line instead of showing a blank one.
				if (sp == null || "".equals(sp)) {
					holder.start.setVisibility(View.GONE);
				} else {
					holder.start.setVisibility(View.VISIBLE);
					holder.start.setText(sp);
				}

				if (ep == null || "".equals(ep)) {
					holder.end.setVisibility(View.GONE);

				} else {
					holder.end.setVisibility(View.VISIBLE);
					holder.end.setText(ep);

				}

				UserInfo author = p.getCloudAuthor();

				// showPersonImg is given the author even when it is null. The name is set only for
				// a non-null author.
				UserInfo.showPersonImg(author, holder.siv);
				if (author != null) {
					holder.name.setText(author.getShowName());
				}

				holder.time.setText(MousekeTools.getStandardDate(p
						.getNewFrom()));
				// The count is the default inventory's quantity, made into a string by
				// concatenation with an empty string.
				holder.person_count.setText(p.getInventory()
						.getDefaultInventory().quantity
						+ "");
				holder.price.setText(ShoppingPeople.RMB + p.getSellPrice());
			}
			return convertView;
		}

	}

}
