/*
 * Shows one merchant's details page: a header with photo, name, region, contact and address, and
 * below it a list of the merchant's cloud products. setAndStart resolves the merchant id and
 * builds the hidden layout through initMainLayout, then getMerchantsData runs a MerchantsTask. The
 * task's callback either shows the no-data view or stores the merchant and calls updateUi, which
 * fills the header and hands the products to the adapter. The fields currentMerchants,
 * phoneNumber, lat and lon are written in updateUi and read later by the navigation, call and list
 * click handlers.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MMMerchantsDetailsModule extends SpotliveModule {

	AyListView ayListView;
	private MMMerchantsProductAdapter productAdapter;
	SpotliveImageView headIcon, callIcon;
	TextView headName, headCity, headPhone, headAddress, headNavi;
	TextView headLable, hasData;
	RelativeLayout headIconLayout;
	TextView headIconCount;
	private MerchantsTask mt;
	private LinearLayout mainLayout;
	/**
	 * Static, so a value set by one instance is seen by every later instance; setAndStart only
	 * looks it up from the item while it is still null.
	 */
	public static String merchantsId;

	/**
	 * Base text size for the page; the labels below subtract 1 to 3 more from it.
	 */
	private int currentTxtSize = DalratorConfSetting.window_title_txtsize - 2;
	String phoneNumber;
	Merchants currentMerchants;
	/**
	 * Coordinates passed to map navigation; they stay 0 unless updateUi parses the address
	 * latitude and longitude.
	 */
	double lat = 0;
	double lon = 0;

	public MMMerchantsDetailsModule(Context c) {
		super(c);
		// The header photo is a square one sixth of the screen width and the call icon one
		// twelfth; on a 720-pixel screen that is 120 and 60 pixels.
		head_icon_p = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 6,
				SpotliveTabBarRootActivity.getScreenWidth() / 6);
		call_icon_p = new LinearLayout.LayoutParams(
				SpotliveTabBarRootActivity.getScreenWidth() / 12,
				SpotliveTabBarRootActivity.getScreenWidth() / 12);
	}

	/**
	 * Product list shared with the adapter; updateUi replaces it with the merchant's cloud
	 * products so the item click handler indexes the same list the adapter shows.
	 */
	List products = new ArrayList<MerchantsProduct>();

	@Override
	public void setAndStart(AyTransaction t) {
		this.transaction = t;
		setTitle("商家详情");
		// Takes the first entry of the item's option8 JSON array as the id; malformed JSON or an
		// empty array leaves it null, which leads to the no-data view.
		if (merchantsId == null) {
			Item item = MousekeTools.getItemFromItemId(
					transaction.getTransactionId(), transaction.getParentId());
			if (item != null) {
				String option8 = item.getOption8();
				try {
					JSONArray merchantsArray = new JSONArray(option8);
					if (merchantsArray.length() > 0)
						merchantsId = merchantsArray.getString(0);
				} catch (Exception e) {
				}
			}
		}
		// The layout must exist before the task starts, because the callback writes into its
		// views.
		initMainLayout();
		getMerchantsData();
	}

	private void getMerchantsData() {
		if (merchantsId == null) {
			showNodataLayout();
		} else {
			mt = new MerchantsTask(context, merchantsId, 4, null, -1);
			mt.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

				@Override
				public void getResult(Merchants baseMerchants) {
					// The merchant counts as empty when it is null or when both its cloud product
					// list and its product list are null or empty; only a non-empty result is
					// stored and rendered.
					if (null == baseMerchants
							|| (null == baseMerchants.getAllCloudProducts() || baseMerchants
									.getAllCloudProducts().size() == 0)
							&& (null == baseMerchants.getAllProducts() || baseMerchants
									.getAllProducts().size() == 0)) {
						showNodataLayout();
					} else {
						currentMerchants = baseMerchants;
						updateUi();
					}

				}

			});
			mt.execute();
		}
	}

	/**
	 * Shows the "no product info" hint when the list is null or empty and hides it otherwise;
	 * updateUi calls it after swapping in the new list.
	 */
	private void checkData() {
		if (products == null || products.size() <= 0) {
			hasData.setVisibility(View.VISIBLE);
		} else
			hasData.setVisibility(View.GONE);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceLookup.getResourceId("R.layout.mm_merchants_details"), null);
		// Hidden until updateUi gets a merchant, which also keeps the click handlers below from
		// firing while currentMerchants is still null.
		mainLayout.setVisibility(View.GONE);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		headIconLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_icon_layout"));
		headIconCount = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_icon_count"));
		headIconCount.setTextSize(currentTxtSize - 3);
		// Tapping the photo area opens the image viewer activity with the whole merchant passed as
		// an extra.
		headIconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent MMShowImageinent = new Intent(context,
						MMShowImageFragmentActivity.class);
				MMShowImageinent
						.putExtra(MMtools.ifMerchants, currentMerchants);
				context.startActivity(MMShowImageinent);

			}
		});

		hasData = (TextView) findViewById(mainLayout, ResourceLookup.getResourceId("R.id.mm_merchants_tishi"));
		hasData.setText("暂无商品信息");
		hasData.setTextSize(currentTxtSize - 1);
		hasData.setTextColor(Color.GRAY);

		headIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_icon"));
		callIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_call_icon"));
		headName = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_name"));
		headCity = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_city"));
		headPhone = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_phone"));
		headAddress = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_address"));
		headNavi = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_navi"));
		headLable = (TextView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_head_lable"));

		headName.setTextSize(currentTxtSize);
		headCity.setTextSize(currentTxtSize - 2);
		headPhone.setTextSize(currentTxtSize - 2);
		headAddress.setTextSize(currentTxtSize - 2);
		headNavi.setTextSize(currentTxtSize - 2);
		headLable.setTextSize(currentTxtSize - 1);

		headName.setTextColor(AppColors.textColor);
		headCity.setTextColor(AppColors.textColor);
		headPhone.setTextColor(AppColors.textColor);
		headAddress.setTextColor(AppColors.textColor);
		headNavi.setTextColor(AppColors.textColor);
		headLable.setTextColor(AppColors.textColor);

		ayListView = (AyListView) findViewById(mainLayout,
				ResourceLookup.getResourceId("R.id.mm_merchants_product_list"));
		productAdapter = new MMMerchantsProductAdapter(context);

		productAdapter.setMdatas(products);
		ayListView.setAdapter(productAdapter);

		headIconLayout.setLayoutParams(head_icon_p);
		headIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		callIcon.setLayoutParams(call_icon_p);

		headNavi.setText("导航");

		// Uses the lat and lon set by updateUi; if parsing failed they keep their earlier values,
		// initially 0.
		headNavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MousekeTools.toMapNavigation(context, lat, lon,
						currentMerchants.getName());
			}
		});

		callIcon.setImageResource(ResourceLookup.getResourceId("R.drawable.phone_wuliushijie"));

		// phoneNumber holds the bare telephone from the address, not the bracketed text shown on
		// screen; an empty number shows a toast instead of the call dialog.
		callIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneNumber)) {
					MousekeTools.myToast("该地址没有联系电话");
				} else
					makeCallSystemDialog(phoneNumber);
			}
		});

		ayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// AvoidDoubleClick drops rapid repeat taps so the product details are not opened
				// twice.
				if (AvoidDoubleClick.clickAble()) {

					// List positions include header views, so these are subtracted; with one
					// header, position 1 maps to product 0.
					int realPosition = position
							- ayListView.getHeaderViewsCount();
					MerchantsProduct product = (MerchantsProduct) products
							.get(realPosition);
					MMtools.displayMMProductDetails(context, currentMerchants,
							product);
				}
			}
		});

	}

	private LinearLayout.LayoutParams head_icon_p, call_icon_p;

	final void updateUi() {
		// Shows the fallback image first so the header is not blank while the photo loads or when
		// the merchant has no image.
		headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
		if (currentMerchants != null) {
			mainLayout.setVisibility(View.VISIBLE);
			// The caption is the image count plus "张图片", for example "3张图片" for three images.
			int imgCount = currentMerchants.getImages().size();
			headIconCount.setText(imgCount + "张图片");
			MerchantsImage mi = currentMerchants.getFirstImg();

			if (mi != null) {
				// Builds a thumbnail request for the first image; the view shows the fallback
				// resource if the load does not succeed.
				PostImageState pis = MousekeTools.getImagePis(mi.id + "", "0",
						DalratorConfSetting.backGroundImageSize, "pimgthumb",
						"0" + "_" + "0");
				String url = MousekeTools.makeMerchantsImageUrl(mi, pis);

				headIcon.setImageUrl("true", url, pis, null,
						Integer.valueOf(DalratorConfSetting.defaultFallbackResource));
			} else {
				headIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
			}
			headName.setText(currentMerchants.getName());
			MerchantsAddress address = currentMerchants.getFirstAddress();
			if (address != null) {
				String pro = address.province;
				String city = address.city;
				// The region is province followed directly by city, with no separator.
				headCity.setText(pro + city);
				String pNumber = address.contactTelephone;
				// phoneNumber keeps the bare number for dialling, while pNumber is wrapped as "
				// (number)" only for display after the contact name.
				phoneNumber = pNumber;
				if (!TextUtils.isEmpty(pNumber)) {
					pNumber = "  (" + pNumber + ")";
				}
				String contactName = address.getContactName();

				headPhone.setText("联系人：" + contactName + pNumber);
				headAddress.setText(address.streetAddress);
				// Missing or unparseable coordinates are ignored, leaving lat and lon as they
				// were.
				try {
					lat = Double.parseDouble(address.latitude);
					lon = Double.parseDouble(address.longitude);
				} catch (Exception e) {
				}
			}

			String lable = currentMerchants.getLable();
			// An empty label is replaced by the placeholder "暂无".
			if (lable.equals("")) {
				lable = "暂无";
			}
			headLable.setText(lable);

			// Only cloud products are listed, even when the merchant passed the emptiness check
			// through getAllProducts alone.
			products = currentMerchants.getAllCloudProducts();

			// A null list leaves the adapter's previous data, while checkData sees null and shows
			// the hint. Afterwards the ScrollView two levels above the slide container is scrolled
			// to the top so the header is visible.
			if (products != null) {
				productAdapter.setMdatas(products);
				productAdapter.notifyDataSetChanged();
			}
			((ScrollView) hasSlideCurrentLayout.getParent().getParent()).fullScroll(ScrollView.FOCUS_UP);
		}
		// Runs even without a merchant so the hint always matches the current list.
		checkData();
	}

}
