/*
 * Builds a vertical header of one picture over a two-pixel grey line, and starts hidden.
 * setAndStart decides what to show. Booth or product pictures set through setMerchantsImages are
 * used only when no item is given; otherwise the item's own picture is used. It then makes the
 * view visible or gone and tells the listener. The picture is half as tall as the screen is wide.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.List;

/**
 * The picture header of a screen: the item's picture over a thin line. With no picture it hides
 * itself; the listener hears which.
 */
public class SlideViewModule extends LinearLayout {

	public interface AfterLoadAllSlideDateListener {
		void showSlide();

		void hideSlide();
	}

	private final SpotliveImageView image;
	private final View bottomLine;
	private AfterLoadAllSlideDateListener listener;
	private List<MerchantsImage> merchantsImages;

	public SlideViewModule(Context context) {
		super(context);
		setOrientation(VERTICAL);
		image = new SpotliveImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// For example, a screen 1080 pixels wide gives a picture 540 pixels tall.
		int height = context.getResources().getDisplayMetrics().widthPixels / 2;
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(0xFFDDDDDD);
		addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
		// Stays hidden until setAndStart finds something to show.
		setVisibility(GONE);
	}

	public void hideBottomLine() {
		bottomLine.setVisibility(GONE);
	}

	public void setAfterLoadAllSlideDateListener(AfterLoadAllSlideDateListener listener) {
		this.listener = listener;
	}

	/**
	 * Pictures of a booth or product, shown in place of an item's.
	 */
	public void setMerchantsImages(List<MerchantsImage> images) {
		merchantsImages = images;
	}

	public void setAndStart(Item item, Context context) {
		// An item always takes precedence: when an item is given, merchant pictures are ignored
		// even if set.
		boolean fromMerchants = item == null && merchantsImages != null && merchantsImages.size() > 0;
		boolean has = fromMerchants || item != null && item.getImage() != null && item.getImage().length() > 0;
		setVisibility(has ? VISIBLE : GONE);
		// Only the first merchant picture is shown, and as the whole picture rather than a
		// thumbnail.
		if (fromMerchants)
			merchantsImages.get(0).showPimg(image);
		else if (has)
			item.showImg(image, "slide", null);
		// The listener hears the result on every call, even when the visibility has not changed.
		if (listener != null) {
			if (has)
				listener.showSlide();
			else
				listener.hideSlide();
		}
	}
}
