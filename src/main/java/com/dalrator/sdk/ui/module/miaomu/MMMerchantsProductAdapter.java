/*
 * Binds a list of merchant products to rows showing a thumbnail, name, short description, current
 * price and struck-through original price. A row view is inflated once and its children are cached
 * in MyViewHolder through the view tag; each getView call then rebinds the text, prices and image
 * for that position. Sizes come from the screen width in the constructor, and whether the current
 * app is Miaomu decides line counts and whether the description and original price are shown.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class MMMerchantsProductAdapter extends BaseProductAdapter {

	Context context;
	/**
	 * Raw list expected to hold MerchantsProduct objects, since getView casts each entry.
	 * setMdatas replaces the reference, so it must not be null: getCount calls size on it.
	 */
	List mDatas;
	
	private int txtSize = DalratorConfSetting.window_title_txtsize - 2;
	
	/**
	 * Passed as the last argument of setImageUrl; set only through asUserInfoIcon().
	 */
	boolean asUserInfoIcon = false;

	int iconWidth;
	int minHeight;
	int layoutPad;
	LinearLayout.LayoutParams minIconP, currentIconP;

	/**
	 * Delegates with a null context, so context stays null; getView inflates rows from the
	 * parent's context. A null list keeps the empty list created by the other constructor.
	 */
	public MMMerchantsProductAdapter(List products) {
		this((Context) null);
		if (products != null)
			mDatas = products;
	}

	public MMMerchantsProductAdapter(Context c) {
		super(null);
		context = c;
		// The icon width is a quarter of the screen width and the minimum height four fifths of
		// that; on a 720-pixel screen that is 180 by 144, with 12 pixels of row padding.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		minHeight = iconWidth * 4 / 5;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		mDatas = new ArrayList();
	}

	public void asUserInfoIcon() {
		asUserInfoIcon = true;
	}

	public void setMdatas(List mDatas) {
		this.mDatas = mDatas;
	}

	public void setProducts(List products) {
		setMdatas(products);
	}

	/**
	 * Call this after setMdatas or setProducts so the list redraws with the new data.
	 */
	public void notifyDatas() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder = null;
		if (convertView == null) {
			myViewHolder = new MyViewHolder();
			convertView = View.inflate(parent.getContext(),
					ResourceLookup.getResourceId("R.layout.choose_tirekind_goods_item"), null);

			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);

			myViewHolder.siv = (SpotliveImageView) convertView
					.findViewById(ResourceLookup.getResourceId("R.id.goods_item_icon"));
			myViewHolder.name = (TextView) convertView
					.findViewById(ResourceLookup.getResourceId("R.id.goods_item_name"));
			myViewHolder.desc = (TextView) convertView
					.findViewById(ResourceLookup.getResourceId("R.id.goods_item_desc"));
			myViewHolder.currentPrice = (TextView) convertView
					.findViewById(ResourceLookup.getResourceId("R.id.goods_item_price"));
			myViewHolder.yuanjia = (TextView) convertView
					.findViewById(ResourceLookup.getResourceId("R.id.goods_item_price_yuanjia"));
			// The strike-through marks the original price as crossed out; anti-aliasing is set in
			// the same call because setFlags replaces the whole flag set.
			myViewHolder.yuanjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			myViewHolder.siv.setLayoutParams(minIconP);
			myViewHolder.name.setTextSize(txtSize - 1);
			myViewHolder.desc.setTextSize(txtSize - 3);
			myViewHolder.currentPrice.setTextSize(txtSize - 2);
			myViewHolder.yuanjia.setTextSize(txtSize - 3);
			myViewHolder.desc.setSingleLine();
			// Miaomu shows a one-line name plus the description; other apps give the name two
			// lines and hide the description.
			if (CurrentApp.currentAppIsMiaomu()) {
				myViewHolder.name.setSingleLine();
				myViewHolder.desc.setVisibility(View.VISIBLE);
			} else {
				myViewHolder.name.setLines(2);
				myViewHolder.desc.setVisibility(View.GONE);
			}
			
			myViewHolder.name.setTextColor(AppColors.textColor);
			myViewHolder.desc.setTextColor(AppColors.textColor);
			myViewHolder.currentPrice.setTextColor(AppColors.priceColor);
			myViewHolder.yuanjia.setTextColor(Color.GRAY);
			convertView.setBackgroundResource(ResourceLookup.getResourceId("R.drawable.listview_bg_item"));
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}
		MerchantsProduct mp = (MerchantsProduct) mDatas.get(position);

		myViewHolder.desc.setText(mp.getShortDescription());
		String name = mp.getName();
		myViewHolder.name.setVisibility(View.VISIBLE);
		myViewHolder.name.setText(name);

		String currentP = "";
		String orginalP = "";
		// Prices come from the default price; without one the row shows "未设置" and no original
		// price. A zero retail price displays as "¥0.0".
		MerchantsBasePrice basePrice = mp.getPricing().getDefaultPrice();
		if (basePrice != null) {
			currentP = "¥" + basePrice.price;
			AyLog.d("Secret",
					"basePrice.manufacturerRetailPrice => "
							+ basePrice.manufacturerRetailPrice);
			if (basePrice.manufacturerRetailPrice - 0.0 == 0.0) {
				orginalP = "¥0.0";
			} else
				orginalP = "¥" + basePrice.manufacturerRetailPrice;
		} else
			currentP = "未设置";
		if (!currentP.equals("")) {
			myViewHolder.currentPrice.setVisibility(View.VISIBLE);
			myViewHolder.currentPrice.setText(currentP);
		}
		if (!orginalP.equals("")) {
			// Even when an original price exists, Miaomu hides it; its text is still set.
			if (CurrentApp.currentAppIsMiaomu()) {
				myViewHolder.yuanjia.setVisibility(View.GONE);				
			} else {
				myViewHolder.yuanjia.setVisibility(View.VISIBLE);
			}
			myViewHolder.yuanjia.setText(orginalP);
		} else {
			myViewHolder.yuanjia.setVisibility(View.GONE);
		}

		// Resets to the fallback so a recycled row never keeps the previous product's picture when
		// this product has no image.
		myViewHolder.siv
				.setImageResource(DalratorConfSetting.defaultFallbackResource);

		List productImgs = mp.getProductImgs();
		MerchantsImage mi = null;
		// Only the first product image is shown.
		if (productImgs.size() > 0)
			mi = (MerchantsImage) productImgs.get(0);
		if (mi != null) {

			// The height is the image scaled to the fixed icon width. Below the minimum the shared
			// minimum params are used: on a 720-pixel screen a height of 100 gives 180 by 144,
			// while 200 gives new params of 180 by 200.
			int h = MousekeTools
					.getBitmapDisplaySizeFromMerchantsImageAndWidth(iconWidth,
							mi).getHeight();
			if (h < minHeight) {
				myViewHolder.siv.setLayoutParams(minIconP);
			} else {
				currentIconP = new LinearLayout.LayoutParams(iconWidth, h);
				myViewHolder.siv.setLayoutParams(currentIconP);
			}

			// The thumbnail state is kept in the holder and passed to the image view with the URL.
			myViewHolder.pis = MousekeTools.getImagePis(mi.id + "", "0",
					DalratorConfSetting.backGroundImageSize, "pimgthumb", "0"
							+ "_" + "0");
			String url = MousekeTools.makeMerchantsImageUrl(mi, myViewHolder.pis);

			AyLog.d("SearchGoodsAdapter", url);

			myViewHolder.siv.setImageUrl("true", url, myViewHolder.pis, null,
					Integer.valueOf(DalratorConfSetting.defaultFallbackResource),
					asUserInfoIcon);
		}

		return convertView;
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name, desc, currentPrice, yuanjia;
		PostImageState pis;
	}

}
