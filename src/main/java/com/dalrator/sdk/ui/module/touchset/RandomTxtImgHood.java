/*
 * Lays out a grid of image cards, four per row, for the child items of one parent item. getView
 * must be called first to store the item and create the vertical container; initView then loads
 * the items and appends one inflated row per four of them. Each card shows a remote image that
 * opens the next screen on tap, plus a title and subtitle. The first card's measured line counts
 * are then copied to every title and subtitle in all rows so the text areas line up.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class RandomTxtImgHood extends TouchParent implements TouchSetItemInterface {

	/**
	 * Cards per row; it sets both the image width divisor and the row count.
	 */
	private static final int cloum = 4;

	private LinearLayout mainLayout;
	private List<Item> showItems;
	/**
	 * Created once and shared by every image in every row.
	 */
	private LinearLayout.LayoutParams imgP;

	public RandomTxtImgHood(Context context) {
		super(context);
	}

	private LinearLayout initLineLayout(int line) {
		LinearLayout layout = (LinearLayout) View.inflate(mContext,
				A.Y("R.layout.hood_random_txt_img"), null);

		LinearLayout ll0 = (LinearLayout) layout.findViewById(A.Y("R.id.hood_random_0_layout"));
		LinearLayout ll1 = (LinearLayout) layout.findViewById(A.Y("R.id.hood_random_1_layout"));
		LinearLayout ll2 = (LinearLayout) layout.findViewById(A.Y("R.id.hood_random_2_layout"));
		LinearLayout ll3 = (LinearLayout) layout.findViewById(A.Y("R.id.hood_random_3_layout"));

		SpotliveImageView sliv0 = (SpotliveImageView) layout.findViewById(A.Y("R.id.hood_random_0_img"));
		SpotliveImageView sliv1 = (SpotliveImageView) layout.findViewById(A.Y("R.id.hood_random_1_img"));
		SpotliveImageView sliv2 = (SpotliveImageView) layout.findViewById(A.Y("R.id.hood_random_2_img"));
		SpotliveImageView sliv3 = (SpotliveImageView) layout.findViewById(A.Y("R.id.hood_random_3_img"));

		TextView title0 = (TextView) layout.findViewById(A.Y("R.id.hood_random_0_title"));
		TextView title1 = (TextView) layout.findViewById(A.Y("R.id.hood_random_1_title"));
		TextView title2 = (TextView) layout.findViewById(A.Y("R.id.hood_random_2_title"));
		TextView title3 = (TextView) layout.findViewById(A.Y("R.id.hood_random_3_title"));

		TextView subtitle0 = (TextView) layout.findViewById(A.Y("R.id.hood_random_0_subtitle"));
		TextView subtitle1 = (TextView) layout.findViewById(A.Y("R.id.hood_random_1_subtitle"));
		TextView subtitle2 = (TextView) layout.findViewById(A.Y("R.id.hood_random_2_subtitle"));
		TextView subtitle3 = (TextView) layout.findViewById(A.Y("R.id.hood_random_3_subtitle"));

		// Offset of this row's first item; row 3 starts at item 12.
		int position = line * 4;
		// Any exception here, such as an index past the end of showItems, hides this slot and
		// those after it. A missing first item makes the whole row GONE; later empty slots turn
		// INVISIBLE so their space is kept and the remaining cards keep full-row widths.
		try {
			Item item0 = showItems.get(0 + position);
			showImg(sliv0, item0);
			// Only the first item of the list (row 0, slot 0) triggers the measurement that later
			// sizes all cards.
			showTitle(title0, item0, position == 0);
			showSubTitle(subtitle0, item0, position == 0);
		} catch (Exception e) {
			ll0.setVisibility(View.GONE);
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
		}

		try {
			Item item1 = showItems.get(1 + position);
			showImg(sliv1, item1);
			showTitle(title1, item1, false);
			showSubTitle(subtitle1, item1, false);
		} catch (Exception e) {
			ll1.setVisibility(View.INVISIBLE);
			ll2.setVisibility(View.INVISIBLE);
			ll3.setVisibility(View.INVISIBLE);
		}

		try {
			Item item2 = showItems.get(2 + position);
			showImg(sliv2, item2);
			showTitle(title2, item2, false);
			showSubTitle(subtitle2, item2, false);
		} catch (Exception e) {
			ll2.setVisibility(View.INVISIBLE);
			ll3.setVisibility(View.INVISIBLE);
		}

		try {
			Item item3 = showItems.get(3 + position);
			showImg(sliv3, item3);
			showTitle(title3, item3, false);
			showSubTitle(subtitle3, item3, false);
		} catch (Exception e) {
			ll3.setVisibility(View.INVISIBLE);
		}

		return layout;
	}

	private void showImg(SpotliveImageView image, final Item item) {
		// Width = (screen width - 2 * padding) / 4, using integer division: 720 - 2 = 718, / 4 =
		// 179. The height comes from the first item passed in and then stays fixed for all cards.
		if (imgP == null) {
			int width = (SpotliveTabBarRootActivity.getScreenWidth() - this.currentLayoutPad * 2)
					/ cloum;
			imgP = new LinearLayout.LayoutParams(width,
					MousekeTools.getBitmapDisplaySizeFromItemAndWidth(width,
							item).getHeight());
		}
		image.setLayoutParams(imgP);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The state is keyed on the item id as a string; the URL joins it with the inherited
		// parentItem and the item's time.
		PostImageState postImageState = MousekeTools.getImagePis(item.getItemId()
				+ "", "0", DalratorConfSetting.backGroundImageSize, "explorer",
				"0_0");
		String url = MousekeTools.makeImageUrl(parentItem, item.getTime(),
				postImageState);
		image.setImageUrl(item.getImage(), url, postImageState, null,
				DalratorConfSetting.defaultFallbackResource);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick suppresses rapid repeat taps. The item's type must parse as an
				// integer, or Integer.parseInt throws NumberFormatException inside the click.
				if (AvoidDoubleClick.clickAble() && (null != item)) {
					MousekeTools.displayNextUi(item.getItemId(),
							item.getParentId(), Integer.parseInt(item.getType()),
							item.getOption1(), item.getSpotLayout(),
							SpotLiveEngine.userInfo, mContext);
				}
			}
		});
	}

	/** 记录title行数 */
	int titleLines = -1;
	/** 记录subTitle行数 */
	int subTitleLines = -1;

	private void showTitle(final TextView view, final Item item,
			boolean updateSize) {
		// Titles here are centred vertically rather than horizontally.
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(pad_total_layout / 2, pad_total_layout / 2,
				pad_total_layout / 2, pad_total_layout / 2);
		view.setText(item.getTitle());
		view.setTextColor(item.getTitleColor());
		if (updateSize) {
			// The zero-delay post defers the line-count read until the text just set has been laid
			// out by the view.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					titleLines = view.getLineCount();
					String trim = view.getText().toString().trim();
					// Only a blank title is treated as zero lines, which hides every title; there
					// is no hideTitle check in this class.
					if (trim.equals(""))
						titleLines = 0;
					updateTitleLines();
				}
			}, 0);
		}
	}

	private void showSubTitle(final TextView view, Item item,
			boolean updateSize) {
		// No gravity is set on the subtitle, so it keeps whatever the inflated layout gives it.
		view.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2,
				pad_total_layout / 2);
		view.setText(item.getSubtitle());
		view.setTextColor(item.getSubTitleColor());
		if (updateSize) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A blank subtitle yields zero lines, which makes updateSubTitleLines hide
					// every subtitle.
					subTitleLines = view.getLineCount();
					String trim = view.getText().toString().trim();
					if (trim.equals(""))
						subTitleLines = 0;
					updateSubTitleLines();
				}
			}, 0);
		}
	}

	/**
	 * 更新subTitle的行数
	 */
	final void updateSubTitleLines() {
		// Each child of mainLayout is a row inflated by initLineLayout, so each row is cast and
		// searched for its four subtitles.
		int childCount = mainLayout.getChildCount();
		int lines;
		for (int i = 0; i < childCount; i++) {
			LinearLayout des = (LinearLayout) mainLayout.getChildAt(i);
			TextView d1 = (TextView) des.findViewById(A.Y("R.id.hood_random_0_subtitle"));
			TextView d2 = (TextView) des.findViewById(A.Y("R.id.hood_random_1_subtitle"));
			TextView d3 = (TextView) des.findViewById(A.Y("R.id.hood_random_2_subtitle"));
			TextView d4 = (TextView) des.findViewById(A.Y("R.id.hood_random_3_subtitle"));
			lines = subTitleLines;
			// With a positive count every subtitle gets that exact number of lines and an end
			// ellipsis, so cards have equal text height. VISIBLE applies only to the TextView, so
			// hidden slots stay hidden.
			if (lines > 0) {
				d1.setLines(lines);
				d2.setLines(lines);
				d3.setLines(lines);
				d4.setLines(lines);
				d1.setVisibility(View.VISIBLE);
				d2.setVisibility(View.VISIBLE);
				d3.setVisibility(View.VISIBLE);
				d4.setVisibility(View.VISIBLE);
				d1.setEllipsize(TextUtils.TruncateAt.END);
				d2.setEllipsize(TextUtils.TruncateAt.END);
				d3.setEllipsize(TextUtils.TruncateAt.END);
				d4.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				d1.setVisibility(View.GONE);
				d2.setVisibility(View.GONE);
				d3.setVisibility(View.GONE);
				d4.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新title行数
	 */
	final void updateTitleLines() {
		// Same scheme as updateSubTitleLines, applied to the titles using titleLines.
		int childCount = mainLayout.getChildCount();
		int lines;
		for (int i = 0; i < childCount; i++) {
			LinearLayout des = (LinearLayout) mainLayout.getChildAt(i);
			TextView d1 = (TextView) des.findViewById(A.Y("R.id.hood_random_0_title"));
			TextView d2 = (TextView) des.findViewById(A.Y("R.id.hood_random_1_title"));
			TextView d3 = (TextView) des.findViewById(A.Y("R.id.hood_random_2_title"));
			TextView d4 = (TextView) des.findViewById(A.Y("R.id.hood_random_3_title"));
			lines = titleLines;
			if (lines > 0) {
				d1.setLines(lines);
				d2.setLines(lines);
				d3.setLines(lines);
				d4.setLines(lines);
				d1.setVisibility(View.VISIBLE);
				d2.setVisibility(View.VISIBLE);
				d3.setVisibility(View.VISIBLE);
				d4.setVisibility(View.VISIBLE);
				d1.setEllipsize(TextUtils.TruncateAt.END);
				d2.setEllipsize(TextUtils.TruncateAt.END);
				d3.setEllipsize(TextUtils.TruncateAt.END);
				d4.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				d1.setVisibility(View.GONE);
				d2.setVisibility(View.GONE);
				d3.setVisibility(View.GONE);
				d4.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getChildHeight() {
		// Reports the inherited height_warp value, independent of how many rows were added.
		return height_warp;
	}

	/**
	 * Side padding in pixels of mainLayout; it is also subtracted twice from the screen width when
	 * sizing images.
	 */
	private int currentLayoutPad = 1;

	@Override
	public View getView(Item item) {
		// Kept for initView, which reads this item's id to load the cards.
		this.item = item;
		// Only the first call creates the container; repeat calls return the same one with any
		// rows already added.
		if (mainLayout == null) {
			mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(currentLayoutPad, currentLayoutPad,
					currentLayoutPad, currentLayoutPad);
		}
		return mainLayout;
	}

	@Override
	public void initView() {

		// Requires getView to have run first; otherwise item and mainLayout are still null here.
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);

		// Rounds size / 4 up: 7 items give 1 full row plus a row with items 4 to 6 and an
		// invisible fourth slot. An empty list adds nothing.
		int lines = showItems.size() / cloum;
		if (showItems.size() % cloum > 0) {
			lines++;
		}
		for (int i = 0; i < lines; i++) {
			mainLayout.addView(initLineLayout(i));
		}
	}

}
