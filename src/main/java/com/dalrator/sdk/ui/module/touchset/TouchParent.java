/*
 * Keeps the context, the items and the sizes every section shares. The sizes are worked out from
 * the screen width and title text size when a section is constructed.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.ViewGroup;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

/**
 * The base of the home page's sections: the section's item and the page's item it stands on.
 */
public class TouchParent {

	protected Context mContext;
	protected Item item;
	protected Item parentItem;
	/**
	 * Integer division by 60: a 1080-pixel-wide screen gives 18, so the top and bottom paddings
	 * are 9 each.
	 */
	protected int pad_total_layout = SpotliveTabBarRootActivity.getScreenWidth() / 60;
	protected int top_pad = pad_total_layout / 2;
	protected int bottom_pad = top_pad;
	protected int titleSize = DalratorConfSetting.window_title_txtsize - 2;
	protected int height_warp = ViewGroup.LayoutParams.WRAP_CONTENT;

	public TouchParent(Context context) {
		mContext = context;
	}

	public void setParentItem(Item parentItem) {
		this.parentItem = parentItem;
	}
}
