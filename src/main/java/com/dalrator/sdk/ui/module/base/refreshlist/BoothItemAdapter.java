/*
 * Builds list rows for merchants, each showing an image, the name, a one-line label and the first
 * address with a distance. Rows are inflated once and reused through a holder stored in the view's
 * tag. Sizes, colors, scale type and right-icon visibility are set only when a row is first
 * inflated, while image, text and address visibility are set again on every bind. The
 * three-argument constructor works out the icon sizes from the given width.
 */
package com.dalrator.sdk.ui.module.base.refreshlist;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class BoothItemAdapter extends ListAdapter {

	public BoothItemAdapter(List products) {
		super(products);
	}

	LinearLayout.LayoutParams minIconP, rightIconP;
	int iconWidth, minHeight, layoutPad;

	public BoothItemAdapter(List products, int w, int layoutPad) {
		super(products);
		// The image is four fifths as tall as it is wide; a width of 200 gives 160.
		minHeight = w * 4 / 5;
		minIconP = new LinearLayout.LayoutParams(w, minHeight);
		minIconP.gravity = Gravity.CENTER;

		// The right icon is square, starting at one twentieth of the screen width before
		// getRightSize adjusts it.
		int panSize = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		panSize = (int) MousekeTools.getRightSize(panSize, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(panSize, panSize);
		rightIconP.gravity = Gravity.CENTER;

		iconWidth = w;
		this.layoutPad = layoutPad;

		if ("YOUR_PROJECT_ID".equals("")) {
			hideAddress = true;
		} else {
			hideAddress = false;
		}
	}

	private boolean hideAddress = false;

	public void hideAddress(boolean b) {
		hideAddress = b;
		if ("YOUR_PROJECT_ID".equals("")) {
			hideAddress = true;
		} else {
			hideAddress = false;
		}
	}

	private boolean hideLable = false;

	public void hideLable(boolean b) {
		hideLable = b;
	}

	private boolean hideRightIcon = false;

	/**
	 * Takes effect only for rows inflated after the call, since the icon's visibility is set only
	 * at inflation.
	 */
	public void hideRightIcon(boolean b) {
		hideRightIcon = b;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		if (null == convertView) {
			holder = new MyViewHolder();
			convertView = View.inflate(parent.getContext(),
					A.Y("R.layout.mm_merchant_item"), null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			holder.siv = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_icon"));
			holder.name = (TextView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_name"));
			holder.lable = (TextView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_lable"));
			holder.address = (TextView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_address"));
			holder.rightIcon = (ImageView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_right"));
			holder.rightIcon.setLayoutParams(rightIconP);
			if (hideRightIcon)
				holder.rightIcon.setVisibility(View.GONE);
			else
				holder.rightIcon.setVisibility(View.VISIBLE);
			holder.distance = (TextView) convertView
					.findViewById(A.Y("R.id.mm_merchant_item_dis"));
			// Images are cropped to fill the frame, except in the two SAPE app variants, where the
			// whole image is fitted inside.
			if (!CurrentApp.currentAppIsSAPE()
					&& !CurrentApp.currentAppIsSAPE_booth()) {
				holder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.siv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			holder.siv.setLayoutParams(minIconP);
			holder.name.setLines(1);
			holder.name.setEllipsize(TextUtils.TruncateAt.END);
			holder.lable.setLines(1);
			holder.lable.setEllipsize(TextUtils.TruncateAt.END);
			holder.lable.setGravity(Gravity.CENTER_VERTICAL);

			holder.name.setTextColor(Palette.mainText);
			holder.lable.setTextColor(Palette.secondText);
			holder.address.setTextColor(Palette.secondText);
			int color = Palette.themeColor();
			holder.distance.setTextColor(color);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		// Every item in the list must be a Merchants, or this cast fails.
		Merchants merchants = (Merchants) getItem(position);
		MerchantsImage url = merchants.getFirstImg();
		MerchantsImage.showPimgthumb(url, holder.siv);

		holder.name.setText(merchants.getName());
		String lable = "";
		// The label comes from the merchant's label in the Miaomu app and from its description in
		// every other app.
		if (CurrentApp.currentAppIsMiaomu()) {
			lable = merchants.getLable();
		} else {
			lable = merchants.getDescription();
		}
		// An empty label or the literal text "null" hides the label row whatever hideLable is set
		// to.
		if (lable.equals("") || "null".equals(lable)) {
			holder.lable.setVisibility(View.GONE);
		} else {
			if (hideLable)
				holder.lable.setVisibility(View.GONE);
			else {
				holder.lable.setVisibility(View.VISIBLE);
				holder.lable.setText(lable);
			}
		}
		if (!hideAddress) {
			// Only the first address is shown, with province and city joined with no separator.
			List addressesList = merchants.getAddressesList();
			if (null != addressesList && addressesList.size() > 0) {
				MerchantsAddress merchantsAddress = (MerchantsAddress) addressesList
						.get(0);
				String txt = merchantsAddress.province + merchantsAddress.city;
				holder.address.setText(txt);
				// 计算距离
				holder.distance.setText(MerchantsTool
						.getDistanceToSaleAddress(merchantsAddress));

				// The address layout is looked up on every bind because the holder does not keep
				// it, and its visibility is set each time because rows are reused.
				convertView.findViewById(
						A.Y("R.id.mm_merchant_item_address_layout"))
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(
						A.Y("R.id.mm_merchant_item_address_layout"))
						.setVisibility(View.GONE);
			}
		} else {
			convertView.findViewById(
					A.Y("R.id.mm_merchant_item_address_layout"))
					.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MyViewHolder {
		SpotliveImageView siv;
		TextView name;
		TextView address;
		TextView distance;
		TextView lable;
		ImageView rightIcon;
	}
}
