/*
 * Supplies grid cells that show each user-info function's drawable and name. The icon is a square
 * one-ninth of the screen width, and each cell is one-third of the screen width tall. Each cell
 * view is inflated once and then recycled through a ViewHolder kept in the view's tag.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class UserInfoGridAdapter extends BaseAdapter {

	Context context;
	List userInfoFuctions;
	BitmapDisplaySize displaySize;
	int imgSize = 0;
	RelativeLayout layout;
	LinearLayout.LayoutParams iconParams;
	AbsListView.LayoutParams layoutParams;

	/**
	 * Sizes are fixed here from the screen width. On a 1080px screen the icon is 120x120 and each
	 * cell is 360px tall. Every cell is given these same LayoutParams objects.
	 */
	public UserInfoGridAdapter(Context context, List userInfoFuctions) {
		this.context = context;
		this.userInfoFuctions = userInfoFuctions;
		imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 9;
		displaySize = new BitmapDisplaySize();
		displaySize.setWidth(imgSize);
		displaySize.setHeight(imgSize);
		iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
		iconParams.gravity = Gravity.CENTER;
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				SpotliveTabBarRootActivity.getScreenWidth() / 3);
	}

	@Override
	public int getCount() {
		return userInfoFuctions.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the list element at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new cell gets its subtitle hidden and its title kept to one line ending in an
		// ellipsis. A recycled cell already carries these settings, so only its holder is read
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			layout = (RelativeLayout) View.inflate(context,
					A.Y("R.layout.touch_gridview_3x3_img_title_sub"), null);
			layout.setGravity(Gravity.CENTER);
			holder.siv = (SpotliveImageView) layout
					.findViewById(A.Y("R.id.touch_gridview_3x3_img_title_sub_img"));
			holder.title = (TextView) layout
					.findViewById(A.Y("R.id.touch_gridview_3x3_img_title_sub_title"));
			holder.subTitle = (TextView) layout
					.findViewById(A.Y("R.id.touch_gridview_3x3_img_title_sub_subtitle"));

			holder.siv.setLayoutParams(iconParams);
			holder.subTitle.setVisibility(View.GONE);
			holder.title.setSingleLine();
			holder.title.setEllipsize(TextUtils.TruncateAt.END);
			layout.setLayoutParams(layoutParams);

			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every list element must be a UserInfoFuctionMain, or this cast throws
		// ClassCastException.
		UserInfoFuctionMain fuctionMain = (UserInfoFuctionMain) userInfoFuctions
				.get(position);
		holder.title.setText(fuctionMain.fuctionName);
		holder.siv.setImageDrawable(fuctionMain.fuctionDrawable);
		return convertView;
	}

	class ViewHolder {
		SpotliveImageView siv;
		TextView title;
		TextView subTitle;
	}

}
