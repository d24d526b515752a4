/*
 * Shows a transaction's items in a two-column grid that can be pulled to refresh, with a slide
 * header at the top. setAndStart stores the transaction, inflates the refresh layout, then builds
 * the grid and its adapter. The adapter reads the shared showItems list, which initShowItems,
 * updateList, afterUpdateData and afterLoadMoreData replace before redrawing. Pulling down starts
 * an UpdateNewDataTask keyed on the first shown item, and pulling up starts a LoadMoreDataTask
 * keyed on the last. The module passes itself to each task.
 */
package com.dalrator.sdk.ui.view.pulltorefresh.modules;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class BluetwinsPullModule extends SpotliveModule implements UpdateAndLoadMoreInterface {

	PullToRefreshLayout refreshLayout;
	PullableHeaderGridView gridView;
	BluetwinsAdapter bluetwinsAdapter;

	/**
	 * Only the slide header is built here. The refresh layout and grid need the transaction, so
	 * they are built later in setAndStart.
	 */
	public BluetwinsPullModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		slideViewModule.hideBottomLine();
	}

	/**
	 * The gap is one sixtieth of the screen width, used for padding and for spacing between cells.
	 * On a 1080 px screen it is 1080 / 60 = 18.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
			/ (4 * 15);
	/**
	 * Two columns share three gaps: left padding, the middle gap and right padding. On a 1080 px
	 * screen each cell is (1080 - 54) / 2 = 513 px wide.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - 3 * verticalSpacing) / 2;
	List showItems;

	/**
	 * Requires gridView to be set already. Items are loaded before the adapter is made, because
	 * setShow picks its flags from the first item.
	 */
	private void initGridView() {
		initShowItems();

		showSlide(true);
		// Any failure while setting the background is swallowed, so grid setup still goes on.
		try {
			getBackGroundViewModule().setBackgroundColor(Palette.pageBackground);
		} catch (Exception we) {
		}

		slideViewModule
				.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {

					public void showSlide() {
						// redraw the grid once the slide header has loaded
						bluetwinsAdapter.notifyDataSetChanged();
					}

					public void hideSlide() {

					}
				});

		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		// The header is added before setAdapter, so it takes the grid's first positions.
		gridView.addHeaderView(slideViewModule);

		bluetwinsAdapter = new BluetwinsAdapter(context);
		bluetwinsAdapter.setShow();
		gridView.setAdapter(bluetwinsAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click that AvoidDoubleClick does not allow is dropped before any item is
				// looked up.
				if (!AvoidDoubleClick.clickAble())
					return;
				// the header view takes up the first row (two positions)
				item = (Item) showItems.get(position - 2);
				item.displayNextModule(context);
			}
		});
	}

	LoadMoreDataTask moreDataTask;
	UpdateNewDataTask newDataTask;

	/**
	 * Order matters. The listener is set on the inflated layout, then the grid is found inside it,
	 * and only then does initGridView configure the grid.
	 */
	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.bluetwins_pull_module"), null);
		currentLayout.addView(refreshLayout, params);

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(final PullToRefreshLayout layout) {
				// With nothing shown there is no anchor item, so the load-more spinner is closed
				// at once and no task starts.
				int count = showItems.size();
				if (count == 0) {
					layout.loadmoreFinish(0);
					return;
				}
				// The last shown item is the anchor. Its id and its parent's child-changed date go
				// to the task.
				item = (Item) showItems.get(count - 1);
				moreDataTask = new LoadMoreDataTask("", item.getItemId(),
						BluetwinsPullModule.this, context, item.getParentId(),
						transaction.getParentId(),
						MousekeTools.getItemFromItemId(item.getParentId(),
								transaction.getParentId())
								.getChildChangedDate());

				// Both success and failure close the spinner, so the layout never stays in the
				// loading state.
				moreDataTask.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String msg) {
						layout.loadmoreFinish(0);
					}

					@Override
					public void onFailed(String code) {
						layout.loadmoreFinish(0);
					}
				});
				moreDataTask.execute();

			}

			@Override
			public void onRefresh(final PullToRefreshLayout layout) {
				// An empty list has no first item to anchor on. syncData runs instead and the
				// spinner closes right away.
				if (showItems.size() == 0) {
					syncData();
					layout.refreshFinish(0);
					return;
				}
				// The first shown item is the anchor for fetching new data.
				Item itemGallery = (Item) showItems.get(0);
				newDataTask = new UpdateNewDataTask("", itemGallery.getItemId(),
						BluetwinsPullModule.this, context,
						transaction.getTransactionId(),
						transaction.getParentId(),
						MousekeTools.getItemFromItemId(
								itemGallery.getParentId(),
								transaction.getParentId())
								.getChildChangedDate());
				newDataTask.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String msg) {
						layout.refreshFinish(0);
					}

					@Override
					public void onFailed(String code) {
						layout.refreshFinish(0);
					}
				});
				newDataTask.execute();
			}
		});

		gridView = (PullableHeaderGridView) findViewById(refreshLayout,
				A.Y("R.id.content_view"));
		initGridView();
	}

	/**
	 * The list is replaced by a new query on the transaction id with arguments 0 and 1, so the
	 * adapter sees the new list on its next getCount.
	 */
	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList();
		}
		showItems.clear();

		showItems = MousekeTools.getShowItems(transaction.getTransactionId(),
				0, 1);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		// super runs first so transaction is set before initMainLayout and initShowItems read it.
		super.setAndStart(trans);
		initMainLayout();
		addMove2TopBtn(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Position 0 is the header, so this scrolls back to the very top.
				gridView.setSelection(0);
			}
		});
	}

	@Override
	public void updateList() {
		initShowItems();
		bluetwinsAdapter.setShow();
		bluetwinsAdapter.notifyDataSetChanged();
		super.updateList();
	};

	/**
	 * A view holder caches the views of each cell. Cell image heights follow the item's image
	 * ratio, set per row.
	 */
	class BluetwinsAdapter extends BaseAdapter {

		/**
		 * Title, subtitle and price visibility is applied only when a cell is first inflated. The
		 * flags come from setShow.
		 */
		Context context;
		int count;
		LinearLayout.LayoutParams layoutParams;
		AbsListView.LayoutParams layoutParams_mainlayout;

		int textSize;
		boolean showTitle = false;
		boolean showSubTitle = false;
		boolean showPrice = false;
		boolean showCurrentPrice = false;

		boolean isScroll = false;

		public BluetwinsAdapter(Context context) {
			this.context = context;
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
					gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);

			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		@Override
		public int getCount() {
			// Count is read live from showItems, so a replaced list shows up on the next
			// notifyDataSetChanged.
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// The position index is returned, not the Item. The click listener looks the item up
			// in showItems.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Both cells of a row take their height from the even-position item, so the row stays
		 * level. For example, positions 2 and 3 both size from showItems.get(2). The width stays
		 * fixed and the height comes from that item's image ratio. The method leaves the result in
		 * layoutParams for getView.
		 */
		protected void getLayoutPByPosition(int position) {
			if (showItems.size() == 0)
				return;
			Item item = null;
			if (position % 2 == 0)
				item = (Item) showItems.get(position);
			else
				item = (Item) showItems.get(position - 1);

			if (item != null) {
				// 根据item原图的比例，在图片宽度不变的情况下去调整图片的高度
				int img_height = MousekeTools
						.getBitmapDisplaySizeFromItemAndWidth(
								gridview_item_img_w, item).getHeight();
				layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
						img_height);
			} else {
				layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w,
						gridview_item_img_w);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SingleItemModuleViewHolder holder;
			// A new cell is inflated and styled once. A recycled cell reuses its holder from the
			// tag.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context,
						A.Y("R.layout.bluetwins_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.bluetwins_img"));
				holder.spotliveImageView.setLayoutParams(layoutParams);
				holder.spotliveImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.layout = (RelativeLayout) convertView
						.findViewById(A.Y("R.id.bluetwins_price_layout"));

				holder.txt_title = (TextView) convertView
						.findViewById(A.Y("R.id.bluetwins_title"));
				holder.txt_subTitle = (TextView) convertView
						.findViewById(A.Y("R.id.bluetwins_subtitle"));
				holder.txt_price = (TextView) convertView
						.findViewById(A.Y("R.id.bluetwins_price_original"));
				holder.txt_price_current = (TextView) convertView
						.findViewById(A.Y("R.id.bluetwins_price_discount"));

				// The original price is drawn struck through. ANTI_ALIAS_FLAG is set too, since
				// setFlags replaces all existing paint flags.
				holder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

				holder.txt_title.setLines(2);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_subTitle.setSingleLine();

				holder.txt_title.setTextSize(textSize);
				holder.txt_subTitle.setTextSize(textSize - 1);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize - 1);

				holder.txt_price_current.setTextColor(Palette.price);
				holder.txt_title.setTextColor(Palette.secondText);
				holder.txt_subTitle.setTextColor(Palette.secondText);
				holder.txt_price.setTextColor(Palette.secondText);

				if (showTitle) {
					holder.txt_title.setVisibility(View.VISIBLE);
				} else {
					holder.txt_title.setVisibility(View.GONE);
				}

				if (showSubTitle) {
					holder.txt_subTitle.setVisibility(View.VISIBLE);
				} else {
					holder.txt_subTitle.setVisibility(View.GONE);
				}

				if (showPrice) {
					holder.txt_price.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price.setVisibility(View.GONE);
				}

				if (showCurrentPrice) {
					holder.txt_price_current.setVisibility(View.VISIBLE);
				} else {
					holder.txt_price_current.setVisibility(View.GONE);
				}

				// The price row is hidden only when neither price is shown.
				if (!showPrice && !showCurrentPrice) {
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.layout.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			// Layout params are applied again on every bind, because a recycled cell may come from
			// a row with a different height.
			getLayoutPByPosition(position);
			holder.spotliveImageView.setLayoutParams(layoutParams);
			Item item = (Item) showItems.get(position);

			item.showImg(holder.spotliveImageView, "slide", parentItem);

			String title = item.getTitle();
			holder.txt_title.setText(title);
			String subTitle = item.getSubtitle();
			holder.txt_subTitle.setText(subTitle);

			String price = item.getShowPrice();
			String currentPrice = item.getSellPrice();
			// The text shown comes from getShowPrice and getSellPrice, while visibility was
			// decided from option5 and option6 in setShow.
			holder.txt_price.setText(ShoppingPeople.RMB + price);
			holder.txt_price_current.setText(ShoppingPeople.RMB + currentPrice);

			return convertView;
		}

		/**
		 * The flags are chosen from the first item only and apply to every cell. An empty list or
		 * a null first item leaves the flags as they were.
		 */
		public void setShow() {
			if (showItems.size() == 0)
				return;
			Item item = (Item) showItems.get(0);
			if (item == null)
				return;

			String subTitle = item.getSubtitle().trim();
			String price = item.getOption5().trim();
			String currentPrice = item.getOption6().trim();

			if (MousekeTools.hideTitle(item)) {
				showTitle = false;
			} else {
				showTitle = true;
			}

			// After trimming, the literal text "null" counts as absent, the same as an empty
			// string.
			if (subTitle.equals("") || subTitle.equals("null")) {
				showSubTitle = false;
			} else {
				showSubTitle = true;
			}

			if (price.equals("") || price.equals("null")) {
				showPrice = false;
			} else {
				showPrice = true;
			}

			if (currentPrice.equals("") || currentPrice.equals("null")) {
				showCurrentPrice = false;
			} else {
				showCurrentPrice = true;
			}
		}
	}

	@Override
	public void afterLoadMoreData() {
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(),
				20, 1);
		bluetwinsAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterUpdateData() {
		showItems = MousekeTools.getShowItems(transaction.getTransactionId(),
				20, 1);
		bluetwinsAdapter.notifyDataSetChanged();

	}
}
