/*
 * Shows one category's products as a two-column grid inside a pull-to-refresh layout, loading them
 * page by page from the server and caching them per category. onCreate reads the "option8" JSON
 * array argument, takes its first element as the cache key and builds the layout. onCreateView
 * then either restores the cached page number and list from ProductsCateModule or requests the
 * first page. Pull gestures set currentState before calling getProducts, and the response handlers
 * branch on that state to replace or extend the lists, update the shared caches and finish the
 * matching pull animation.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastTwoFragment extends ProductFragment {

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * Read by getCurrentPage to pick the page and by notifySuccessResult to choose between
	 * replacing and appending; the refresh listener sets it just before each request.
	 */
	int currentState = REFRESH;
	/**
	 * Page that the next load-more asks for: set to 2 after a refresh and raised only when a
	 * load-more returns items.
	 */
	private int nextPage;
	/**
	 * Every product loaded since the last refresh; showProducts is rebuilt from it after each
	 * non-empty load-more.
	 */
	private List allProducts;
	PullableHeaderGridView gridView;
	/**
	 * The same list object is held by the adapter and stored in the category cache, so it is
	 * changed in place rather than reassigned.
	 */
	List showProducts;
	private BluetwinsAdapter bluetwinsAdapter;
	private int verticalSpacing;
	/**
	 * Stays null when option8 is not a JSON array or the array is empty.
	 */
	private String cateId;
	private int firstPage = 1;
	private String option8;
	PullToRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		option8 = getArguments().getString("option8");
		nextPage = firstPage;
		// 用户模拟缓存
		try {
			// A parse failure is swallowed by the empty catch, so the fragment still builds with a
			// null cateId.
			JSONArray jsonArray = new JSONArray(option8);
			if (jsonArray.length() > 0) {
				cateId = jsonArray.getString(0);
			}
		} catch (Exception e) {

		}
		if (null == showProducts) {
			showProducts = new ArrayList();
		}
		if (null == allProducts) {
			allProducts = new ArrayList();
		}
		// Builds the view here so that onCreateView can return it and use the adapter straight
		// away.
		initMainLayout();
	}

	/**
	 * 更新数据源之后，操作界面
	 */
	final void afterOperationList(PullToRefreshLayout p) {
		checkForums();
		if (null != p)
			switch (currentState) {
			case REFRESH:
				p.refreshFinish(0);
				break;
			case LoadMore:
				p.loadmoreFinish(0);
				break;
			default:
				break;
			}
	}

	private void checkForums() {
		if (null != showProducts && showProducts.size() > 0) {
		}
	}

	/**
	 * 返回不同状态的page
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		}
		return page;
	}

	/**
	 * 获取数据
	 */
	final void getProducts(boolean showLoading, final PullToRefreshLayout layout) {
		if (null != option8) {
			Task_Body_JsonEntity task_body_jsonEntity = new Task_Body_JsonEntity(getActivity());
			// The raw option8 text is sent after "categoryIds=", together with the page chosen by
			// currentState.
			JSONObject jsonObject = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + option8, null, getCurrentPage());
			task_body_jsonEntity.hideDialog(showLoading);
			task_body_jsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, jsonObject);
			// Failure and success both rebind the adapter before finishing the pull animation on
			// layout; the first load passes a null layout.
			task_body_jsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				public void onFailed(String msg) {
					notifyFailedResult();
					afterOperationList(layout);
				}

				public void onSuccess(String caches) {
					notifySuccessResult(caches);
					afterOperationList(layout);
				}
			});
			task_body_jsonEntity.execute();

		}
	}

	/**
	 * 初始化gridview
	 */
	private void initGridView() {
		// The same spacing is used for padding and gaps, matching the three gaps that
		// initGridViewW subtracts.
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
		bluetwinsAdapter = new BluetwinsAdapter(getActivity());
		gridView.setAdapter(bluetwinsAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// position indexes showProducts, the list the adapter is showing.
					MerchantsProduct.showProductDetailsById(getActivity(), ((MerchantsProduct) showProducts.get(position)).getId() + "");
				}
			}
		});
	}

	private int gridview_item_img_w;

	/**
	 * Two columns and three gaps fill the width: for width 810, spacing is 13 and each image (810
	 * - 39) / 2 = 385 px wide.
	 */
	private void initGridViewW(int width) {
		verticalSpacing = width / 60;
		int spacing = verticalSpacing;
		gridview_item_img_w = (width - spacing * 3) / 2;
	}

	/**
	 * 初始化主界面
	 */
	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(), A.Y("R.layout.bluetwins_pull_module"), null);
		refreshLayout.setBackgroundColor(Palette.pageBackground);
		// The grid is laid out for three quarters of the screen width, e.g. 810 on a 1080-wide
		// screen.
		initGridViewW(SpotliveTabBarRootActivity.getScreenWidth() * 3 / 4);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout p) {
				// State must be set before getProducts, since both the page sent and the later
				// merge depend on it.
				currentState = LoadMore;
				getProducts(true, p);
			}

			@Override
			public void onRefresh(PullToRefreshLayout p) {
				currentState = REFRESH;
				getProducts(true, p);
			}
		});
		gridView = (PullableHeaderGridView) refreshLayout.findViewById(A.Y("R.id.content_view"));
		// Must run after initGridViewW, because the adapter constructor reads gridview_item_img_w
		// and initGridView reads verticalSpacing.
		initGridView();
	}

	/**
	 * 当获取数据错误，使用缓存
	 */
	final void notifyFailedResult() {
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	/**
	 * 获取成功后，解析数据
	 */
	final void notifySuccessResult(String caches) {
		// Starts empty, so a malformed reply or one without "options" counts as a page with no
		// products.
		List successProducts = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(caches);
			if (jsonObject.has("options")) {
				successProducts = MerchantsProduct.getMerchantsProductsFromStr(jsonObject.getString("options"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any empty page, including one that failed to parse, marks the end for the pull layout.
		refreshLayout.isTheEnd = successProducts.size() == 0;
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Iterator iterator = successProducts.iterator(); iterator.hasNext();) {
				MerchantsProduct one = (MerchantsProduct) iterator.next();
				showProducts.add(one);
				allProducts.add(one);
			}
			// After a refresh nextPage is firstPage + 1 = 2, so the next load-more requests page
			// 2.
			nextPage = firstPage;
			nextPage++;
			break;
		case LoadMore:
			for (Iterator iterator = successProducts.iterator(); iterator.hasNext();) {
				MerchantsProduct product = (MerchantsProduct) iterator.next();
				allProducts.add(product);
			}
			// An empty load-more leaves nextPage and showProducts unchanged, so the same page is
			// requested next time.
			if (successProducts.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Iterator iterator = allProducts.iterator(); iterator.hasNext();) {
					MerchantsProduct product = (MerchantsProduct) iterator.next();
					showProducts.add(product);
				}
			}
			break;
		}
		// 缓存操作
		ProductsCateModule.cachePages.put(cateId, nextPage);
		ProductsCateModule.cacheProducts.put(cateId, showProducts);
		// 刷新数据源
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restoring from the cache lets a recreated view keep its page number and products without
		// a request.
		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = (Integer) ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			List cacheProducts = new ArrayList((List) ProductsCateModule.cacheProducts.get(cateId));
			// The cached entry may be the same list object as showProducts, so it is copied before
			// showProducts is cleared.
			showProducts.clear();
			allProducts.clear();
			for (Iterator iterator = cacheProducts.iterator(); iterator.hasNext();) {
				MerchantsProduct one = (MerchantsProduct) iterator.next();
				showProducts.add(one);
				allProducts.add(one);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			// No cached list for this category: fetch page 1 without a pull layout.
			getProducts(false, null);
		}
		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the views found when a row is first inflated, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView subtitle;
		TextView currentPrice;
		TextView oldPrice;
		SpotliveImageView siv;
		SpotliveImageView add;
		RelativeLayout priceLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes the cart badge only when the page is both shown to the user and already
		// visible; the button may be null until setShoppingCatView is called.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton cat = getShoppingCat();
			if (null != cat) {
				cat.updateShoppingCatNum();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Renders the list passed to setProducts; that list is not copied.
	 */
	class BluetwinsAdapter extends BaseAdapter {
		LinearLayout.LayoutParams layoutParams;
		Context context;
		int pad;
		List products;
		LinearLayout.LayoutParams titleP;
		AbsListView.LayoutParams layoutParams_mainlayout;
		RelativeLayout.LayoutParams addP;
		int count;
		int titleHeight;

		public BluetwinsAdapter(Context context) {
			this.context = context;
			// Square image size until setShow replaces it with a size based on the first product's
			// image.
			layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, gridview_item_img_w);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(1, 1, 1, 1);
			products = new ArrayList();
			titleHeight = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			// For the Yuemei app titles wrap their content; in other apps they get a fixed height
			// of one seventh of the screen width and two ellipsized lines.
			if (CurrentApp.currentAppIsYuemei()) {
				titleP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				titleP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
			}
			// Add button is a square, one fifteenth of the screen width, pinned to the right edge.
			int addSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;
			addP = new RelativeLayout.LayoutParams(addSize, addSize);
			addP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}

		@Override
		public int getCount() {
			count = products.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the product; the click handler reads showProducts
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, A.Y("R.layout.jdshop_fragment_item"), null);
				viewHolder.add = (SpotliveImageView) convertView.findViewById(A.Y("R.id.jdshop_image_add"));
				viewHolder.add.setImageResource(A.Y("R.drawable.jdshop_add"));
				viewHolder.siv = (SpotliveImageView) convertView.findViewById(A.Y("R.id.jdshop_image"));
				// Image size is fixed when a row is inflated; recycled rows keep the params they
				// were created with.
				viewHolder.siv.setLayoutParams(layoutParams);
				viewHolder.add.setLayoutParams(addP);
				viewHolder.title = (TextView) convertView.findViewById(A.Y("R.id.jdshop_title"));
				if (!CurrentApp.currentAppIsYuemei()) {
					viewHolder.title.setLines(2);
					viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
				}
				// titleP is one object shared by all rows, so every row gets the same title
				// layout.
				titleP.gravity = Gravity.CENTER_VERTICAL;
				viewHolder.title.setLayoutParams(titleP);
				viewHolder.subtitle = (TextView) convertView.findViewById(A.Y("R.id.jdshop_subtitle"));
				viewHolder.currentPrice = (TextView) convertView.findViewById(A.Y("R.id.jdshop_price_discount"));
				viewHolder.oldPrice = (TextView) convertView.findViewById(A.Y("R.id.jdshop_price_original"));
				viewHolder.priceLayout = (RelativeLayout) convertView.findViewById(A.Y("R.id.jdshop_price_layout"));
				viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
				viewHolder.title.setTextColor(Palette.mainText);
				viewHolder.subtitle.setTextColor(Palette.mainText);
				viewHolder.oldPrice.setTextColor(Color.GRAY);
				viewHolder.currentPrice.setTextColor(Palette.price);
				// Only the sell price stays visible; the original price and subtitle are hidden.
				viewHolder.oldPrice.setVisibility(View.GONE);
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MerchantsProduct product = (MerchantsProduct) products.get(position);
			MerchantsImage firstImg = product.getFirstImg();
			if (null != firstImg) {
				firstImg.showPimgthumb(viewHolder.siv);
			} else {
				viewHolder.siv.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			String title = product.getName();
			viewHolder.title.setText(title);
			// Both prices are formatted by MousekeTools.getShowDouble and prefixed with
			// ShoppingPeople.RMB.
			String oldP = MousekeTools.getShowDouble(product.getShowPrice());
			String curP = MousekeTools.getShowDouble(product.getSellPrice());
			viewHolder.oldPrice.setText(ShoppingPeople.RMB + oldP);
			viewHolder.currentPrice.setText(ShoppingPeople.RMB + curP);
			/**
			 * 购物车
			 */
			viewHolder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods((MerchantsProduct) products.get(position), null);
					goods.setGoodsNum(1);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods);
					ShoppingCatButton shoppingCatButton = getShoppingCat();
					if (null != shoppingCatButton) {
						shoppingCatButton.updateShoppingCatNum();
					}
				}
			});
			// Consumes long presses on the add button without acting on them.
			viewHolder.add.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			return convertView;
		}

		public void setProducts(List products) {
			// Keeps the caller's list itself, so later in-place changes to showProducts appear
			// after notifyDataSetChanged.
			this.products = products;
			setShow();
		}

		/**
		 * Scales the first product's image to the column width and uses that height for newly
		 * inflated rows; does nothing when the list is empty or the first product has no image.
		 */
		public void setShow() {
			if (products.size() != 0) {
				MerchantsProduct goodItem = (MerchantsProduct) products.get(0);
				MerchantsImage firstImg = goodItem.getFirstImg();
				if (null != firstImg) {
					int height = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(gridview_item_img_w, firstImg).getHeight();
					layoutParams = new LinearLayout.LayoutParams(gridview_item_img_w, height);
				}

			}
		}

	}

}
