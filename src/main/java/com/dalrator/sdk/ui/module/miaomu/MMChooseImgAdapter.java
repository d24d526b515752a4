/*
 * Builds square cells for an AbsListView from one of two sources: each setter nulls the other
 * field, and shown() reads whichever one the last setter chose. getCount adds one trailing "add"
 * cell until maxCount pictures are shown, and getView recognises that cell because its position
 * lies past the end of the list. Cells are built anew on every call, and convertView is not used.
 * Deleting a path changes the caller's own list.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a release form: the form's own pictures (file paths, setImageUrls), each with
 * a delete mark, or the pictures the server holds (setImageList); while fewer than maxCount are
 * shown, the last cell is the "add" cell, whose tap the form answers.
 */
public class MMChooseImgAdapter extends BaseAdapter {

	Context context;
	int space;
	int column = 4;
	/**
	 * Integer.MAX_VALUE means no limit, so the add cell is always there unless setMaxCount is
	 * called.
	 */
	int maxCount = Integer.MAX_VALUE;
	/**
	 * Starts as an empty list, so the adapter can count before any setter is called.
	 */
	List imageUrls = new ArrayList();
	List<MerchantsImage> imageList;

	public MMChooseImgAdapter(Context context, int space) {
		this.context = context;
		this.space = space;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Shows the form's pictures; the list is kept, not copied, so a delete takes the path out of the
	 * form's list too.
	 */
	public void setImageUrls(List imageUrls) {
		this.imageUrls = imageUrls;
		imageList = null;
	}

	/**
	 * Shows the server's pictures until the form has pictures of its own.
	 */
	public void setImageList(List<MerchantsImage> imageList) {
		this.imageList = imageList;
		imageUrls = null;
	}

	private List shown() {
		return imageUrls != null ? imageUrls : imageList;
	}

	@Override
	public int getCount() {
		int size = shown().size();
		// With maxCount 4, three pictures give 4 cells, the last being the add cell, and four
		// pictures give 4 cells with no add cell.
		return size < maxCount ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < shown().size() ? shown().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Side in pixels is the screen width minus column + 1 gaps, split over the columns; for
		// example, 720 px wide with space 10 and 4 columns gives (720 - 50) / 4 = 167.
		int side = (SpotliveTabBarRootActivity.getScreenWidth() - space * (column + 1)) / column;
		FrameLayout cell = new FrameLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
		// The add cell sets no click listener of its own, so its tap reaches the grid's item
		// click.
		if (position >= shown().size()) {
			ImageView add = new ImageView(context);
			add.setScaleType(ImageView.ScaleType.FIT_XY);
			add.setImageResource(A.Y("R.drawable.add_image"));
			cell.addView(add);
		} else if (imageUrls != null) {
			cell.addView(PostingActivity.thumbnail(context, (String) imageUrls.get(position)));
			ImageView delete = new ImageView(context);
			delete.setImageResource(A.Y("R.drawable.upload_info_delete"));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured when this cell was built; removing it shifts
					// the later paths down, and notifyDataSetChanged rebuilds every cell so the
					// captured positions match again.
					imageUrls.remove(position);
					notifyDataSetChanged();
				}
			});
			// The delete mark is a quarter of the side, pinned to the top-right corner over the
			// thumbnail.
			cell.addView(delete, new FrameLayout.LayoutParams(side / 4, side / 4, Gravity.TOP | Gravity.RIGHT));
		} else {
			SpotliveImageView image = new SpotliveImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MerchantsImage.showPimgthumb(imageList.get(position), image);
			cell.addView(image);
		}
		return cell;
	}
}
