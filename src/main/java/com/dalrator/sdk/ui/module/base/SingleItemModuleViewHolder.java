package com.dalrator.sdk.ui.module.base;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

/**
 * The views of one item cell: picture, title, subtitle and prices.
 */
public class SingleItemModuleViewHolder {

	public SpotliveImageView spotliveImageView;
	public RelativeLayout layout;
	public TextView txt_title;
	public TextView txt_subTitle;
	public TextView txt_price;
	public TextView txt_price_current;
}
