/*
 * The whole screen is built in code: a vertical LinearLayout inside a ScrollView, with one
 * full-width image view per booth picture, each one loaded by MerchantsImage.showPimg. All the
 * images share one listener that finishes the activity. When the intent has no booth under the
 * extra, the screen is an empty scroll view.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

/**
 * The pictures of the booth given under MMtools.ifMerchants, one under the other; a tap closes it.
 */
public class MMShowImageFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Merchants merchants = (Merchants) getIntent().getSerializableExtra(MMtools.ifMerchants);
		ScrollView scrollView = new ScrollView(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		if (merchants != null) {
			for (MerchantsImage image : merchants.getImages()) {
				SpotliveImageView view = new SpotliveImageView(this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// adjustViewBounds together with a wrap_content height lets each picture's height
				// follow its aspect ratio at full width.
				view.setAdjustViewBounds(true);
				view.setOnClickListener(close);
				image.showPimg(view);
				layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		setContentView(scrollView);
	}
}
