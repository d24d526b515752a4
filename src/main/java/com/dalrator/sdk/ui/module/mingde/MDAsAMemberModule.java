/*
 * Shows a membership sponsorship page with a single pay button. setAndStart takes the product id
 * from the transaction item's subtitle and fetches that product in the background, keeping the
 * first result in memberProduct. It then inflates and styles the page whether or not the fetch has
 * finished. Tapping pay does nothing until the product has arrived; after that it adds one unit to
 * the shared ShoppingPeople cart and starts payment. On success it records the local user's social
 * id under the md_member preference.
 */
package com.dalrator.sdk.ui.module.mingde;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONObject;

public class MDAsAMemberModule extends SpotliveModule {

	public MDAsAMemberModule(Context context) {
		super(context);
		// With a 1080 px screen, the payment icon is 135 px square and the arrow is 67 px, due to
		// integer halving.
		int payWidth = SpotliveTabBarRootActivity.getScreenWidth() / 8;
		payP = new LinearLayout.LayoutParams(payWidth, payWidth);
		rightP = new LinearLayout.LayoutParams(payWidth / 2, payWidth / 2);
	}

	/**
	 * Stays null until the fetch succeeds; the pay button checks it and stays inert while it is
	 * null.
	 */
	MerchantsProduct memberProduct;
	ImageView payIcon, rightIcon;
	TextView asTitle, useTitle, use1, use2, price, payName, payDesc, payAnother;
	LinearLayout.LayoutParams payP, rightP;
	LinearLayout mainLayout;
	AyButton pay;

	private void getProductAsId(String prodId) {
		// The product id from the transaction subtitle is passed through unchanged.
		MerchantsTask task = new MerchantsTask(context, prodId, 7, null, -1);
		task.hideDialog(true);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					if (object.has("options")) {
						List products = MerchantsProduct.getMerchantsProductsFromStr(object.getString("options"));
						if (products != null && products.size() > 0) {
							// Only the first product in the response is used as the membership
							// item.
							memberProduct = (MerchantsProduct) products.get(0);
						}
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailed(String response) {
			}
		});
		// Queued with this module's taskTag and returns at once; the page below is built without
		// waiting for the response.
		task.executeFirst(taskTag);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, A.Y("R.layout.md_as_a_member"), null);
		currentLayout.addView(mainLayout, params);
		asTitle = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_title"));
		useTitle = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_use_title"));
		use1 = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_use_1"));
		use2 = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_use_2"));
		price = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_price"));
		payName = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_payway_name"));
		payDesc = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_payway_desc"));
		payAnother = (TextView) findViewById(mainLayout, A.Y("R.id.md_as_another"));
		payIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.md_as_payway_img"));
		rightIcon = (ImageView) findViewById(mainLayout, A.Y("R.id.md_as_payway_right"));
		payIcon.setImageResource(A.Y("R.drawable.top_up_alipay"));
		rightIcon.setImageResource(A.Y("R.drawable.as_a_member_right"));
		pay = (AyButton) findViewById(mainLayout, A.Y("R.id.md_as_a_member_pay"));
		pay.setText("支付");
		pay.setSpecialBtn(context, Palette.link, Palette.secondText, Palette.white);

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Debounces repeated taps so a single press cannot queue two payments.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				if (memberProduct == null)
					return;
				Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(memberProduct, null);
				// The quantity is always one, so each payment covers a single membership unit.
				goods.setGoodsNum(1);
				// The cart is a shared singleton, so the goods go through the same checkout as
				// other purchases.
				ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(goods);
				ShoppingPeople.shoppingPeople.payForNewProducts(context, new ShoppingPeople.PaySuccessListener() {

					@Override
					public void onPaySuccess() {
						// Preferences are initialised with this context before the commit below.
						PreferenceUtil.init(context);
						UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
						// Stores the social id, or an empty string when no local user is found.
						PreferenceUtil.commitString("md_member", userInfo != null ? userInfo.getSocialId() : "");
					}

					@Override
					public void onPayFailed() {
					}

					@Override
					public void onPayCancel() {
					}
				});
			}
		});
	}

	private void setViewValue() {
		payIcon.setLayoutParams(payP);
		rightIcon.setLayoutParams(rightP);
		asTitle.setText("邀请您成为会员，赞助示例学堂微课APP");
		useTitle.setText("用途:");
		use1.setText("1、支持我们进行【觉性智慧】研究");
		use2.setText("2、用于示例学堂微课APP的在线觉性课程开发（学习资料、功课、工具、活动等）");
		price.setText("金额：每次可支付100元，随喜功德");
		payAnother.setText("也可微信转账（demo_wechat01）");
		payName.setText("支付宝");
		payDesc.setText("推荐安装支付宝钱包客户端得用户使用");
		// The increase stays in the field, so each call enlarges all sizes again; with a base of
		// 14, the title is 16, body texts 14, the payment name 15 and its description 13.
		currentTxtSize += 2;
		asTitle.setTextSize(currentTxtSize);
		useTitle.setTextSize(currentTxtSize - 2);
		use1.setTextSize(currentTxtSize - 2);
		use2.setTextSize(currentTxtSize - 2);
		price.setTextSize(currentTxtSize - 2);
		payName.setTextSize(currentTxtSize - 1);
		payDesc.setTextSize(currentTxtSize - 3);
		payAnother.setTextSize(currentTxtSize - 2);
		findViewById(mainLayout, A.Y("R.id.md_as_line")).setBackgroundColor(Palette.offerTitle);
		asTitle.setTextColor(Palette.offerTitle);
		price.setTextColor(Palette.memberNote);
		payAnother.setTextColor(Palette.memberNote);
		payDesc.setTextColor(Palette.secondText);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// Stored before the item lookup, which reads from the same transaction.
		this.transaction = transaction;
		setTitle("成为会员");
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			String prodId = item.getSubtitle();
			getProductAsId(prodId);
		}
		// The response handler only sets memberProduct, so building views after queuing the
		// request cannot race with it.
		initMainLayout();
		setViewValue();
	}

}
