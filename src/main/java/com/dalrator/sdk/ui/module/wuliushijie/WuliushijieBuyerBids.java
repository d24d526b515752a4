/*
 * Shows one transport product's details (car type, use time, submit time, weight, volume, name,
 * message, mileage and its addresses) together with the carrier bids on it, and lets the buyer
 * accept a bid. setAndStart starts the bid request, builds the address list from the static
 * currentProduct, then inflates and fills the layout. The request's callbacks append to goodsBids,
 * toggle the empty hint and refresh SijiAdapter, which reads goodsBids directly. Tapping a bid row
 * opens a confirm dialog whose OK sends the accept request and, on success, marks that bid as
 * dealt.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.config.AppColors;
import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieGoodsBid;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WuliushijieBuyerBids extends SpotliveModule{

	/**
	 * Static and read by every step of setAndStart, so the caller must set it before the module
	 * starts; its id is the pid of both requests.
	 */
	public static MerchantsProduct currentProduct;
	LinearLayout mainLayout;
	AyListView addressList;
	AddressAdapter addressAdapter;
	TextView_Login carTypeTitle;
	TextView_Login carType;
	TextView_Login userCarTimeTitle;
	TextView_Login userCarTime;
	TextView_Login creatTimeTitle;
	TextView_Login creatTime;
	TextView_Login goodsWeightTitle;
	TextView_Login goodsWeight;
	TextView_Login goodsTijiTitle;
	TextView_Login goodsTiji;
	TextView_Login goodsNameTitle;
	TextView_Login goodsName;
	TextView_Login goodsMsgTitle;
	TextView_Login goodsMsg;
	SuyunSingleAddressInfo start;
	SuyunSingleAddressInfo end;
	TextView_Login disTanceTitle;
	TextView_Login disTance;
	ImageView disTanceIcon;
	Task_Body_JsonEntity task_Body_JsonEntity;
	SijiAdapter sijiAdapter;
	AyListView sijiList;
	TextView nobidding;
	/**
	 * Base text size for this screen, e.g. a title size of 18 gives 15; the empty hint uses 15 + 2
	 * = 17 and each bid row uses 15 - 2 = 13.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	/**
	 * Replaced wholesale by initAddressInfos, so this empty list only stands until setAndStart
	 * runs.
	 */
	List<SuyunSingleAddressInfo> addressInfos = new ArrayList<SuyunSingleAddressInfo>();
	/**
	 * Filled only by appending in the bid request's success callback; SijiAdapter indexes it by
	 * row position, so row i always shows goodsBids.get(i).
	 */
	List<WuliushijieGoodsBid> goodsBids = new ArrayList<WuliushijieGoodsBid>();
	int iconSize = SuyunOrderStep1Module.drawableSize;
	/**
	 * The distance icon gets a fifth of the icon size on each side, e.g. an iconSize of 40 gives
	 * an 8 px margin.
	 */
	int margin = iconSize / 5;
	LinearLayout.LayoutParams disTanceIconParams = new LinearLayout.LayoutParams(iconSize,
			iconSize);
	{
		// Instance initializers run in textual order after the fields above, so margin and
		// disTanceIconParams are already set here.
		disTanceIconParams.setMargins(margin, margin, margin, margin);
	}

	public WuliushijieBuyerBids(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transition) {
		setTitle("查看竞价");
		getBuyerBids();
		initAddressInfos();
		initMainlayout();
	}

	/**
	 * Called from both the success and the failure callback, so the hint also shows when the
	 * request fails and no bids have been loaded.
	 */
	final void checkHasBids() {
		if (goodsBids.size() == 0)
			nobidding.setVisibility(View.VISIBLE);
		else
			nobidding.setVisibility(View.GONE);
	}

	/**
	 * Inflates the screen, binds every label and fills it from currentProduct, then wires the
	 * address and bid lists to their adapters.
	 */
	void initMainlayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceLookup
				.getId("R.layout.wuliushijie_buyerbids"), null);
		nobidding = (TextView) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_no_bidding"));
		nobidding.setText("暂无车主竞价!");
		nobidding.setTextColor(AppColors.hintTextColor);
		nobidding.setTextSize(currentTxtSize + 2);
		addressList = (AyListView) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_addresslist"));
		sijiList = (AyListView) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_siji_list"));

		addressList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Address rows are display-only here.
					}
				});

		// mainLayout is added to the base class's hasSlideCurrentLayout only after showSlidelayout
		// has been called.
		showSlidelayout();

		hasSlideCurrentLayout.addView(mainLayout, params);

		carTypeTitle = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_car_type_title"));
		carType = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_car_type"));

		userCarTimeTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_usercar_time_title"));
		userCarTime = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_usercar_time"));

		creatTimeTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_creat_time_title"));
		creatTime = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_creat_time"));
		creatTimeTitle.setText("提交时间: ");
		// The submit time comes from the product's getNewFrom value, formatted by
		// ShopOrder.getStrTime.
		creatTime.setText(ShopOrder.getStrTime(currentProduct.getNewFrom()));

		goodsWeightTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_weight_title"));
		goodsWeight = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_weight"));

		goodsTijiTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_tiji_title"));
		goodsTiji = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_tiji"));

		goodsNameTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_goods_name_title"));
		goodsName = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_goods_name"));

		goodsMsgTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_message_title"));
		goodsMsg = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_message"));

		disTanceIcon = (ImageView) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_distance_title_icon"));
		disTanceTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.getId("R.id.buyerbids_distance_title"));
		disTance = (TextView_Login) findViewById(mainLayout, ResourceLookup
				.getId("R.id.buyerbids_distance"));

		disTanceIcon.setLayoutParams(disTanceIconParams);
		disTanceIcon.setImageResource(ResourceLookup.getId("R.drawable.wuliushijie_distance"));
		
		// The title stays hidden even though its text is set, so only the icon and the mileage
		// value appear.
		disTanceTitle.setVisibility(View.GONE);
		disTanceTitle.setText("预计");
		// Mileage, car type, use time, message and volume are all read from the product's
		// OTHERINFO attribute group by key through WuliushijieTools.
		disTance.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "MILEAGE"));

		carType.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "CARTYPE"));

		userCarTime.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "USETIME"));

		goodsName.setText(currentProduct.getName());

		goodsWeight.setText(currentProduct.getWeightShowForWLSJ());

		goodsMsg.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "MESSAGE"));

		goodsTiji.setText(WuliushijieTools.getResultOfAttr(currentProduct,
				"OTHERINFO", "VOLUME"));

		addressAdapter = new AddressAdapter(context);
		// Takes the list built by initAddressInfos, which is why setAndStart runs that step before
		// this method.
		addressAdapter.setList(addressInfos);
		addressAdapter.showPCD(true);
		addressList.setAdapter(addressAdapter);

		sijiAdapter = new SijiAdapter();
		sijiList.setAdapter(sijiAdapter);
		sijiList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						// The clicked position indexes goodsBids directly, matching the rows
						// SijiAdapter produced.
						chooseThisSiji(goodsBids.get(position));
					}
				});
	}

	/**
	 * The prompt warns differently when the seller is busy; only its OK goes on to accept the bid.
	 */
	final void chooseThisSiji(final WuliushijieGoodsBid goodsBid) {
		String msg = "";
		if (goodsBid.seller.isBusy()) {
			msg = "该车主处于忙碌中，你确定选择该车主？";
		} else {
			msg = "你确定选择该车主？";
		}
		AyDialog.showSimpleMsg(context, msg, new AyDialog.AyDialogListener() {
			public void afterClick() {
				acceptCurrentPrice(goodsBid);
			}
		});
	}

	void initAddressInfos() {
		addressInfos = WuliushijieTools.getAddressListFromProduct(currentProduct);
	}

	/**
	 * Requests the bids for the current product, e.g. a pid of 42 gives the base URL plus
	 * "?pid=42", and hands the response to the listener below.
	 */
	private void getBuyerBids() {
		task_Body_JsonEntity = new Task_Body_JsonEntity(context);
		long pid = currentProduct.getId();
		String requestUrl = DalratorConfSetting.CR_buyer_bids_product + "?pid="
				+ pid;
		task_Body_JsonEntity.setRequestUrl(requestUrl, null);
		task_Body_JsonEntity
				.setResponseListener(new BaseTask.ResponseListener() {
					public void onSuccess(String result) {
						// Parsed bids are appended to the existing entries, then the hint and the
						// list are refreshed.
						goodsBids.addAll(WuliushijieGoodsBid.getWuliushijieGoodsBids(result));
						checkHasBids();
						sijiAdapter.notifyDataSetChanged();
					}

					public void onFailed(String result) {
						checkHasBids();
					}
				});

		task_Body_JsonEntity.execute();
	}

	/**
	 * A bid already marked as dealt only triggers a toast and no request; otherwise the product id
	 * and the seller's getImageId value are sent as pid and sid.
	 */
	final void acceptCurrentPrice(final WuliushijieGoodsBid goodsBid) {
		if (goodsBid.hasDeal()) {
			MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
		} else {
			task_Body_JsonEntity = new Task_Body_JsonEntity(context);
			long pid = currentProduct.getId();
			String requestUrl = DalratorConfSetting.CR_Confirm_product + "?pid="
					+ pid + "&sid=" + goodsBid.seller.getImageId();
			task_Body_JsonEntity.setRequestUrl(requestUrl, null);
			task_Body_JsonEntity
					.setResponseListener(new BaseTask.ResponseListener() {
						public void onFailed(String result) {
						}

						public void onSuccess(String result) {
							try {
								JSONObject object = new JSONObject(result);
								// Only a true isSuccess shows the server's responseMsg, marks the
								// bid as dealt and redraws the rows; a missing key throws
								// JSONException, which is caught and printed, so nothing is shown.
								if (Boolean.valueOf(object
										.getBoolean("isSuccess"))) {
									String respMsg = object
											.getString("responseMsg");
									MousekeTools.showToast(respMsg, context);
									goodsBid.setHasDeal(true);
									sijiAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			task_Body_JsonEntity.execute();
		}
	}

	/**
	 * One row per entry in goodsBids, showing the seller's picture, name with busy state, and
	 * offered price.
	 */
	class SijiAdapter extends BaseAdapter {
		LinearLayout.LayoutParams iconP;
		int pad;

		public SijiAdapter() {
			// The icon is a square a fifth of the screen width and the row padding is a 1/80th,
			// e.g. 1080 px gives 216 px icons and 13 px padding after integer division.
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(screenWidth, screenWidth);
			int padding = SpotliveTabBarRootActivity.getScreenWidth() / 80;
			pad = padding;
		}

		public int getCount() {
			return goodsBids.size();
		}

		/**
		 * Returns the position itself and a constant id of 0; callers read bids from goodsBids by
		 * position instead.
		 */
		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(int i, View view, ViewGroup vgroup) {
			ViewHolder holder;
			// A new row is inflated and styled only when no recycled view is passed in; the holder
			// kept in its tag lets later binds skip the lookups.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, ResourceLookup.getId("R.layout.wuliushijie_buyer_bids_siji_item"), null);
				view.setPadding(pad, pad, pad, pad);
				holder.icon = (SpotliveImageView) view.findViewById(ResourceLookup.getId("R.id.buyer_bids_siji_item_icon"));
				holder.icon.setLayoutParams(iconP);
				holder.choosethis = (TextView) view.findViewById(ResourceLookup.getId("R.id.buyer_bids_siji_choosethis"));
				holder.name = (TextView_Login) view.findViewById(ResourceLookup.getId("R.id.buyer_bids_siji_item_name"));
				holder.priceTitle = (TextView_Login) view.findViewById(ResourceLookup.getId("R.id.buyer_bids_siji_item_price_title"));
				holder.price = (TextView_Login) view.findViewById(ResourceLookup.getId("R.id.buyer_bids_siji_item_price"));

				holder.price.setTextColor(Palette.bid);
				holder.choosethis.setTextColor(Palette.bid);
				holder.choosethis.setVisibility(View.VISIBLE);

				holder.name.setTextSize(currentTxtSize - 2);
				holder.priceTitle.setTextSize(currentTxtSize - 2);
				holder.price.setTextSize(currentTxtSize - 2);
				holder.choosethis.setTextSize(currentTxtSize - 2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final WuliushijieGoodsBid goodsBid = goodsBids.get(i);
			// Set again on every bind because a recycled row may now show a different bid; a tap
			// on the icon only warns when that bid is already dealt and otherwise does nothing.
			holder.icon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(goodsBid.hasDeal()){
						MousekeTools.showToast("已经同意该竞标结果,无需重复提交", context);
					}
				}});
			
			// Appended to the seller's name, " (忙)" when busy and " (闲)" otherwise.
			String busy = goodsBid.seller.isBusy() ? " (忙)" : " (闲)";
			holder.priceTitle.setText("报价:");
			// The price is shown as given, after a yen sign.
			holder.price.setText("¥" + goodsBid.price);
			holder.name.setText(goodsBid.seller.getShowName() + busy);
			holder.choosethis.setText("选该车主");
			goodsBid.seller.showPersonImg(holder.icon);
			return view;
		}
	}

	/**
	 * Caches one row's child views so getView can rebind without searching the layout again.
	 */
	class ViewHolder {
		SpotliveImageView icon;
		TextView choosethis;
		TextView_Login name;
		TextView_Login priceTitle;
		TextView_Login price;
	}

}
