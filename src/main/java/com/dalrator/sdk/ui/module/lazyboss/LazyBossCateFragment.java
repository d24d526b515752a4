/*
 * Shows one category's child items as a pull-to-refresh grid, and keeps a shared per-category
 * cache in LazyBossAllCategoriesModule.cacheItems up to date. onCreate reads the category ids from
 * the arguments and sizes the grid from the screen width. It then builds the layout and adapter,
 * and that order matters because the adapter's image size depends on showItems already being
 * loaded. onCreateView shows cached items if there are any; otherwise it starts a sync through
 * syncData. Pull-down refresh also goes through syncData, while pull-up paging starts a
 * LoadMoreDataTask from the last item. Every reload replaces the showItems list rather than
 * changing it in place, so each one is followed by notifyDataSetChanged, because the adapter reads
 * showItems directly.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class LazyBossCateFragment extends Fragment implements
		UpdateAndLoadMoreInterface {

	/**
	 * Grid padding and the gap between cells, set to 1% of the screen width. For example, a 1080
	 * px screen gives 10.
	 */
	private int verticalSpacing;
	/**
	 * Cell width for three columns across three quarters of the screen, less four gaps. For
	 * example, 1080 px gives (810 - 40) / 3 = 256.
	 */
	private int gridview_item_img_w;
	String typename;
	Long fragment_transactionId;
	Long fragment_parentId;
	private PullableHeaderGridView gridView;
	private PullToRefreshLayout refreshLayout;
	List showItems;
	LazyBossCateAdapter cateAdapter;
	LoadMoreDataTask moreDataTask;

	/**
	 * Must run after fragment_transactionId is set, because it loads showItems before setShow
	 * reads the first item.
	 */
	private void initGridView() {
		initShowItems();
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		cateAdapter = new LazyBossCateAdapter(getActivity());
		cateAdapter.setShow();
		gridView.setAdapter(cateAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps that come too quickly after the previous one.
				if (AvoidDoubleClick.clickAble()) {
					try {
						final Item item = (Item) showItems.get(position);
						// Stored in a static field before the next module opens, so that module
						// can read the category name.
						LazyBossSearchProductsModule.cateName = typename;
						item.displayNextModule(getActivity());
					} catch (Exception e) {
						try {
							AyLog.d("JD", e.getMessage());
						} catch (Exception e1) {
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the refresh container and its two listeners, then finds the grid inside it and sets
	 * the grid up.
	 */
	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				A.Y("R.layout.lazyboss_fragment_item"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// With an empty list there is no last item to page from, so loading ends at once.
				if (showItems.isEmpty()) {
					pullToRefreshLayout.loadmoreFinish(0);
					return;
				}
				// Paging continues from the last item shown. That item's id and parent id are
				// passed to the task, along with the child-changed date of the parent entry looked
				// up from lastItem.getParentId() and fragment_parentId.
				int lastPosition = showItems.size() - 1;
				Item lastItem = (Item) showItems.get(lastPosition);
				// The fragment itself is passed to the task as its UpdateAndLoadMoreInterface. The
				// listener below only stops the footer animation, and it does so with 0 on both
				// success and failure.
				moreDataTask = new LoadMoreDataTask("", lastItem.getItemId(),
						LazyBossCateFragment.this, getActivity(),
						lastItem.getParentId(), fragment_parentId,
						MousekeTools.getItemFromItemId(
								lastItem.getParentId(), fragment_parentId)
								.getChildChangedDate());
				moreDataTask
						.setResponseListener(new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String info) {
								pullToRefreshLayout.loadmoreFinish(0);
							}

							@Override
							public void onFailed(String info) {
								pullToRefreshLayout.loadmoreFinish(0);
							}
						});
				moreDataTask.execute();
			}

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				BaseTask.ResponseListener responseListener = new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String info) {
						showItems = MousekeTools.getShowItems(
								fragment_transactionId, 0, 1);
						LazyBossAllCategoriesModule.cacheItems.put(
								fragment_transactionId, showItems);
						cateAdapter.notifyDataSetChanged();
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onFailed(String info) {
						pullToRefreshLayout.refreshFinish(0);
					}
				};
				syncData(responseListener, true);
			}

		});
		gridView = (PullableHeaderGridView) refreshLayout
				.findViewById(A.Y("R.id.lazy_boss_content_view"));
		initGridView();
	}

	/**
	 * Leaves showItems as the list returned by MousekeTools.getShowItems.
	 */
	private void initShowItems() {
		if (showItems == null) {
			showItems = new ArrayList<Item>();
		}
		showItems.clear();
		showItems = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		typename = args != null ? args.getString("typename") : "";
		fragment_transactionId = args.getLong("fragment_transactionId");
		fragment_parentId = args.getLong("fragment_parentId");
		verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 100;
		// The cell width has to be known before initMainLayout runs, because the adapter
		// constructor derives the image size from it.
		gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4 - verticalSpacing * 4) / 3;
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a cache hit no sync is started. On a miss, the flag passed to the sync is true only
		// when the local store already holds more than one item. A null result, an empty list or a
		// single item all leave it false.
		boolean hideDialog = false;
		if (LazyBossAllCategoriesModule.cacheItems
				.containsKey(fragment_transactionId)) {
			showItems = (List) LazyBossAllCategoriesModule.cacheItems
					.get(fragment_transactionId);
			cateAdapter.notifyDataSetChanged();
			hideDialog = true;
		} else {
			// This local list is used only to choose the flag; showItems itself is not replaced
			// here.
			List shows = MousekeTools.getShowItems(fragment_transactionId, 0, 1);
			if (shows == null) {
				hideDialog = false;
			} else if (shows.size() > 1) {
				hideDialog = true;
			}
			syncData(null, hideDialog);
		}
		return refreshLayout;
	}

	final void syncData(BaseTask.ResponseListener responseListener,
			boolean hideDialog) {
		// A null responseListener means the default listener below is used. That listener reloads
		// the items, stores them in the cache and redraws the grid; the refresh listener passed
		// from onRefresh does the same on success and also ends the animation.
		Item item = MousekeTools.getItemFromItemId(fragment_transactionId,
				fragment_parentId);
		// The task is built for the item found from the two fragment ids, and 2 is passed as its
		// third argument.
		SyncNextLevelTask syncNextLevelTask = new SyncNextLevelTask(
				getActivity(), item, 2);
		syncNextLevelTask.hideDialog(hideDialog);
		syncNextLevelTask
				.setResponseListener(responseListener != null ? responseListener
						: new BaseTask.ResponseListener() {

							@Override
							public void onSuccess(String info) {
								showItems = MousekeTools.getShowItems(
										fragment_transactionId, 0, 1);
								LazyBossAllCategoriesModule.cacheItems.put(
										fragment_transactionId, showItems);
								cateAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailed(String info) {
							}
						});
		syncNextLevelTask.execute();
	}

	@Override
	public void afterLoadMoreData() {
		// Both this method and afterUpdateData pass 20 as the second argument, where every other
		// load passes 0. Each writes the new list back to the shared cache so that later
		// onCreateView calls hit it.
		showItems = MousekeTools.getShowItems(fragment_transactionId, 20, 1);
		LazyBossAllCategoriesModule.cacheItems.put(fragment_transactionId,
				showItems);
		cateAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterUpdateData() {
		showItems = MousekeTools.getShowItems(fragment_transactionId, 20, 1);
		LazyBossAllCategoriesModule.cacheItems.put(fragment_transactionId,
				showItems);
		cateAdapter.notifyDataSetChanged();
	}

	/**
	 * The adapter reads the outer showItems field each time, so replacing that list and calling
	 * notifyDataSetChanged is enough to redraw the grid.
	 */
	class LazyBossCateAdapter extends BaseAdapter {

		/**
		 * These flags are never changed, so cells show only the title, and the price row is
		 * hidden.
		 */
		boolean showTitle = true, showSubTitle = false, showPrice = false,
				showCurrentPrice = false;
		Context context;
		int margin, count;
		AbsListView.LayoutParams layoutParams_mainlayout;
		LinearLayout.LayoutParams layoutParams;
		int textSize;

		public LazyBossCateAdapter(Context context) {
			this.context = context;
			// The image inset is a tenth of the cell on each side. With a 256 px cell, margin is
			// 25 and the square image is 206 px.
			margin = gridview_item_img_w / 10;
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w - margin
					* 2, gridview_item_img_w - margin * 2);
			layoutParams.gravity = Gravity.CENTER;
			textSize = DalratorConfSetting.window_title_txtsize - 3;
		}

		@Override
		public int getCount() {
			count = showItems.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SingleItemModuleViewHolder holder;
			// The visibility settings and text styles are applied only when a cell is first
			// inflated. Recycled cells keep them, which works because the show flags never change.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View
						.inflate(context,
								A.Y("R.layout.bluetwins_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(A.Y("R.id.bluetwins_img"));
				holder.spotliveImageView.setLayoutParams(layoutParams);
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
				holder.txt_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.txt_title.setGravity(Gravity.CENTER);
				holder.txt_subTitle.setSingleLine();
				holder.txt_title.setTextSize(textSize -1);
				holder.txt_subTitle.setTextSize(textSize - 2);
				holder.txt_price.setTextSize(textSize - 3);
				holder.txt_price_current.setTextSize(textSize -1);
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
				if (!showPrice && !showCurrentPrice) {
					holder.layout.setVisibility(View.GONE);
				} else {
					holder.layout.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = (Item) showItems.get(position);
			// The image view's tag records which item id it last loaded. A recycled cell showing
			// the same item skips the reload, while a different id triggers a new load and a new
			// tag.
			if (!String.valueOf(item.getItemId()).equals(
					holder.spotliveImageView.getTag())) {
				item.showImg(holder.spotliveImageView, "item", null);
				holder.spotliveImageView.setTag(String.valueOf(item.getItemId()));
			}
			String title = item.getTitle();
			holder.txt_title.setText(title);
			String subTitle = item.getSubtitle();
			holder.txt_subTitle.setText(subTitle);
			String price = item.getShowPrice();
			String price_current = item.getSellPrice();
			// Both prices are always filled in, even though their views stay hidden while the
			// price flags are false.
			holder.txt_price.setText(ShoppingPeople.RMB + price);
			holder.txt_price_current.setText(ShoppingPeople.RMB
					+ price_current);
			return convertView;
		}

		/**
		 * Replaces the square image params with the first item's display height at the same width,
		 * so every cell uses that shape. If the list is empty or the first item is null, the
		 * square size is kept. This must be called before getView inflates any cells, because
		 * layoutParams is applied only when a cell is created.
		 */
		public void setShow() {
			if (showItems.size() != 0) {
				Item tempItem = (Item) showItems.get(0);
				if (tempItem != null) {
					int imgH = MousekeTools
							.getBitmapDisplaySizeFromItemAndWidth(gridview_item_img_w
									- margin * 2, tempItem).getHeight();
					layoutParams = new LinearLayout.LayoutParams(
							gridview_item_img_w - margin * 2, imgH);
				}
			}
		}
	}
}
