/*
 * Lays out forum messages as rows of three square thumbnails, each showing a message's first
 * image. Sizes come from the screen width once per instance. getCount turns the message count into
 * a row count, and getView maps row p to messages 3p to 3p+2, hiding any slot that has no message
 * or no image. Row views are reused through ViewHolder.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class PersonalSpaceGridAdapter extends ForumMessageBaseAdapter {
	/**
	 * pad is 1/200 of the screen width, and imgSize fills the width with three squares after six
	 * pads (a left and right margin on each). For a width of 1080, pad is 5 and imgSize is (1080 -
	 * 30) / 3 = 350, so a row spans 3 × (350 + 10) = 1080.
	 */
	private int pad = SpotliveTabBarRootActivity.getScreenWidth() / 200;
	private int imgSize = (SpotliveTabBarRootActivity.getScreenWidth() - pad * 6) / 3;
	private LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
			imgSize, imgSize);

	public PersonalSpaceGridAdapter(Context context) {
		super(context);
		// All nine image slots share this one params object, so these margins apply to every
		// thumbnail.
		iconParams.setMargins(pad, pad, pad, pad);
	}

	// Each row shows up to three messages
	@Override
	public int getCount() {
		// This rounds up: 7 messages give 2 full rows plus 1, which is 3 rows, and an empty list
		// gives 0.
		int count = messages.size() / 3;
		if (messages.size() % 3 > 0) {
			count += 1;
		}
		AyLog.d("PersonalSpaceGrid", "count = " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The item is the row position itself, and getItemId is always 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when there is no recycled view, and its holder is cached on the
		// view's tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					A.Y("R.layout.personal_space_grid_item"), null);
			viewHolder.img1 = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.personal_space_grid_item_1"));
			viewHolder.img2 = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.personal_space_grid_item_2"));
			viewHolder.img3 = (SpotliveImageView) convertView
					.findViewById(A.Y("R.id.personal_space_grid_item_3"));

			viewHolder.img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.img3.setScaleType(ImageView.ScaleType.CENTER_CROP);

			viewHolder.img1.setLayoutParams(iconParams);
			viewHolder.img2.setLayoutParams(iconParams);
			viewHolder.img3.setLayoutParams(iconParams);

			convertView.setBackgroundColor(Palette.white);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For example, row 2 starts at message 6.
		int index = position * 3;
		// Past the end of the list, get throws and the catch hides the slot, which is how a short
		// last row shows only its filled slots. Recycled rows rely on the VISIBLE call below to
		// re-show a slot hidden in an earlier use.
		try {
			MerchantsImage img1 = ((ForumMessage) messages.get(index))
					.getFirstImg();
			if (null != img1) {
				// The image state is built for the configured background image size and kept in
				// the holder; it is used both to build the URL and to load the image.
				viewHolder.pis1 = MousekeTools.getImagePis(img1.id + "", "0",
						DalratorConfSetting.backGroundImageSize, "pimg", "0_0");
				String url = MousekeTools.makeMerchantsImageUrl(img1,
						viewHolder.pis1);

				viewHolder.img1.setImageUrl(url, viewHolder.pis1, null, true,
						DalratorConfSetting.defaultFallbackResource);
				viewHolder.img1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img1.setVisibility(View.GONE);
		}
		try {
			MerchantsImage img2 = ((ForumMessage) messages.get(index + 1))
					.getFirstImg();
			if (null != img2) {
				viewHolder.pis2 = MousekeTools.getImagePis(img2.id + "", "0",
						DalratorConfSetting.backGroundImageSize, "pimg", "0_0");
				String url = MousekeTools.makeMerchantsImageUrl(img2,
						viewHolder.pis2);

				viewHolder.img2.setImageUrl(url, viewHolder.pis2, null, true,
						DalratorConfSetting.defaultFallbackResource);
				viewHolder.img2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img2.setVisibility(View.GONE);
		}
		try {
			MerchantsImage img3 = ((ForumMessage) messages.get(index + 2))
					.getFirstImg();
			if (null != img3) {
				viewHolder.pis3 = MousekeTools.getImagePis(img3.id + "", "0",
						DalratorConfSetting.backGroundImageSize, "pimg", "0_0");
				String url = MousekeTools.makeMerchantsImageUrl(img3,
						viewHolder.pis3);

				viewHolder.img3.setImageUrl(url, viewHolder.pis3, null, true,
						DalratorConfSetting.defaultFallbackResource);
				viewHolder.img3.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img3.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			viewHolder.img3.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a row's three image views and the image state last used for each of them.
	 */
	static class ViewHolder {
		PostImageState pis1;
		PostImageState pis2;
		PostImageState pis3;
		SpotliveImageView img1;
		SpotliveImageView img2;
		SpotliveImageView img3;
	}
}
