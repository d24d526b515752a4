/*
 * Lists the logged-in user's own products and lets them delete one by tapping its row. Both
 * setAndStart and loginSuccess go through initMainLayout, which creates the adapter and starts the
 * first load once. A tap passes a double-click guard and a confirm dialog, then releaseProduct
 * posts the product's map to the release URL. Only after the success dialog is acknowledged is the
 * item removed from showProducts and the list refreshed. On resume, the login screen is shown or
 * hidden by login state, and user info is saved unless a login is in progress.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.merchants.BaseMobinauteAssetListViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask.SubsidyUploadListener;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyDialog.AyDialogListener;

import java.util.Map;

public class SanjinxingMobinauteAssetModule extends
		BaseMobinauteAssetListViewModule implements GetUserInfoInterface {

	public SanjinxingMobinauteAssetModule(Context context) {
		super(context);
	}

	private MyAdapter myAdapter;
	/**
	 * Stops a second adapter and a duplicate load when initMainLayout runs from both setAndStart
	 * and loginSuccess.
	 */
	boolean hasInitLayout = false;

	private void initMainLayout() {
		if (!hasInitLayout) {
			myAdapter = new MyAdapter();
			setUserAssetListAdapter(myAdapter);
			getUserAssets(false, null);
			hasInitLayout = true;
		}
	}

	class ViewHolder {
		TextView time;
		TextView start;
		TextView end;
		TextView price;
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {
		private Drawable start_d;
		private Drawable end_d;

		public MyAdapter() {
			super();
			// The icon width is one thirtieth of the screen width, for example 36 px on a 1080 px
			// screen. It is built once and shared by all rows.
			int drawable_w = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, A
					.Y("R.drawable.sjx_location_start"), drawable_w);
			end_d = MousekeTools.setDrawableSize(context, A
					.Y("R.drawable.sjx_location_end"), drawable_w);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflation, styling and icons happen only for a new row. Recycled rows get only their
			// text, visibility and click listener reset.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = convertView.inflate(context, A
						.Y("R.layout.sanjinxing_product_base_info"), null);
				holder.time = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_product_base_start_time"));
				holder.start = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_product_base_start"));
				holder.end = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_product_base_end"));
				holder.price = (TextView) convertView.findViewById(A
						.Y("R.id.sjx_product_base_price"));

				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);

				holder.time.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);
				holder.price.setTextColor(Palette.price);

				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the click listener and the dialog callback below can capture this
			// row's product.
			final MerchantsProduct item = (MerchantsProduct) getItem(position);

			String price = ShoppingPeople.RMB + item.getSellPrice();
			holder.price.setText(price);

			// TIME is set even when it is null or empty, unlike the point names, which hide their
			// line.
			String time = SanjinxingTools.getSanjinxingAttrValue(item, "TIME");
			holder.time.setText(time);

			String sp = SanjinxingTools.getSanjinxingAttrValue(item,
					"STARTPOINTNAME");
			String ep = SanjinxingTools.getSanjinxingAttrValue(item,
					"ENDPOINTNAME");
			if (sp == null || "".equals(sp)) {
				holder.start.setVisibility(View.GONE);
			} else {
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setText(sp);
			}

			if (ep == null || "".equals(ep)) {
				holder.end.setVisibility(View.GONE);

			} else {
				holder.end.setVisibility(View.VISIBLE);
				holder.end.setText(ep);

			}

			// The listener is replaced on every bind, so a recycled row always deletes the product
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rapid repeat taps are dropped, and nothing is deleted until the user
					// confirms the dialog.
					if (AvoidDoubleClick.clickAble()) {
						AyDialog.showSimpleMsg(context, "您确定删除?",
								new AyDialogListener() {

									@Override
									public void afterClick() {
										releaseProduct(item);
									}
								});
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Builds the post map from the product, sends it to the release endpoint and reports the
	 * result in a dialog. The local list changes only after a successful server response.
	 */
	final void releaseProduct(final MerchantsProduct p) {
		Map<String, String> datas = MerchantsProduct.getMySelfPostMap(p, null);
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
				datas);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		task.setUploadListener(new SubsidyUploadListener() {

			@Override
			public void onSuccess(String successContent) {
				// A call can reach onSuccess and still carry an error in the response body.
				// AyResponseTool.hasError decides which dialog is shown.
				boolean hasError = AyResponseTool.hasError(successContent);
				if (hasError == false) {
					AyDialog.showSimpleMsgOnlyOk(context, "删除成功",
							new AyDialogListener() {

								@Override
								public void afterClick() {
									// Removal and the adapter refresh wait until the user taps OK
									// on the success dialog.
									showProducts.remove(p);
									notifyAdapter();
								}
							});
				} else {
					AyDialog.showSimpleMsg(context, "删除失败");
				}
			}

			@Override
			public void onFailed() {
				// A failed request leaves the list unchanged.
				AyDialog.showSimpleMsg(context, "删除失败");
			}
		});
		task.executeFirst(taskTag);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		// Called before the login check, so it runs whether or not a login is needed.
		DalratorLoginAdapter.tagEditUserInfo();
		// When a login is needed, the list is built later, through loginSuccess.
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {

			initMainLayout();
		}
	}

	@Override
	public void afterGetUserInfo(String response) {
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Creates the list after a login that started in setAndStart. hasInitLayout stops it from
		// being built twice.
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Login state is checked again on every resume, so the login screen follows a logout or a
		// login done elsewhere.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		// User info is saved only when no login is in progress. This module is passed in as the
		// GetUserInfoInterface.
		if (!UserInfoModule.isLogining) {
			DalratorLoginAdapter.saveUserInfo(context, this);
		}
	}

}
