/*
 * Renders each product as a card with a fixed-width image, the name, the sell price, the show
 * price struck through, and a countdown when the end time lies in the future. All sizes are
 * derived once in the constructor from the width it is given. setProducts must be called before
 * the list asks for a count, because getCount dereferences products. Row views are reused through
 * a ViewHolder stored as the view tag.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class AbreastOneItemAdapter extends BaseAdapter {

	private Context context;
	private List products;

	/**
	 * The constructor overwrites this with the width it is given.
	 */
	private int width_P = SpotliveTabBarRootActivity.getScreenWidth();
	private int pad = 0;
	private int imgWidth = 0;

	private int txtSize = DalratorConfSetting.window_title_txtsize - 3;
	private LinearLayout.LayoutParams mainP;

	/**
	 * For a width of 810: pad = 20, so the image width is 770, the side margins are 20 and the top
	 * and bottom margins are 10. The clock icon is sized to 810 / 15 = 54.
	 */
	public AbreastOneItemAdapter(Context context, int gridview_item_img_w) {
		this.context = context;
		this.width_P = gridview_item_img_w;
		pad = width_P / 40;
		imgWidth = gridview_item_img_w - pad * 2;
		mainP = new LinearLayout.LayoutParams(imgWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainP.setMargins(pad, pad / 2, pad, pad / 2);
		int textViewWidth = width_P / 15;
		left = MousekeTools.setDrawableSize(context,
				A.Y("R.drawable.shop_simple_time"), textViewWidth);

	}

	/**
	 * endTime is read as epoch seconds, and an unparsable value becomes 0, so it returns null.
	 * Example: 90061 seconds left gives day 1, hour 1, minute 1, second 1, shown as "01天01:01:01".
	 * Days are not capped. The one-character day marker is coloured as secondary text, and the
	 * digits on either side use the price colour.
	 */
	private SpannableStringBuilder getTimingString(String endTime) {
		long endSeconds = 0;
		try {
			endSeconds = Long.parseLong(endTime);
		} catch (Exception e) {
		}
		SpannableStringBuilder builder = null;
		long secondL = endSeconds - System.currentTimeMillis() / 1000;
		String daysS, hoursS, minuteS, secondS;
		if (secondL <= 0) {
			return null;
		} else {
			int day = (int) (secondL / 86400);
			daysS = day < 10 ? "0" + day : "" + day;
			int hour = (int) (secondL % 86400 / 3600);
			hoursS = hour < 10 ? "0" + hour : "" + hour;
			int minute = (int) (secondL % 3600 / 60);
			minuteS = minute < 10 ? "0" + minute : "" + minute;
			int second = (int) (secondL % 60);
			secondS = second < 10 ? "0" + second : "" + second;
			String lastStr = daysS + "天" + hoursS + ":" + minuteS + ":" + secondS;
			builder = new SpannableStringBuilder(lastStr);
			builder.setSpan(new ForegroundColorSpan(Palette.price), 0, daysS.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Palette.secondText),
					daysS.length(), daysS.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Palette.price),
					daysS.length() + 1, lastStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Sizes, colours and the strike-through flag are applied only when a row is first
		// inflated; recycled rows keep them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, A.Y("R.layout.abreast_one_item"),
					null);
			holder.main = (LinearLayout) convertView.findViewById(A
					.Y("R.id.abreast_layout"));
			holder.main.setLayoutParams(mainP);
			holder.siv = (SpotliveImageView) convertView.findViewById(A
					.Y("R.id.abreast_item_img"));
			holder.name = (TextView) convertView.findViewById(A
					.Y("R.id.abreast_item_name"));
			holder.price = (TextView) convertView.findViewById(A
					.Y("R.id.abreast_item_price"));
			holder.oldPrice = (TextView) convertView.findViewById(A
					.Y("R.id.abreast_item_old_price"));
			holder.timeTitle = (TextView) convertView.findViewById(A
					.Y("R.id.abreast_item_time_title"));
			holder.time = (TextView) convertView.findViewById(A
					.Y("R.id.abreast_item_time"));
			holder.name.setTextSize(txtSize);
			holder.price.setTextSize(txtSize);
			holder.oldPrice.setTextSize(txtSize - 2);
			holder.timeTitle.setTextSize(txtSize - 2);
			holder.time.setTextSize(txtSize - 2);
			holder.name.setTextColor(Palette.mainText);
			holder.price.setTextColor(Palette.mainText);
			holder.oldPrice.setTextColor(Palette.secondText);
			holder.timeTitle.setTextColor(Palette.secondText);
			holder.price.setTextColor(Palette.price);
			holder.oldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setBackgroundColor(Palette.white);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MerchantsProduct product = (MerchantsProduct) products.get(position);
		MerchantsImage firstImg = product.getFirstImg();
		if (firstImg != null) {
			// The height comes from the helper for the fixed image width. Without an image, the
			// fallback resource is set and the view is hidden.
			int imgHeight = MousekeTools
					.getBitmapDisplaySizeFromMerchantsImageAndWidth(imgWidth,
							firstImg).getHeight();
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			firstImg.showPimg(holder.siv);
			holder.siv.setVisibility(View.VISIBLE);
			holder.siv.setLayoutParams(p);
		} else {
			holder.siv
					.setImageResource(DalratorConfSetting.defaultFallbackResource);
			holder.siv.setVisibility(View.GONE);
		}
		String name = product.getName();
		holder.name.setText(name);
		String oldPrice = product.getShowPrice() + "";
		String price = product.getSellPrice() + "";
		holder.oldPrice.setText(ShoppingPeople.RMB + oldPrice);
		holder.price.setText(ShoppingPeople.RMB + price);
		SpannableStringBuilder timingStr = getTimingString(product.getEndOfTime());
		// Both visibility branches are set explicitly because a recycled row may still carry the
		// state of another product.
		if (timingStr == null) {
			holder.timeTitle.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
		} else {
			holder.timeTitle.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.timeTitle.setText("还剩:");
			holder.time.setText(timingStr);
			holder.timeTitle.setCompoundDrawables(left, null, null, null);
		}

		return convertView;
	}

	/** 存放控件 */
	class ViewHolder {
		LinearLayout main;
		SpotliveImageView siv;
		TextView name;
		TextView timeTitle;
		TextView time;
		TextView oldPrice;
		TextView price;
	}
	/**
	 * Created in the constructor and set as the left drawable of the time title.
	 */
	private Drawable left;

	/**
	 * Keeps the caller's list reference; the caller calls notifyDataSetChanged afterwards.
	 */
	public void setProducts(List products) {
		this.products = products;
	}

}
