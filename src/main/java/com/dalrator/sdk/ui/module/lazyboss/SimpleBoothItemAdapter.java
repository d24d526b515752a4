/*
 * Builds list rows for booths, each showing a thumbnail, the booth name, a "have a look" label and
 * a right-arrow icon; tapping a row opens the booth's details. Image sizes are worked out once in
 * the constructor and shared by every row.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothListViewAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SimpleBoothItemAdapter extends BaseBoothListViewAdapter {
	public SimpleBoothItemAdapter(Context context) {
		super(context);

		// The thumbnail is a fifth of the screen wide and 4/5 of that high, e.g. 216 x 172 px on a
		// 1080 px screen; the arrow is a square of screenWidth/20, passed through getRightSize.
		int imageSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		minHeight = imageSize * 4 / 5;
		minIconP = new LinearLayout.LayoutParams(imageSize, minHeight);
		minIconP.gravity = Gravity.CENTER;
		imageSize = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity
				.getScreenWidth() / 20, 0, 0);
		rightIconP = new LinearLayout.LayoutParams(imageSize, imageSize);
		rightIconP.gravity = Gravity.CENTER;
	}

	int minHeight;
	LinearLayout.LayoutParams minIconP;
	LinearLayout.LayoutParams rightIconP;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only when there is no recycled row; a recycled row
		// reuses the holder stored in its tag, so layout params are set just once per row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, A.Y("R.layout.simple_booth_item"), null);
			holder.booth_icon = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.simple_booth_item_icon"));
			holder.booth_name = (TextView) convertView
					.findViewById(A.Y("R.id.simple_booth_item_name"));
			holder.txt_enter = (TextView) convertView
					.findViewById(A.Y("R.id.simple_booth_item_enter"));
			holder.right_icon = (ImageView) convertView
					.findViewById(A.Y("R.id.simple_booth_item_right"));
			holder.booth_icon.setLayoutParams(minIconP);
			holder.right_icon.setLayoutParams(rightIconP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Data and the click listener are rebound on every call, so a recycled row opens the booth
		// it now shows rather than an earlier one.
		final Merchants item = (Merchants) getItem(position);
		MerchantsImage.showPimgthumb(item.getFirstImg(), holder.booth_icon);
		holder.booth_name.setText(item.getName());
		holder.txt_enter.setText(MousekeTools.getTextFromResId(mContext,
				"_have_a_look_"));
		holder.right_icon.setImageResource(MousekeTools.getRightIconRes());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					Merchants.showBoothDetails(mContext, item);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so that rebinding skips findViewById.
	 */
	class ViewHolder {
		SpotliveImageView booth_icon;
		TextView booth_name;
		TextView txt_enter;
		ImageView right_icon;
	}

}
