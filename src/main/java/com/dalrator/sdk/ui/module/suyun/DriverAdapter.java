/*
 * Shows AuditPhotoItem slots as grid cells, each a square icon above the slot's name. getView
 * builds a fresh cell on every call rather than reusing convertView, so each cell reflects the
 * item's current iconPath. A slot without a path shows the add_image drawable stretched to fill
 * the square.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;

import java.util.List;

/**
 * The picture grid of an application: each cell shows its chosen picture, or the add mark, above
 * the picture's name.
 */
public class DriverAdapter extends ListAdapter {

	Context context;
	int iconSize;

	public DriverAdapter(Context context) {
		super(null);
		this.context = context;
	}

	/**
	 * The side of each icon, in pixels. Until set it is 0, and the icons are laid out with no
	 * size.
	 */
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setPhotoItems(List<AuditPhotoItem> photoItems) {
		setProducts(photoItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AuditPhotoItem item = (AuditPhotoItem) getItem(position);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon;
		if (item.iconPath != null) {
			// The chosen file is shown through PostingActivity's thumbnail view.
			icon = PostingActivity.thumbnail(context, item.iconPath);
		} else {
			icon = new ImageView(context);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			icon.setImageResource(A.Y("R.drawable.add_image"));
		}
		cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		TextView name = new TextView(context);
		name.setText(item.name);
		name.setGravity(Gravity.CENTER);
		cell.addView(name);
		return cell;
	}
}
