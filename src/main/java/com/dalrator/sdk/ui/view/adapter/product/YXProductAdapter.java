/*
 * Fills product rows with each MerchantsProduct's image, name, sell price, third-party price,
 * store price and total sold count. getView reuses a passed-in row and its cached MyViewHolder;
 * otherwise it inflates the row layout and looks up the views once. The editing, notify and
 * cart-listener hooks required by BaseProductAdapter are all empty here, so this adapter only
 * displays products.
 */
package com.dalrator.sdk.ui.view.adapter.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.adapters.BaseProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;

import java.util.List;

public class YXProductAdapter extends BaseProductAdapter {

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView sellCount;// 总销量
		TextView currentPrice;// 优惠价
		TextView price_show;// 显示价
		TextView price_meituan;// 美团价
	

	}
	
	public YXProductAdapter(List data) {
		super(data);
	}

	@Override
	public void showProductDetailsAndHideEditNum() {
		
	}

	@Override
	public void showProductDetailsAndShowEditNum() {
		
		
	}

	@Override
	public void notifyDatas() {
		
		
	}

	@Override
	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		
		
	}
	
	@Override
	public void canEditProductDetails() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = View.inflate(parent.getContext(), A.Y("R.layout.product_item_yx"), null);
			viewHolder.siv = (SpotliveImageView) convertView.findViewById(A.Y("R.id.product_item_yx_icon"));
			viewHolder.name = (TextView) convertView.findViewById(A.Y("R.id.product_item_yx_name"));
			viewHolder.sellCount = (TextView) convertView.findViewById(A.Y("R.id.goods_item_sellcount"));
			viewHolder.currentPrice = (TextView) convertView.findViewById(A.Y("R.id.product_item_yx_price_sell"));
			viewHolder.price_show = (TextView) convertView.findViewById(A.Y("R.id.product_item_yx_price_show"));
			viewHolder.price_meituan = (TextView) convertView.findViewById(A.Y("R.id.product_item_yx_price_meituan"));
			// The theme colour is set only when the row is first created; recycled rows keep the
			// colour already on their view.
			viewHolder.currentPrice.setTextColor(Palette.themeColor());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		// Reads the item straight from the data list inherited from BaseProductAdapter and casts
		// it, so every entry must be a MerchantsProduct.
		MerchantsProduct product = (MerchantsProduct) data.get(position);
		String name = product.getName();
		viewHolder.name.setText(name);
		double sellPrice = product.getSellPrice();
		double showPrice = product.getShowPrice();
		// String.valueOf on a double always shows a decimal part, so a price of 12 is displayed as
		// the currency symbol followed by 12.0.
		String sellprice = ShoppingPeople.RMB + String.valueOf(sellPrice);
		viewHolder.currentPrice.setText(sellprice);
		
		String meituanPrice = "美团价:" + ShoppingPeople.RMB + String.valueOf(product.getMeituanPrice());
		viewHolder.price_meituan.setText(meituanPrice);

		// Both branches set visibility because rows are recycled: a row hidden for a product with
		// no store price must be shown again for one that has it. A zero or negative store price
		// hides the field.
		if (showPrice > 0) {
			viewHolder.price_show.setVisibility(View.VISIBLE);
			String showprice = "门市价:" + ShoppingPeople.RMB + String.valueOf(showPrice);
			viewHolder.price_show.setText(showprice);
		} else {
			viewHolder.price_show.setVisibility(View.GONE);
		}

		// A tab character separates the sold label from the total count.
		String sold = "已售" + "\t" + product.getTotalMainSold();
		viewHolder.sellCount.setText(sold);
		MerchantsImage.showPimgthumb(product.getFirstImg(), viewHolder.siv);

		return convertView;
	}

}
