/*
 * Shows a pull-to-refresh list of merchants found by a location search driven by the current item.
 * Each row is its own nested list: a header with icon, name, nearest address and distance, up to
 * two top-priority products, and a footer with business hours. setAndStart finds the item, builds
 * the layout and starts the first search. The refresh and load-more gestures set currentState and
 * search again, and notifyMerchants reads that same state to either replace or append results
 * before afterOperationList closes the matching list animation. Tapping a header or footer link
 * opens a merchant screen, and a product's pay button puts that product in the cart.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsSearchTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMDJBoothListModule extends SpotliveModule {

	/**
	 * Created in initMainLayout and fed by notifyMerchants after each search result.
	 */
	private BusinessAdapter businessAdapter;
	/**
	 * Mode of the search in flight. The async callbacks read it only after the search ends, so it
	 * must be set before getMerchantsData is called. It starts as REFRESH so the first result
	 * replaces the lists.
	 */
	int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	/**
	 * Page to request on the next load-more. A refresh resets it to firstPage + 1, which is 2.
	 */
	private int nextPage = firstPage;
	/**
	 * The adapter holds this same list reference through setItems. It is rebuilt from
	 * allMerchantsList after a refresh or after a load-more that returned rows.
	 */
	private List<Merchants> showMerchantsList;
	/**
	 * Gathers every page received since the last refresh.
	 */
	private List<Merchants> allMerchantsList;

	public MMDJBoothListModule(Context context) {
		super(context);
		// The casts to RefreshListView elsewhere in this class depend on the list being created
		// here.
		listView = new RefreshListView(context);
		showMerchantsList = new ArrayList<Merchants>();
		allMerchantsList = new ArrayList<Merchants>();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// If no item is found, the layout is still built, but no title is set and no search runs.
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());

		initMainLayout();
		if (item != null) {
			setTitle(item.getTitle());
			getMerchantsData(item, false);
		}
	}

	/**
	 * Called on both the success and failure paths. It stops the pull header for a refresh or
	 * hides the footer for a load-more, then checks whether anything is shown.
	 */
	private void afterOperationList() {
		if (listView != null) {
			switch (currentState) {
			case REFRESH: {
				((RefreshListView) listView).onRefreshComplete();
			}
				break;
			case LoadMore: {
				((RefreshListView) listView).hideFooterView();
			}
				break;
			}
			checkData();
		}
	}

	private void checkData() {
		// Tests the shown list, so a failed or empty load-more after earlier pages keeps the rows
		// and shows no dialog. When nothing is shown, the dialog appears after every attempt.
		if (showMerchantsList.size() == 0) {
			showNodataLayout();
			AyDialog.showSimpleMsgOnlyOk(context, "没有搜索到相关商家");
		} else
			hideNodataLayout();
	}

	/**
	 * Maps the mode to a page number. REFRESH always asks for page 1; LoadMore asks for nextPage.
	 * For example, after a refresh and one load-more that returned rows, the next load-more
	 * requests page 3.
	 */
	private int getCurrentPage() {
		int result = 0;
		switch (currentState) {
		case REFRESH:
			result = firstPage;
			break;
		case LoadMore:
			result = nextPage;
			break;
		}
		return result;
	}

	/**
	 * hideD is passed to the task's hideDialog. The first load passes false; the refresh and
	 * load-more gestures pass true.
	 */
	final void getMerchantsData(Item item, boolean hideD) {

		String mainContent = item.getOption2();
		// Radius used when option7 yields nothing parsable. Any parse exception is swallowed, so
		// the search still runs with 50000. If the digits taken from option7 are "3000", the
		// radius becomes 3000.
		int searchRegion = 50000;
		try {
			searchRegion = Integer.parseInt(MousekeTools.getNumFromString(item
					.getOption7()));
		} catch (Exception ex) {
		}
		// Searches by "location", with option2 as the search content, the radius, and the page
		// chosen from currentState.
		MerchantsSearchTask merchantsSearchTask = new MerchantsSearchTask(
				context, "location",
				mainContent, searchRegion, getCurrentPage());
		merchantsSearchTask.hideDialog(hideD);
		merchantsSearchTask
				.setSearchMerchantsListener(new MerchantsSearchTask.SearchMerchantsListener() {

					@Override
					public void onSucessNoKeyWords(String result) {
						// Both success callbacks share one handler, whether or not the search had
						// keywords.
						notifyMerchants(result);
					}

					@Override
					public void onSucessHasKeyWords(String result) {
						notifyMerchants(result);
					}

					@Override
					public void onFailed() {
						// On failure the lists stay unchanged, but the pull or footer animation
						// must still be ended.
						afterOperationList();
					}
				});
		merchantsSearchTask.execute();
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		if (showMerchantsList == null) {
			showMerchantsList = new ArrayList<Merchants>();
		}
		// The adapter starts with an empty list until the first result arrives.
		businessAdapter = new BusinessAdapter(context);
		listView.setAdapter(businessAdapter);

		((RefreshListView) listView)
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// The state is set first so the result of this search is treated as a
						// replacement.
						currentState = REFRESH;
						getMerchantsData(item, true);
					}
				});

		((RefreshListView) listView)
				.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadingMore() {
						// Marks the next result to be appended and to request nextPage.
						currentState = LoadMore;
						getMerchantsData(item, true);
					}
				});

		listView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click on the list.
				return true;
			}
		});
	}

	final void notifyMerchants(String result) {
		// The response is parsed, then reordered by getMerchantsByOrder before it is stored.
		List<Merchants> merchants = Merchants.getMerchants(result);
		List<Merchants> merchantsDealed = Merchants
				.getMerchantsByOrder(merchants);
		switch (currentState) {
		case REFRESH:
			// A refresh discards everything gathered so far and restarts paging.
			allMerchantsList.clear();
			showMerchantsList.clear();
			for (Merchants mt : merchantsDealed) {
				showMerchantsList.add(mt);
				allMerchantsList.add(mt);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// Results are appended to the full list. nextPage advances only when the page had
			// rows, so an empty page is requested again on the next load-more.
			for (Merchants mt : merchantsDealed) {
				allMerchantsList.add(mt);
			}
			if (merchantsDealed.size() > 0) {
				nextPage = nextPage + 1;
				showMerchantsList.clear();
				for (Merchants m : allMerchantsList)
					showMerchantsList.add(m);
			}
			break;
		}
		// Hands the same list reference back to the adapter and redraws the rows.
		businessAdapter.setItems(showMerchantsList);
		businessAdapter.notifyDataSetChanged();
		afterOperationList();
	}

	/**
	 * Each row is an AyListView that owns a header view, a footer view and an inner
	 * BusinessItemAdapter for the merchant's products.
	 */
	class BusinessAdapter extends BaseAdapter {

		List<Merchants> list;
		Context context;
		LinearLayout.LayoutParams iconParams;

		public BusinessAdapter(Context context) {
			this.context = context;
			// Square icon one sixth of the screen width; a 1080-pixel-wide screen gives 180 by
			// 180.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 6;
			iconParams = new LinearLayout.LayoutParams(size, size);
			list = new ArrayList<Merchants>();
		}

		public void setItems(List<Merchants> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainViewHolder holder;
			View v = convertView;
			// A full row is built only when there is no view to recycle. A recycled row takes its
			// holder from the tag, and every merchant field below is rebound either way.
			if (convertView == null) {
				holder = new MainViewHolder();
				holder.listView = new AyListView(context);
				holder.headView = (LinearLayout) View.inflate(context,
						A.Y("R.layout.business_item_list_head"), null);
				holder.footView = (LinearLayout) View.inflate(context,
						A.Y("R.layout.business_item_list_foot"), null);
				holder.headView.setBackgroundColor(Palette.white);
				holder.footView.setBackgroundColor(Palette.white);
				holder.listView.addHeaderView(holder.headView);
				holder.listView.addFooterView(holder.footView);

				holder.foot_state = (TextView) holder.footView
						.findViewById(A
								.Y("R.id.business_item_list_foot_state"));
				holder.foot_time = (TextView) holder.footView.findViewById(A
						.Y("R.id.business_item_list_foot_time"));
				holder.foot_in = (TextView) holder.footView.findViewById(A
						.Y("R.id.business_item_list_foot_in"));
				holder.foot_in.setTextColor(Palette.boothMark);

				holder.head_icon = (SpotliveImageView) holder.headView
						.findViewById(A.Y("R.id.business_item_list_head_icon"));
				holder.head_icon.setLayoutParams(iconParams);
				holder.head_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

				holder.head_name = (TextView) holder.headView.findViewById(A
						.Y("R.id.business_item_list_head_name"));
				holder.head_rating_title = (TextView) holder.headView
						.findViewById(A
								.Y("R.id.business_item_list_head_rating_title"));
				holder.head_rating_value = (TextView) holder.headView
						.findViewById(A
								.Y("R.id.business_item_list_head_rating_value"));
				holder.head_distance = (TextView) holder.headView
						.findViewById(A
								.Y("R.id.business_item_list_head_distance"));
				holder.head_certification = (TextView) holder.headView
						.findViewById(A
								.Y("R.id.business_item_list_head_certification"));
				holder.head_address = (TextView) holder.headView
						.findViewById(A
								.Y("R.id.business_item_list_head_address"));

				holder.head_name.setSingleLine();
				holder.head_address.setSingleLine();
				holder.head_name.setEllipsize(TextUtils.TruncateAt.END);
				holder.head_address.setEllipsize(TextUtils.TruncateAt.END);

				// Sizes are relative to the module's currentTxtSize: the name at full size, most
				// details 2 smaller, and the open-state label 3 smaller.
				holder.head_name.setTextSize(currentTxtSize);
				holder.head_rating_title.setTextSize(currentTxtSize - 2);
				holder.head_rating_value.setTextSize(currentTxtSize - 2);
				holder.head_address.setTextSize(currentTxtSize - 2);
				holder.head_distance.setTextSize(currentTxtSize - 2);
				holder.head_certification.setTextSize(currentTxtSize - 2);
				holder.foot_state.setTextSize(currentTxtSize - 3);
				holder.foot_time.setTextSize(currentTxtSize - 2);
				holder.foot_in.setTextSize(currentTxtSize - 2);

				holder.foot_state.setTextColor(Palette.white);
				holder.head_certification.setTextColor(Palette.boothMark);
				holder.head_address.setTextColor(Palette.secondText);
				holder.head_rating_title.setTextColor(Palette.secondText);
				holder.head_distance.setTextColor(Palette.secondText);
				holder.foot_state.setBackgroundColor(Palette.boothMark);

				v = (View) holder.listView;
				v.setTag(holder);
			} else
				holder = (MainViewHolder) v.getTag();

			final Merchants currentMerchants = list.get(position);

			List<MerchantsProduct> items;
			// Only the hot category's products are listed; with no hot category, the inner list is
			// empty.
			MerchantsCategory recommend = currentMerchants.getHotCategory();
			if (recommend != null)
				items = recommend.getProducts();
			else
				items = new ArrayList<MerchantsProduct>();

			holder.head_certification.setText(currentMerchants.getLable());

			MerchantsImage headImage = null;
			List<MerchantsImage> headImages = currentMerchants.getImages();
			// The first image becomes the icon. With no images, the fallback resource is shown
			// instead.
			if (headImages.size() > 0)
				headImage = headImages.get(0);
			if (headImage != null) {
				// The image state is kept on the holder and is used both to build the URL and to
				// load it.
				holder.pis = MousekeTools.getImagePis(
						headImage.id + "",
						"0",
						DalratorConfSetting.backGroundImageSize,
						"pimgthumb",
						"0_0");
				String target = MousekeTools.makeMerchantsImageUrl(headImage,
						holder.pis);
				holder.head_icon.setImageUrl("true", target, holder.pis, null,
						DalratorConfSetting.defaultFallbackResource);
			} else {
				holder.head_icon
						.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}

			// Use the address closest to the user
			MerchantsAddress mAddr = null;
			List<MerchantsAddress> addrs = currentMerchants.getAddressesList();
			// With no addresses, mAddr stays null and the hours lines are hidden below.
			if (addrs == null || addrs.size() <= 0) {
			} else {
				int count = addrs.size();
				if (count == 1) {
					mAddr = addrs.get(0);
				} else {
					int len = 0;
					// The first address seeds len, and each later address replaces it when its
					// integer distance is smaller. For distances 500, 300 and 800, the 300 address
					// is chosen.
					for (int ii = 0; ii < count; ii++) {
						MerchantsAddress addrNow = addrs.get(ii);
						int lenNow = MerchantsTool
								.getIntDistanceToSaleAddress(addrNow);
						if (len == 0) {
							len = lenNow;
							mAddr = addrNow;
							continue;
						} else {
							if (len > lenNow) {
								len = lenNow;
								mAddr = addrNow;
							}
						}
					}
				}
			}

			if (mAddr != null) {
				// Both lines are made visible again because a recycled row may have hidden them.
				holder.foot_state.setVisibility(View.VISIBLE);
				holder.foot_time.setVisibility(View.VISIBLE);
				holder.head_address
						.setText(mAddr.streetAddress == null ? "暂无"
								: mAddr.streetAddress);
				// The code reads four entries: morning open, morning close, afternoon open and
				// afternoon close, with "-1" marking a value that is not set. For example,
				// "08:00","12:00","-1","18:00" shows the morning range and "暂无" for the afternoon.
				String[] hours = MerchantsAddress.getBusinessHours(mAddr);
				String state = MerchantsFragment.getBusinessMFState(hours);
				holder.foot_state.setText(state);
				String amOpen = "-1";
				String amClose = "-1";
				String pmOpen = "-1";
				String pmClose = "-1";
				if (!hours[0].equals("-1"))
					amOpen = hours[0];
				if (!hours[1].equals("-1"))
					amClose = hours[1];
				if (!hours[2].equals("-1"))
					pmOpen = hours[2];
				if (!hours[3].equals("-1"))
					pmClose = hours[3];
				String time = amOpen + "-" + amClose;
				// A half-day range is shown only when both of its ends are set.
				if (amOpen.equals("-1") || amClose.equals("-1")) {
					time = "暂无";
				}
				String time2 = pmOpen + "-" + pmClose;
				if (pmOpen.equals("-1") || pmClose.equals("-1")) {
					time2 = "暂无";
				}
				String total_time = "上午:" + time + " 下午:" + time2;
				holder.foot_time.setText(total_time);
				holder.head_distance.setText(MerchantsTool
						.getDistanceToSaleAddress(mAddr));
			} else {
				holder.foot_time.setVisibility(View.GONE);
				holder.foot_state.setVisibility(View.GONE);
			}
			holder.head_name.setText(currentMerchants.getName());

			holder.foot_in.setText("店内看看");
			holder.foot_in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The merchant id is left in the static BusinessSaleModule.merchantsId before
					// displayNextUi is called.
					BusinessSaleModule.merchantsId = currentMerchants.getId();
					MousekeTools.displayNextUi(null, null,
							10052, "", null,
							SpotLiveEngine.userInfo, context);
				}
			});
			// The header click performs the same navigation as the footer link.
			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessSaleModule.merchantsId = currentMerchants.getId();
					MousekeTools.displayNextUi(null, null,
							10052, "", null,
							SpotLiveEngine.userInfo, context);
				}
			});
			// Each bind creates a new inner adapter, so a recycled row never keeps the previous
			// merchant's products.
			holder.itemAdapter = new BusinessItemAdapter();
			holder.itemAdapter.setMainItem(items);
			holder.listView.setAdapter(holder.itemAdapter);
			return v;
		}
	}

	class BusinessItemAdapter extends BaseAdapter {
		List<MerchantsProduct> products;

		/**
		 * Sorts the passed list in place by descending priority and keeps at most two products.
		 * With two or fewer, the passed list itself is used. Priorities 1, 5, 3 give 5 then 3.
		 */
		public void setMainItem(List<MerchantsProduct> args) {
			products = new ArrayList<MerchantsProduct>();
			insertSort(args, true);
			int size = 2;
			if (args.size() <= size)
				products = args;
			else
				for (int i = 0; i < size; i++)
					products.add(args.get(i));
		}

		// Sorts by priority, descending when sortBigSmmall is true
		private void insertSort(List<MerchantsProduct> array,
				boolean sortBigSmmall) {
			int len = array.size();
			// Insertion sort. Each element moves left while it is strictly higher in priority than
			// its neighbour, so equal priorities keep their order. A null neighbour stops the
			// move.
			for (int i = 1; i < len; i++) {
				int j = i;
				while (j > 0) {
					boolean bS = true;
					MerchantsProduct p1 = array.get(j);
					MerchantsProduct p2 = array.get(j - 1);
					if (p1 == null || p2 == null)
						bS = false;
					else {
						if (sortBigSmmall)
							bS = p1.getPriority() > p2.getPriority();
						else
							bS = p1.getPriority() < p2.getPriority();
					}
					if (bS) {
						MerchantsProduct temp = array.get(j);
						array.set(j, array.get(j - 1));
						array.set(j - 1, temp);
					} else
						break;
					j--;
				}
			}
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			View v = convertView;
			if (convertView == null) {
				holder = new ItemViewHolder();
				v = (View) View.inflate(context,
						A.Y("R.layout.business_item_list_item"), null);
				holder.title = (TextView) v.findViewById(A
						.Y("R.id.business_item_list_item_title"));
				holder.subtitle = (TextView) v.findViewById(A
						.Y("R.id.business_item_list_item_subtitle"));
				holder.price_current = (TextView) v.findViewById(A
						.Y("R.id.business_item_list_item_price"));
				holder.price_old = (TextView) v.findViewById(A
						.Y("R.id.business_item_list_item_price_old"));
				// Strikes through the old price.
				holder.price_old.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.pay = (AyButton) v.findViewById(A
						.Y("R.id.business_item_list_item_pay"));

				holder.title.setTextSize(currentTxtSize);
				holder.subtitle.setTextSize(currentTxtSize - 2);
				holder.price_current.setTextSize(currentTxtSize);
				holder.price_old.setTextSize(currentTxtSize - 2);
				holder.price_current.setTextColor(Palette.boothMark);
				holder.subtitle.setTextColor(Palette.secondText);
				holder.price_old.setTextColor(Palette.secondText);
				v.setBackgroundColor(Palette.white);
				holder.pay.setText("支付");
				holder.pay.setSpecialBtn(context, Palette.white, Palette.chosenRowFill, Palette.boothMark);

				v.setTag(holder);
			} else
				holder = (ItemViewHolder) v.getTag();

			final MerchantsProduct product = products.get(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gated by AvoidDoubleClick.clickAble so that repeated taps do not open the
					// details more than once.
					if (AvoidDoubleClick.clickAble()) {
						MerchantsProduct.showProductDetailsById(context, ""
								+ product.getId());
					}
				}
			});

			holder.title.setText(product.getName());
			holder.subtitle.setText(product.getShortDescription());
			String priceCurrent;
			String priceOld = null;
			// If reading the pricing chain throws, the current price shows "暂无" and priceOld stays
			// null, which hides the old price. If both reads succeed, both prices show.
			try {
				priceCurrent = ShoppingPeople.RMB
						+ product.getPricing().getDefaultPrice().price;
				priceOld = ShoppingPeople.RMB
						+ product.getPricing().getDefaultPrice().manufacturerRetailPrice;
			} catch (Exception ex) {
				priceCurrent = "暂无";
			}

			holder.price_current.setText(priceCurrent);
			if (priceOld != null) {
				holder.price_old.setVisibility(View.VISIBLE);
				holder.price_old.setText(priceOld);
			} else
				holder.price_old.setVisibility(View.GONE);
			holder.pay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Goods good = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(product, null);
					payForShopSoon(good);
				}
			});
			return v;
		}
	}

	/**
	 * Caches the views of one product row, stored in the row's tag.
	 */
	static class ItemViewHolder {
		TextView title;
		TextView subtitle;
		TextView price_current;
		TextView price_old;
		AyButton pay;
	}

	/**
	 * Caches one merchant row: the nested list, its header and footer views, the inner adapter,
	 * and the image state used for the icon.
	 */
	static class MainViewHolder {
		AyListView listView;
		LinearLayout headView;
		TextView head_distance;
		TextView head_rating_title;
		TextView head_rating_value;
		TextView head_name;
		TextView head_certification;
		TextView head_address;
		SpotliveImageView head_icon;
		LinearLayout footView;
		TextView foot_state;
		TextView foot_time;
		TextView foot_in;
		BusinessItemAdapter itemAdapter;
		PostImageState pis;
	}

	/**
	 * Does nothing for a null good. Otherwise it sets the quantity to 1, adds a service tag, adds
	 * the good to the shared cart through addSingleShopToBuyShops, then opens the next screen.
	 */
	final void payForShopSoon(Goods good) {
		if (good != null) {
			float gd = 1;
			good.setGoodsNum(gd);
			String noMailAddress = "服务类型商品";
			good.setServiceTag(noMailAddress);
			ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(good);
			MousekeTools.displayNextUi(null, null,
					10033, "",
					null, SpotLiveEngine.userInfo, context);
		}
	}
}
