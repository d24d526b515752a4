/*
 * Wraps the grid's adapter so that header views come first, each filling a whole row. setAdapter
 * puts HeaderAdapter in front of the given adapter only when headers were already added, so
 * headers added later don't show until the adapter is set again. HeaderAdapter shifts every
 * position by headers times columns and hands the rest to the wrapped adapter. FullWidthLayout
 * stretches each header across the grid's width.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with full-width header rows above its cells. Each header takes a whole row, that is
 * getNumColumns() positions: the header and empty cells after it.
 */
public class HeaderGridView extends GridView {

	private final List<View> headers = new ArrayList<View>();

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call before setAdapter.
	 */
	public void addHeaderView(View view) {
		// Headers stack in the order added; header i takes positions i * columns() to (i + 1) *
		// columns() - 1.
		headers.add(view);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	/**
	 * getNumColumns() can be below 1 before the grid is laid out; clamping to at least 1 keeps the
	 * division and modulo in getView from failing.
	 */
	private int columns() {
		return Math.max(1, getNumColumns());
	}

	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		HeaderAdapter(final ListAdapter adapter) {
			this.adapter = adapter;
			// Changes in the wrapped adapter are passed on, so the grid redraws with the header
			// positions still in front.
			adapter.registerDataSetObserver(new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		private int headerPositions() {
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerPositions() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerPositions() ? null : adapter.getItem(position - headerPositions());
		}

		@Override
		public long getItemId(int position) {
			return position < headerPositions() ? -1 : adapter.getItemId(position - headerPositions());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header positions and their blank fillers can't be clicked or selected.
			return position >= headerPositions() && adapter.isEnabled(position - headerPositions());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps header views out of the recycler, so a header holder is
			// never handed back as convertView for a cell.
			return position < headerPositions() ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - headerPositions());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerPositions())
				return adapter.getView(position - headerPositions(), convertView, parent);
			// With 3 columns, position 4 belongs to header 1 (4 / 3 = 1), and 4 % 3 = 1 makes it a
			// blank filler rather than the header itself.
			View header = headers.get(position / columns());
			if (position % columns() != 0) {
				View blank = new View(getContext());
				// The blank copies the header's last laid-out height, which is 0 before the header
				// has been laid out.
				blank.setMinimumHeight(header.getHeight());
				return blank;
			}
			// A header already in a holder reuses that holder, since a view can have only one
			// parent.
			if (header.getParent() instanceof FullWidthLayout)
				return (View) header.getParent();
			FullWidthLayout holder = new FullWidthLayout(getContext());
			holder.addView(header);
			return holder;
		}
	}

	/**
	 * Measures its header as wide as the whole grid.
	 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's own width less its padding; forcing it EXACTLY lets the header spread
			// past its one-column cell.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
}
