/*
 * Builds a grid of image cards, four per row, for the child items of one parent item. getView must
 * run first: it stores the item and creates the vertical container that initView then fills with
 * one inflated row per group of four loaded items. Each card gets a shared image size, a remote
 * image with a click action that opens the next screen, and a centred title and subtitle. After
 * the first card's text is laid out, its line counts are measured and applied to every title and
 * subtitle in all rows so the cards line up.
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

public class NormalTxtImgHood extends TouchParent implements
		TouchSetItemInterface {

	/**
	 * Cards per row; also the divisor for the image width and for the row count.
	 */
	private static final int cloum = 4;

	private LinearLayout mainLayout;
	private List<Item> showItems;
	/**
	 * Built once from the first item shown and reused for every card, so all images share one
	 * width and height.
	 */
	private LinearLayout.LayoutParams imgP;

	public NormalTxtImgHood(Context context) {
		super(context);
	}

	private LinearLayout initLineLayout(int line) {
		LinearLayout layout = (LinearLayout) View.inflate(mContext,
				A.Y("R.layout.hood_normal_txt_img"), null);

		LinearLayout ll0 = (LinearLayout) layout
				.findViewById(A.Y("R.id.hood_normal_0_layout"));
		LinearLayout ll1 = (LinearLayout) layout
				.findViewById(A.Y("R.id.hood_normal_1_layout"));
		LinearLayout ll2 = (LinearLayout) layout
				.findViewById(A.Y("R.id.hood_normal_2_layout"));
		LinearLayout ll3 = (LinearLayout) layout
				.findViewById(A.Y("R.id.hood_normal_3_layout"));

		SpotliveImageView sliv0 = (SpotliveImageView) layout
				.findViewById(A.Y("R.id.hood_normal_0_img"));
		SpotliveImageView sliv1 = (SpotliveImageView) layout
				.findViewById(A.Y("R.id.hood_normal_1_img"));
		SpotliveImageView sliv2 = (SpotliveImageView) layout
				.findViewById(A.Y("R.id.hood_normal_2_img"));
		SpotliveImageView sliv3 = (SpotliveImageView) layout
				.findViewById(A.Y("R.id.hood_normal_3_img"));

		TextView title0 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_0_title"));
		TextView title1 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_1_title"));
		TextView title2 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_2_title"));
		TextView title3 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_3_title"));

		TextView subtitle0 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_0_subtitle"));
		TextView subtitle1 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_1_subtitle"));
		TextView subtitle2 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_2_subtitle"));
		TextView subtitle3 = (TextView) layout
				.findViewById(A.Y("R.id.hood_normal_3_subtitle"));

		// Index of this row's first item in showItems; row 2 starts at item 8.
		int position = line * 4;
		// Any exception in a slot, including an index past the end of showItems, hides that slot
		// and every slot after it. If slot 0 fails, the whole row collapses with GONE; for later
		// slots INVISIBLE keeps their space, so the filled cards stay the same width as in full
		// rows.
		try {
			Item item0 = showItems.get(0 + position);
			showImg(sliv0, item0);
			// Only the first item of the whole list (row 0, slot 0) passes true, so the text is
			// measured once and that result is spread to all cards.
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
		// Width = (screen width - padding on both sides) / 4 with integer division; a 1080 screen
		// and padding 1 give 1078 / 4 = 269. The height comes from whichever item reaches here
		// first and is not recomputed for later items.
		if (imgP == null) {
			int width = (SpotliveTabBarRootActivity.getScreenWidth() - this.currentLayoutPad * 2)
					/ cloum;
			imgP = new LinearLayout.LayoutParams(width,
					MousekeTools.getBitmapDisplaySizeFromItemAndWidth(width,
							item).getHeight());
		}
		image.setLayoutParams(imgP);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The image state is keyed on the item id as a string; the URL combines it with the
		// inherited parentItem and the item's time.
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
				// AvoidDoubleClick filters out repeated taps. getType must hold an integer string,
				// because Integer.parseInt throws NumberFormatException otherwise.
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

	private void showTitle(final TextView view, final Item item, boolean updateSize) {
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setPadding(pad_total_layout / 2, pad_total_layout / 2,
				pad_total_layout / 2, pad_total_layout / 2);
		view.setText(item.getTitle());
		view.setTextColor(item.getTitleColor());
		if (updateSize) {
			// Posted with zero delay, so the line count is read from the view's message queue
			// after setText has had a layout pass, not at the moment of setting the text.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					titleLines = view.getLineCount();
					String trim = view.getText().toString().trim();
					boolean hideTitle = MousekeTools.hideTitle(item);
					// A blank title, or one that MousekeTools.hideTitle flags for this item,
					// counts as zero lines, which hides the titles on every card.
					if (trim.equals("") || hideTitle)
						titleLines = 0;
					updateTitleLines();
				}
			}, 0);
		}
	}

	private void showSubTitle(final TextView view, Item item, boolean updateSize) {
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2,
				pad_total_layout / 2);
		view.setText(item.getSubtitle());
		view.setTextColor(item.getSubTitleColor());
		if (updateSize) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Same measurement as the title, but only a blank subtitle gives zero lines
					// and hides all subtitles; there is no hideTitle check here.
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
		// Every child of mainLayout is a row inflated by initLineLayout, hence the cast and the
		// four subtitle lookups per row.
		int childCount = mainLayout.getChildCount();
		int lines;
		for (int i = 0; i < childCount; i++) {
			LinearLayout des = (LinearLayout) mainLayout.getChildAt(i);
			TextView d1 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_0_subtitle"));
			TextView d2 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_1_subtitle"));
			TextView d3 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_2_subtitle"));
			TextView d4 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_3_subtitle"));
			// The count measured from the first card. -1 (not yet measured) and 0 both take the
			// hiding branch, but this method only runs after a measurement.
			lines = subTitleLines;
			// Forcing every subtitle to the same line count with an end ellipsis gives each card
			// equal text height: longer text is cut off, shorter text keeps blank lines. VISIBLE
			// is set only on the TextView, so cards in an INVISIBLE or GONE slot stay hidden.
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
		// Mirrors updateSubTitleLines for the titles, driven by titleLines from the first card.
		int childCount = mainLayout.getChildCount();
		int lines;
		for (int i = 0; i < childCount; i++) {
			LinearLayout des = (LinearLayout) mainLayout.getChildAt(i);
			TextView d1 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_0_title"));
			TextView d2 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_1_title"));
			TextView d3 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_2_title"));
			TextView d4 = (TextView) des
					.findViewById(A.Y("R.id.hood_normal_3_title"));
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
		// Returns the inherited height_warp value rather than a height computed from the rows.
		return height_warp;
	}

	/**
	 * Padding in pixels on each side of mainLayout; showImg subtracts it twice from the screen
	 * width when sizing images.
	 */
	private int currentLayoutPad = 1;

	@Override
	public View getView(Item item) {
		// Stored for initView, which loads its child items by this item's id.
		this.item = item;
		// The container is created only on the first call. Later calls return the same instance
		// with its existing rows, even though item is replaced.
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

		// Depends on getView having set item and created mainLayout; calling initView first would
		// fail on the null item.
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);

		// Row count is size / 4 rounded up: 10 items give 2 full rows plus a third holding items 8
		// and 9. An empty list adds no rows.
		int lines = showItems.size() / cloum;
		if (showItems.size() % cloum > 0) {
			lines++;
		}
		for (int i = 0; i < lines; i++) {
			mainLayout.addView(initLineLayout(i));
		}
	}

}
