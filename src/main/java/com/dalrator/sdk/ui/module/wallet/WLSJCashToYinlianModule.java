/*
 * Builds the bank-card withdrawal form and, once its checks pass, posts the card details and the
 * amount for an administrator to confirm. setAndStart lays out four fields, a limits hint and a
 * submit button. A tap runs canSubmit, which shows the first broken rule in a dialog, and only
 * when no rule is broken does it run tixian, which sends the request through
 * UploadFilesAndMapTask. The limits are the static moneyTixianMin and moneyTixianMax of
 * WLSJCashToAlipayModule, and the balance is the static WuliushijieWalletModule.canTixinMoney,
 * read at the moment of the tap.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Withdrawal to a bank card, with the limits of the Alipay withdrawal, filed for review.
 */
public class WLSJCashToYinlianModule extends SpotliveModule {

	/**
	 * Created in setAndStart and read again by canSubmit and tixian, so setAndStart must run
	 * before the button can be tapped.
	 */
	EditText_Login tixianMoney, cardId, bankName, cardName;

	public WLSJCashToYinlianModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("提现到储蓄卡");
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(VERTICAL);
		mainLayout.setPadding(24, 24, 24, 24);
		currentLayout.addView(mainLayout, params);
		tixianMoney = addField(mainLayout, "提现金额");
		cardId = addField(mainLayout, "银行卡号");
		bankName = addField(mainLayout, "开户银行");
		cardName = addField(mainLayout, "持卡人姓名");
		// as on the Alipay withdrawal: drivers choose the amount, the others withdraw 100
		if (!WuliushijieTools.isSijiOnWuliushijie()) {
			// Locking the field here still lets canSubmit check this value against the limits and
			// the balance.
			tixianMoney.setText("" + WLSJCashToAlipayModule.moneyTixianMin);
			tixianMoney.setEnable(false);
		}
		TextView_Login tishi = new TextView_Login(context);
		tishi.setText("小提示: 每次提现金额不少于" + WLSJCashToAlipayModule.moneyTixianMin + "元，并且不超过"
				+ WLSJCashToAlipayModule.moneyTixianMax + "元");
		tishi.setTextColor(AppColors.hintTextColor);
		mainLayout.addView(tishi);
		AyButton submit = new AyButton(context);
		submit.setDefaultView(context);
		submit.setText("提交");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// canSubmit shows its own dialog on failure, so nothing more is done here when it
				// returns false.
				if (canSubmit())
					tixian();
			}
		});
		mainLayout.addView(submit);
	}

	private EditText_Login addField(LinearLayout layout, String hint) {
		EditText_Login field = new EditText_Login(context);
		field.setHint(hint);
		field.setHintTextColor(AppColors.hintTextColor);
		field.setTextColor(AppColors.inputTextColor);
		field.setSingleLine();
		layout.addView(field, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	final boolean canSubmit() {
		int money = 0;
		try {
			// Empty or non-numeric text, or a decimal such as "50.5", fails to parse and leaves
			// money at 0, which the first check reports as a missing amount.
			money = Integer.parseInt(tixianMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		String msg = null;
		// Checks run in order and only the first failure is shown: with a balance of 80, typing 90
		// inside the limits gives the balance message, even if the card fields are empty.
		if (money <= 0)
			msg = "请输入提现金额";
		else if (money < WLSJCashToAlipayModule.moneyTixianMin)
			msg = "最低提现" + WLSJCashToAlipayModule.moneyTixianMin + "元";
		else if (money > WLSJCashToAlipayModule.moneyTixianMax)
			msg = "最高提现" + WLSJCashToAlipayModule.moneyTixianMax + "元";
		else if (money > WuliushijieWalletModule.canTixinMoney)
			msg = "账户余额不足";
		else if (cardId.getText().toString().trim().equals("") || bankName.getText().toString().trim().equals("")
				|| cardName.getText().toString().trim().equals(""))
			msg = "请输入账户信息";
		if (msg != null)
			new AyDialog(context).show("温馨提示", msg);
		return msg == null;
	}

	final void tixian() {
		Map postMap = new HashMap();
		JSONObject temp = new JSONObject();
		JSONObject object = new JSONObject();
		try {
			object.put("银行卡号", cardId.getText().toString().trim());
			object.put("开户银行", bankName.getText().toString().trim());
			object.put("持卡人", cardName.getText().toString().trim());
			object.put("提现金额", tixianMoney.getText().toString().trim());
			// PAYREQ is the current time in whole seconds, passed as text to ShopOrder.getStrTime.
			object.put("PAYREQ", ShopOrder.getStrTime(System.currentTimeMillis() / 1000 + ""));
			// The card object goes in as a JSON string under "comment", so the server gets nested
			// JSON text rather than a nested object.
			temp.put("comment", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		postMap.put("requestData", temp.toString());
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null, postMap);
		task.setUploadListener(new UploadFilesAndMapTask.UploadListener() {
			@Override
			public void afterUpdate(AyResponse ayResponse) {
				// Any result code other than 0 counts as a failure, and the form stays filled in
				// so the user can try again.
				if (ayResponse.getResultCode() != 0) {
					new AyDialog(context).show("温馨提示", "提交失败");
					return;
				}
				AyDialog dialog = new AyDialog(context, new AyDialog.DialogListener() {
					@Override
					public void onClickCancel() {
					}

					@Override
					public void onClickOK() {
						// Only the OK button leaves the form; cancel does nothing.
						AyLevelViewHandler.getInstance().back(context);
					}
				});
				dialog.setCancel("");
				dialog.show("温馨提示", "请等待管理员确认");
			}
		});
		task.execute();
	}
}
