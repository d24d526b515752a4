/*
 * Builds a booth detail screen: a header with the booth's picture, name, rating, description,
 * address, phone and view-all rows and a search box, above a pull-to-refresh product list. The
 * caller sets the static boothId or currentBooth before setAndStart, which copies and clears them.
 * If only an id was given, getBooth fetches the booth first. initMainLayout then starts the
 * category request, whose success loads products, and builds the header and list. resetCategoryIds
 * turns the fetched categories into the categoryIds string used by product loading and the search
 * box.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossBoothDetailsModule extends BaseCategoryProductModule {

	private RelativeLayout iconLayout;
	private SpotliveImageView boothIcon;
	private TextView boothIconCount;
	private TextView boothName;
	private TextView ratTitle, ratValue;
	private RatingBar ratbar;
	private TextView boothShortDesc;

	private LinearLayout addressLayout, addressMainLayout, phoneLayout, phoneMainLayout, toViewLayout,
			toViewMainLayout;
	private SpotliveImageView addressIcon, phoneIcon, toViewIcon;
	private TextView address, toView;
	TextView phone;
	private SpotliveImageView addressRightIcon, phoneRightIcon, toViewRightIcon;

	private LinearLayout mainLayout;

	/**
	 * The booth being shown, taken from currentBooth or from the getBooth response; it stays null
	 * until one of them supplies it, so every filler and click handler checks it first.
	 */
	Merchants tempBooth;
	private LazyBossAttrProductAdapter lbProductAdapter;

	/**
	 * Static hand-off slots read once by initTempFromStatic, which then clears them so a later
	 * opening of this screen does not reuse an earlier booth.
	 */
	public static String boothId;
	public static Merchants currentBooth;

	private String tempBoothId;

	public LazyBossBoothDetailsModule(Context context) {
		super(context);
	}

	/**
	 * A position of exactly (0, 0) means no coordinates and opens no navigation: (0.0, 0.0)
	 * returns, but (0.0, 120.5) still navigates.
	 */
	final void daohang(double latitude, double longitude) {
		if (latitude - 0 == 0 && longitude - 0 == 0) {
			return;
		}
		MapNaviTools.startNavi(context, latitude, longitude);
	}

	final void call(String uri) {
		AyDialog.showCallPhoneDialog(context,uri);
	}

	/**
	 * Used only when no booth object was handed over; asks for the booth by tempBoothId and builds
	 * the screen from the first merchant in "options". A missing key, an empty list, a parse error
	 * or a failed request leaves the screen unbuilt, with no message.
	 */
	private void getBooth() {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject json_getBoothById = TaskJsonBody.json_GetBoothDetailsById(tempBoothId,
				"cloudProducts,booths");
		task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, json_getBoothById);
		task_Body_JsonEntity.hideDialog(false);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("options")) {
						String boothsJson = json.getString("options");
						List bs = Merchants.getMerchantsFromJsonArray(boothsJson);
						if (null != bs && bs.size() > 0) {
							tempBooth = (Merchants) bs.get(0);
							initMainLayout();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(String ErrorMsg) {
			}
		});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * Categories of this booth, null until the category response arrives; resetCategoryIds reads
	 * it.
	 */
	List cates;

	/**
	 * The query targets only this booth, as "boothIds=[" + id + "]", so with id 42 it sends
	 * "boothIds=[42]".
	 */
	private void getBoothCates() {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		JSONObject json_getAllCateFromSelfTable = TaskJsonBody.json_GetCateNamesWithBoothIdAndCateId(
				"boothIds=[" + tempBoothId + "]", 1);
		task_Body_JsonEntity.hideDialog(false);
		task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
				json_getAllCateFromSelfTable);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("option9")) {
						String cateJson = json.getString("option9");
						cates = MerchantsCategory.getMerchantsCategoriesFromJsonArray(cateJson);
					}
					// Products load after categories even when "option9" is absent; then cates
					// keeps its old value and resetCategoryIds leaves categoryIds unchanged. A
					// JSONException skips the product load entirely.
					getProducts(true, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String ErrorMsg) {
			}
		});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * Looks up views inside mainLayout, so it must run after mainLayout is inflated. Sizes follow
	 * screen width: at 1080 px the arrow is 54 px, the row icon 72 px with a 24 px right margin,
	 * and the padding 36 px.
	 */
	private void initBoothAddress_Phone_ToViewLayout() {

		LinearLayout.LayoutParams addressRightIconPM = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 20, SpotliveTabBarRootActivity.getScreenWidth() / 20);
		LinearLayout.LayoutParams imageParm = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 15, SpotliveTabBarRootActivity.getScreenWidth() / 15);
		imageParm.setMargins(0, 0, SpotliveTabBarRootActivity.getScreenWidth() / 45, 0);
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		// One background drawable is shared by all three rows.
		GradientDrawable bg = ShapeTool.getNormalBtnShape(context, Palette.white, Palette.white);

		addressLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_address_layout"));
		addressMainLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_address_main"));
		addressIcon = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_address_icon"));
		address = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_address"));
		addressRightIcon = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_address_righticon"));

		addressMainLayout.setBackgroundDrawable(bg);
		addressMainLayout.setPadding(padding, padding, padding, padding);

		phoneLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.lb_booth_details_phone_layout"));
		phoneMainLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_phone_main"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_phone_icon"));
		phone = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_phone"));
		phoneRightIcon = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_phone_righticon"));

		phoneMainLayout.setBackgroundDrawable(bg);
		phoneMainLayout.setPadding(padding, padding, padding, padding);

		toViewLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.lb_booth_details_toview_layout"));
		toViewMainLayout = (LinearLayout) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_toview_main"));
		toViewIcon = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_toview_icon"));
		toView = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_toview"));
		toViewRightIcon = (SpotliveImageView) findViewById(mainLayout,
				A.Y("R.id.lb_booth_details_toview_righticon"));

		toViewMainLayout.setBackgroundDrawable(bg);
		toViewMainLayout.setPadding(padding, padding, padding, padding);

		// The hints show whenever the text is empty; address and phone text are set only when the
		// booth has a first address.
		address.setHint("商家未设置地址");
		phone.setHint("商家未设置联系方式");
		if (null != tempBooth) {
			MerchantsAddress ma = tempBooth.getFirstAddress();
			if (null != ma) {
				address.setText(ma.streetAddress);
				phone.setText(ma.contactTelephone);
			}
			toView.setText("查看全部商品");
		}
		addressIcon.setLayoutParams(imageParm);
		phoneIcon.setLayoutParams(imageParm);
		toViewIcon.setLayoutParams(imageParm);

		addressIcon.setImageResource(A.Y("R.drawable.lazy_address"));
		phoneIcon.setImageResource(A.Y("R.drawable.lazy_phone"));
		toViewIcon.setImageResource(A.Y("R.drawable.lazy_toview"));

		addressRightIcon.setImageResource(MousekeTools.getRightIconRes());
		phoneRightIcon.setImageResource(MousekeTools.getRightIconRes());
		toViewRightIcon.setImageResource(MousekeTools.getRightIconRes());

		addressRightIcon.setLayoutParams(addressRightIconPM);
		phoneRightIcon.setLayoutParams(addressRightIconPM);
		toViewRightIcon.setLayoutParams(addressRightIconPM);

		addressMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (null == tempBooth) {
					return;
				}
				// A null address, a null coordinate string or an unparsable one all throw inside
				// the try and end in the "no coordinates" message instead of navigation.
				MerchantsAddress firstAddressJson2Bean = tempBooth.getFirstAddress();
				try {
					double latitude = Double.parseDouble(firstAddressJson2Bean.latitude);
					double longitude = Double.parseDouble(firstAddressJson2Bean.longitude);
					daohang(latitude, longitude);
				} catch (Exception e) {
					AyDialog.showSimpleMsgOnlyOk(context, "商家暂未设置具体坐标");
				}
			}
		});
		phoneMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Reads the displayed text, not the hint, so a booth without a phone number makes
				// this tap do nothing.
				String t = phone.getText().toString().trim();
				if (!t.equals("")) {
					call(t);
				}
			}
		});
		toViewMainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				toViewAllProducts();
			}
		});
	}

	/**
	 * Finds the header's picture, badge, name, rating and description views and sets their
	 * colours; tapping the picture opens the booth's image gallery at the first image.
	 */
	private void initBoothBaseInfoLayout() {

		iconLayout = (RelativeLayout) findViewById(mainLayout, A.Y("R.id.lb_booth_details_icon_layout"));
		boothIcon = (SpotliveImageView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_icon"));
		boothIconCount = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_icon_count"));
		boothName = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_booth_name"));
		ratTitle = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_rat_title"));
		ratValue = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_rat_value"));
		ratbar = (RatingBar) findViewById(mainLayout, A.Y("R.id.lb_booth_details_rat"));
		boothShortDesc = (TextView) findViewById(mainLayout, A.Y("R.id.lb_booth_details_booth_short_desc"));

		iconLayout.setBackgroundColor(Palette.white);

		boothIconCount.setBackgroundColor(Color.BLACK);
		// Alpha 100 of 255 makes the black badge behind the image count translucent over the
		// picture.
		boothIconCount.getBackground().setAlpha(100);
		boothIconCount.setTextColor(Palette.white);

		ratTitle.setTextColor(Palette.note);
		ratValue.setTextColor(Palette.rating);

		boothShortDesc.setTextColor(Palette.note);

		iconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (null != tempBooth) {
					MousekeTools.showBigPicture(tempBooth.getImages(), 0);
				}
			}
		});
	}

	/**
	 * The order matters: the layout is inflated, then views are found, and only then are values
	 * filled in, because setBoothBaseInfoValue writes into views found in the first two steps.
	 */
	private void initListViewHeadLayout() {

		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.lazyboss_booth_details"), null);

		initBoothBaseInfoLayout();
		initBoothAddress_Phone_ToViewLayout();

		setBoothBaseInfoValue();

		SearchEditViewMaker searchEditViewMaker = new SearchEditViewMaker(context);
		// The search box is not focusable, so a tap opens the search screen instead of taking
		// typed text.
		searchEditViewMaker.setFocusable(false);
		searchEditViewMaker.setBackgroundColor(Palette.white);
		searchEditViewMaker.setHintText("搜索本店商品");
		LinearLayout search = (LinearLayout) mainLayout.findViewById(A.Y("R.id.lb_booth_details_search"));
		search.addView(searchEditViewMaker.getSearchLayout());

		searchEditViewMaker.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {

			@Override
			public void onClick() {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				JSONObject js = new JSONObject();
				// Passes the current categoryIds, so with "[3,7]" the search screen receives
				// "categoryIds=[3,7]".
				String transmitKeywords = "categoryIds=" + categoryIds;
				try {
					js.put("transmitKeywords", transmitKeywords);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MousekeTools.displayNextUi(context, null, null, 10096, "", null, js);
			}
		});

	}

	@Override
	protected void runOnSapeBoothDetails(List merchantInfoJsonList) {

	}

	/**
	 * Call once per screen, since each call inflates another header and list and adds them to
	 * currentLayout. The category request is started first, and its response arrives while or
	 * after the views are built.
	 */
	final void initMainLayout() {
		getBoothCates();
		initListViewHeadLayout();

		initRefreshListView();

		// The header goes in before setAdapter, which older Android versions require for ListView
		// header views.
		pullableListView.addHeaderView(mainLayout);
		currentLayout.addView(refreshLayout, params);

		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.setShoppingCatListener(shoppingCatListener);
		lbProductAdapter.showProductDetailsAndHideEditNum();
		pullableListView.setAdapter(lbProductAdapter);
	};

	/**
	 * Pull-down and load-more both call getProducts(true, layout); the only difference between
	 * them is currentState, 1 for refresh and 2 for loading more.
	 */
	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(1);
	}

	/**
	 * Must run before setAndStart checks tempBooth; clearing the statics consumes the hand-off.
	 */
	private void initTempFromStatic() {
		tempBooth = currentBooth;
		tempBoothId = boothId;
		currentBooth = null;
		boothId = null;
	}

	/**
	 * The picture box is a quarter of the screen wide and four fifths of that high: at 1080 px,
	 * 1080/4 = 270 wide and 270*4/5 = 216 high, with 10 px margins from 1080/100. Values are
	 * filled only when tempBooth is known; the badge shows how many images the booth has.
	 */
	private void setBoothBaseInfoValue() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SpotliveTabBarRootActivity.getScreenWidth() / 4,
				SpotliveTabBarRootActivity.getScreenWidth() / 4 * 4 / 5);
		params.setMargins(SpotliveTabBarRootActivity.getScreenWidth() / 100,
				SpotliveTabBarRootActivity.getScreenWidth() / 100, SpotliveTabBarRootActivity
						.getScreenWidth() / 100, SpotliveTabBarRootActivity.getScreenWidth() / 100);
		iconLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams iconParm = new RelativeLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 4, SpotliveTabBarRootActivity
						.getScreenWidth() / 4 * 4 / 5);
		boothIcon.setLayoutParams(iconParm);
		boothIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (null != tempBooth) {
			MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);
			int size = tempBooth.getImages().size();
			boothIconCount.setText(size + "");

			boothName.setText(tempBooth.getName());

			ratTitle.setText("评分:");
			// The text shows the bar's current value until the booth's ratings arrive; then the
			// bar and the text show their average.
			ratValue.setText(ratbar.getRating() + "分");
			RateTools.showAverage(context, "booth", tempBooth.getId(), ratbar, ratValue);

			boothShortDesc.setText(tempBooth.getDescription());
		}
	}

	/**
	 * 查看商店所有商品
	 */
	final void toViewAllProducts() {
		LazyBossTwoLevelCateModule.currentBooth = tempBooth;
		MousekeTools.displayNextUi(null, null, 10123, "", null,
				SpotLiveEngine.userInfo, context);
	}

	/**
	 * Relies on initMainLayout having created the adapter; it passes showProducts again, then
	 * redraws.
	 */
	@Override
	public void notifyAdapter() {
		lbProductAdapter.setProducts(showProducts);
		lbProductAdapter.notifyDataSetChanged();

	}

	/**
	 * showCat is set before the base starts, so it is already in place during super.setAndStart. A
	 * handed-over booth builds the screen at once, while an id alone waits for getBooth.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
		showCat = true;
		super.setAndStart(trans);

		initTempFromStatic();

		neverShowNoDataLayout(true);

		if (null == tempBooth) {
			getBooth();
		} else {
			// The id comes from the booth object itself and replaces any boothId that was handed
			// over.
			tempBoothId = tempBooth.getId();
			initMainLayout();
		}

	}

	/**
	 * Joins the category ids into a bracketed list: ids "3", "7", "9" give "[3,7,9]" and a single
	 * "5" gives "[5]". A null or empty list returns early and leaves categoryIds as it was.
	 */
	@Override
	public void resetCategoryIds() {
		if (cates == null)
			return;
		int size = cates.size();
		if (size == 0)
			return;
		StringBuffer categoryIdsBuffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String id = ((MerchantsCategory) cates.get(i)).getId();
			if (i == 0) {
				categoryIdsBuffer.append("[");
				categoryIdsBuffer.append(id);
			} else {
				categoryIdsBuffer.append(",");
				categoryIdsBuffer.append(id);
			}
			if (i == size - 1) {
				categoryIdsBuffer.append("]");
			}
		}
		categoryIds = categoryIdsBuffer.toString();
	}

	/**
	 * When the screen comes back, refreshes the cart count and the list's quantities, but only if
	 * the base cart view exists.
	 */
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (cat != null) {
			cat.updateShoppingCatNum();
			if (lbProductAdapter != null) {
				lbProductAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passed to the adapter so that a change to the cart from a product row updates the cart count
	 * badge.
	 */
	LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {

		@Override
		public void onUpdateCate() {
			if (null != cat) {
				cat.updateShoppingCatNum();
			}
		}
	};
}
