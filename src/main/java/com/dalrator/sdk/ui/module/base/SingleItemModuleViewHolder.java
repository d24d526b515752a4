/*
 * A plain holder with public fields and no logic; whoever builds an item cell stores the cell's
 * views here. pis sits beside them, so the cell's picture state travels with its views.
 */
package com.dalrator.sdk.ui.module.base;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.helpers.PostImageState;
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
	public TextView txt_data;
	public TextView txt_title_context;
	public TextView txt_subTitle_context;
	public TextView txt_data_context;
	public TextView txt_attrs;
	public TextView tax;
	public PostImageState pis;
}
