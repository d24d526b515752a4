/*
 * Lays out a titled block of up to five item images: one tall tile and four half-height tiles, all
 * sized from the screen width. getView inflates the layout once and caches its child views in
 * fields. initView reads those fields and the item stored by getView, so it must run after
 * getView. It sets the title, fetches the child items, sizes the tiles from the first item's
 * bitmap proportions, then binds the five slots by index.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class WavelineHood extends TouchParent implements
		TouchSetItemInterface {

	public WavelineHood(Context context) {
		super(context);
	}

	LinearLayout mainLayout;
	TextView mainTitle;
	SpotliveImageView img_0;
	SpotliveImageView img_1;
	SpotliveImageView img_2;
	SpotliveImageView img_3;
	SpotliveImageView img_4;
	View img_0Right;
	View img_12bottom;
	View img_1Right;
	View img_3Right;

	List showItems;

	LinearLayout.LayoutParams img_0P;
	LinearLayout.LayoutParams img_0_RightP;
	LinearLayout.LayoutParams img_12_bottomP;
	LinearLayout.LayoutParams img_1_RightP;
	LinearLayout.LayoutParams imgOtherP;

	/**
	 * Binds a slot to the showItems entry at the same index. When the list is shorter, for example
	 * three items for slot 3, the slot is made INVISIBLE rather than GONE, so it still keeps its
	 * space in the layout.
	 */
	private void showImg(int index) {
		int size = showItems.size();
		boolean hasItem = false;
		Item item = null;
		if (!(index > size - 1)) {
			hasItem = true;
			item = (Item) showItems.get(index);
		}
		switch (index) {
		case 0:
			if (!hasItem)
				img_0.setVisibility(View.INVISIBLE);
			else
				showImg(img_0, item);
			break;
		case 1:
			if (!hasItem)
				img_1.setVisibility(View.INVISIBLE);
			else
				showImg(img_1, item);
			break;
		case 2:
			if (!hasItem)
				img_2.setVisibility(View.INVISIBLE);
			else
				showImg(img_2, item);
			break;
		case 3:
			if (!hasItem)
				img_3.setVisibility(View.INVISIBLE);
			else
				showImg(img_3, item);
			break;
		case 4:
			if (!hasItem)
				img_4.setVisibility(View.INVISIBLE);
			else
				showImg(img_4, item);
			break;
		}
	}

	/**
	 * Visibility is reset to VISIBLE because a slot hidden by an earlier initView would otherwise
	 * stay hidden. Taps are filtered through AvoidDoubleClick before the item opens its next
	 * module.
	 */
	private void showImg(SpotliveImageView img, final Item item) {
		img.setVisibility(View.VISIBLE);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		item.showImg(img, "explorer", parentItem);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble())
					return;
				item.displayNextModule(mContext);
			}
		});
	}

	@Override
	public int getChildHeight() {
		return height_warp;
	}

	@Override
	public View getView(Item item) {
		// Stored on every call so that initView works on the latest item even when the cached
		// layout is returned below.
		this.item = item;
		if (mainLayout == null) {
			mainLayout = (LinearLayout) View.inflate(mContext,
					A.Y("R.layout.waveline_hood"), null);
			mainLayout.setPadding(0, pad_total_layout, 0, pad_total_layout);
			mainTitle = (TextView) mainLayout
					.findViewById(A.Y("R.id.waveline_main_title"));
			img_0 = (SpotliveImageView) mainLayout
					.findViewById(A.Y("R.id.waveline_img_0"));
			img_1 = (SpotliveImageView) mainLayout
					.findViewById(A.Y("R.id.waveline_img_1"));
			img_2 = (SpotliveImageView) mainLayout
					.findViewById(A.Y("R.id.waveline_img_2"));
			img_3 = (SpotliveImageView) mainLayout
					.findViewById(A.Y("R.id.waveline_img_3"));
			img_4 = (SpotliveImageView) mainLayout
					.findViewById(A.Y("R.id.waveline_img_4"));

			img_0Right = mainLayout.findViewById(A.Y("R.id.waveline_img_0_rightpad"));
			img_12bottom = mainLayout.findViewById(A.Y("R.id.waveline_12_bottom"));
			img_1Right = mainLayout.findViewById(A.Y("R.id.waveline_1_rightpad"));
			img_3Right = mainLayout.findViewById(A.Y("R.id.waveline_3_rightpad"));
		}
		return mainLayout;
	}

	@Override
	public void initView() {
		// The title is hidden when the item asks for that or when its title is null or empty.
		// Otherwise it is shown with bottom padding top_pad and the item's title colour.
		if (MousekeTools.hideTitle(item)) {
			mainTitle.setVisibility(View.GONE);
		} else {
			String title = item.getTitle();
			if (title != null && !"".equals(title)) {
				mainTitle.setVisibility(View.VISIBLE);
				mainTitle.setPadding(0, 0, 0, top_pad);
				mainTitle.setText(title);
				mainTitle.setTextColor(item.getTitleColor());
			} else {
				mainTitle.setVisibility(View.GONE);
			}
		}

		// three columns separated by two 1px dividers
		int width = (SpotliveTabBarRootActivity.getScreenWidth() - 2) / (3);
		// With no child items, nothing below runs, and the tiles keep their previous sizes and
		// images.
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		
		if (showItems == null || showItems.size() == 0)
			return;
		
		Item firstItem = (Item) showItems.get(0);
		BitmapDisplaySize size = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(width,
				firstItem);
		// Example: width 360 and a bitmap height of 240 give bigHeight 241 and half tiles of (241
		// - 1) / 2 = 120. Two half tiles plus a 1px divider then total 241, the tall tile's
		// height.
		int bigHeight = size.getHeight()+1;
		img_0P = new LinearLayout.LayoutParams(width, bigHeight);
		imgOtherP = new LinearLayout.LayoutParams(width, (bigHeight-1)/2);
		// Each divider is 1px thick and stretches along the other axis.
		img_0_RightP = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
		img_12_bottomP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		img_1_RightP = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);

		img_0.setLayoutParams(img_0P);

		img_1.setLayoutParams(imgOtherP);
		img_2.setLayoutParams(imgOtherP);

		img_3.setLayoutParams(imgOtherP);
		img_4.setLayoutParams(imgOtherP);
		
		img_0Right.setLayoutParams(img_0_RightP);
		img_12bottom.setLayoutParams(img_12_bottomP);
		img_1Right.setLayoutParams(img_1_RightP);
		img_3Right.setLayoutParams(img_1_RightP);

		// Each of slots 0 to 4 is bound in turn, and showImg(int) hides any slot past the end of
		// showItems.
		showImg(0);
		showImg(1);
		showImg(2);
		showImg(3);
		showImg(4);
	}

}
