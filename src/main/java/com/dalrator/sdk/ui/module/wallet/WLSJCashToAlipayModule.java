/*
 * Builds and runs the screen for withdrawing wallet money to an Alipay account. The constructor
 * loads the last saved account and name from preferences. setAndStart then inflates and styles the
 * layout, fills in the texts and saved values, and wires the buttons, in that order because the
 * later steps use the views bound by the first. On submit, canSubmit checks the amount and account
 * fields, saveAlipay2File stores changed details, and tixian posts the request and shows the
 * server's answer in a dialog.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJCashToAlipayModule extends SpotliveModule {

	public WLSJCashToAlipayModule(Context context) {
		super(context);
		// PreferenceUtil is initialised before getAlipayFromFile reads from it, and the saved
		// values are loaded here so setViewValue can prefill the fields later.
		PreferenceUtil.init(context);
		getAlipayFromFile();
	}

	LinearLayout mainLayout;
	/**
	 * Text size for every label and field, three units smaller than the window title size.
	 */
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;
	EditText_Login tixianMoney, aliPayId, alipayName;
	TextView_Login tixianMoneyTitle, aliPayIdTitle, alipayNameTitle, tishi,
			changeId,switch2Yinlian;
	AyDialog ayDialog;
	AyButton submit;
	String alipayIdFromFile = "";
	String alipayNameFromFile = "";
	static final String alipayIdKey = "wlsj_alipayIdKey";
	static final String alipayNameKey = "wlsj_alipayNameKey";
	/**
	 * Bounds in yuan checked by canSubmit; setViewValue splices them into the tip text, while the
	 * hint and error messages repeat them as literals.
	 */
	public static final int moneyTixianMin = 100;
	public static final int moneyTixianMax = 10000;


	/**
	 * Filled by canSubmit and read by saveAlipay2File, so saving relies on canSubmit having passed
	 * first.
	 */
	String currentAlipayId = "";
	String currentAlipayName = "";
	int currentTixianMoney = 0;

	@Override
	public void setAndStart(AyTransaction data) {
		setTitle("提现到支付宝");
		initMainLayout();
		setViewValue();
		setViewFunction();
	}

	private void setViewFunction() {
		// Each link opens its module by setting it as window 0 of a new AyTransaction, then
		// finishes this screen.
		switch2Yinlian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AyTransaction transaction = new AyTransaction() ;
				transaction.setWindow_0(WLSJCashToYinlianModule.class) ;
				AyLevelViewHandler.getInstance().transactConcreteModel(context,
						transaction);
				finish();
			}
		});
		changeId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AyTransaction data = new AyTransaction() ;
				data.setWindow_0(WLSJUpdateAccountModule.class) ;
				AyLevelViewHandler.getInstance().transactConcreteModel(context, data);
				finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving happens only after validation, so invalid input is never written to
				// preferences, and it runs before the request whatever the server later answers.
				if (canSubmit()) {
					saveAlipay2File();
					tixian();
				}

			}

		});
	}

	UploadFilesAndMapTask uploadTask;

	/**
	 * 提现
	 */
	final void tixian() {
		// No files are sent; the task gets a null file list and only the form map built by
		// getPostMap.
		uploadTask = new UploadFilesAndMapTask(context, null, getPostMap());

		uploadTask.setUploadListener(new UploadFilesAndMapTask.UploadListener() {

			@Override
			public void afterUpdate(AyResponse ayResponse) {

				String errorMsg = null;
				try {
					int code = ayResponse.getResultCode();
					// On success the dialog gets a listener: OK goes back one level and finishes
					// this screen, and cancel just finishes it. Failures use a plain dialog with
					// no such handling.
					if (code == 0)
						ayDialog = new AyDialog(context, new AyDialog.DialogListener() {

							@Override
							public void onClickCancel() {
								finish();
							}

							@Override
							public void onClickOK() {
								AyLevelViewHandler.getInstance().back(context);
								finish();
							}
						});
					else
						ayDialog = new AyDialog(context);
					if (code == 0) {
						errorMsg = "请等待管理员确认";
						ayDialog.setCancel("");
					} else if (!TextUtils.isEmpty(ayResponse.getContent())) {
						// A failure body is read as JSON holding errorMessage.displayErrorMessage;
						// if the body is empty, or parsing fails in the catch below, the
						// response's error info is shown instead.
						JSONObject jsonObject = new JSONObject(ayResponse.getContent());
						JSONObject infoObject = jsonObject
								.getJSONObject("errorMessage");
						errorMsg = infoObject.getString("displayErrorMessage");
					} else {
						errorMsg = ayResponse.getErrorInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMsg = ayResponse.getErrorInfo();
				}
				ayDialog.show( "温馨提示",errorMsg);

			}
		});

		uploadTask.execute();
	}

	private Map getPostMap() {
		Map postMap = new HashMap();
		// The request is nested: the field values go into an inner object, whose serialised string
		// becomes the comment value of the outer object, as in {"comment":"{...}"}, and that outer
		// string is sent as requestData.
		JSONObject temp = new JSONObject();
		JSONObject object = new JSONObject();
		try {
			object.put("支付宝姓名", alipayName.getText().toString());
			object.put("支付宝账号", aliPayId.getText().toString());
			object.put("提现金额", tixianMoney.getText().toString());
			object.put("PAYREQ",
					ShopOrder.getStrTime(System.currentTimeMillis() / 1000 + ""));
			temp.put("comment", object.toString());

		} catch (JSONException e) {
			// If a put fails, the exception is only printed, and whatever was already added is
			// still sent.
			e.printStackTrace();
		}
		String jsonString = temp.toString();

		AyLog.d("AuditTask", "提交的json-->" + jsonString);
		postMap.put("requestData", jsonString);
		return postMap;
	}

	/**
	 * 判断提现的金额    以及提现的账户信息
	 */
	final boolean canSubmit() {
		// Checks run in order, and only the first failing one shows a dialog; for example, 50
		// fails the minimum, 20000 fails the maximum, and 500 with a withdrawable balance of 300
		// fails the balance check.
		boolean flag = false;
		try {
			// Text that is not a number sets currentTixianMoney to 0.
			currentTixianMoney = Integer.parseInt(tixianMoney.getText()
					.toString());
		} catch (Exception e) {
			currentTixianMoney = 0;
		}
		if (currentTixianMoney == 0) {
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "请输入提现金额");
		} else if (currentTixianMoney < moneyTixianMin) {
			AyDialog ayDialog = new AyDialog(context);
			if (WuliushijieTools.isSijiOnWuliushijie())
				ayDialog.show("温馨提示", "最低提现100元");
			else
				ayDialog.show("温馨提示", "满100才元可以提现，现余额不足");
		} else if (currentTixianMoney > moneyTixianMax) {
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "最高提现10000元");
		} else if (currentTixianMoney
				- WuliushijieWalletModule.canTixinMoney > 0) {
			// Reached when the amount exceeds WuliushijieWalletModule.canTixinMoney; an amount
			// equal to the balance passes.
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "账户余额不足");
		}

		else {
			// The account fields are read only once the amount passes, so after an amount failure
			// currentAlipayId and currentAlipayName keep their earlier values.
			currentAlipayId = aliPayId.getText().toString();
			currentAlipayName = alipayName.getText().toString();
			if (currentAlipayId.equals("") || currentAlipayName.equals(""))
				new AyDialog(context).show("温馨提示", "请输入账户信息");
			else
				flag = true;
		}
		return flag;
	}

	/**
	 * 保存提现的账号信息到本地
	 */
	final void saveAlipay2File() {
		// Writes both keys when either value differs from what the constructor loaded; the loaded
		// copies are not refreshed, so later submits still compare against the original values.
		if (!currentAlipayId.equals(alipayIdFromFile)
				|| !currentAlipayName.equals(alipayNameFromFile)) {
			PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
			PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
		}

	}

	/**
	 * 从文件中读取支付宝账号
	 */
	private void getAlipayFromFile() {

		// 获取支付宝信息
		alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
		alipayNameFromFile = PreferenceUtil.getString(alipayNameKey,
				"");

	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceLookup.resolve("R.layout.wlsj_cash2alipay"), null);
		currentLayout.addView(mainLayout, params);
		tixianMoneyTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_money_title"));
		tixianMoney = (EditText_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_money"));
		aliPayIdTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_id_title"));
		aliPayId = (EditText_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_id"));
		changeId = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_id_change"));
		alipayNameTitle = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_name_title"));
		alipayName = (EditText_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_name"));
		tishi = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_tishi"));
		submit = (AyButton) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_submit"));
		switch2Yinlian = (TextView_Login) findViewById(mainLayout,
				ResourceLookup.resolve("R.id.wlsj_2alipay_switch"));

		// The submit button gets the red drawable when SpotLiveEngine.SecretKey equals this
		// literal and the orange one otherwise; the second drawable and the colours are the same
		// in both cases.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY"))
			submit.setBackGroundResource(ResourceLookup.resolve("R.drawable.bg_aybutton_red_wuliushijie"), ResourceLookup
							.resolve("R.drawable.bg_aybutton_white_wuliushijie"), Color.BLACK,
					AppColors.buttonTextColor);
		else
			submit.setBackGroundResource(ResourceLookup.resolve("R.drawable.bg_aybutton_orange_wuliushijie"), ResourceLookup
							.resolve("R.drawable.bg_aybutton_white_wuliushijie"), Color.BLACK,
					AppColors.buttonTextColor);

		tixianMoneyTitle.setTextSize(txtSize);
		aliPayIdTitle.setTextSize(txtSize);
		alipayNameTitle.setTextSize(txtSize);
		tishi.setTextSize(txtSize);
		submit.setTextSize(txtSize);
		switch2Yinlian.setTextSize(txtSize);
		changeId.setTextSize(txtSize);
		tixianMoney.setTextSize(txtSize);
		aliPayId.setTextSize(txtSize);
		alipayName.setTextSize(txtSize);

		aliPayId.setTextColor(AppColors.inputTextColor);
		alipayName.setTextColor(AppColors.inputTextColor);
		tishi.setTextColor(Color.GRAY);
		changeId.setTextColor(AppColors.linkTextColor);
		switch2Yinlian.setTextColor(AppColors.linkTextColor);

		tixianMoney.setHintTextColor(AppColors.hintTextColor);
		aliPayId.setHintTextColor(AppColors.hintTextColor);
		alipayName.setHintTextColor(AppColors.hintTextColor);

		// When isSijiOnWuliushijie is false, the amount is fixed at 100 and cannot be edited; 100
		// equals moneyTixianMin, so it passes the range checks in canSubmit.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			tixianMoney.setHint("每日提现不能超过10000元");
		} else {
			tixianMoney.setText("100");
			tixianMoney.setEnable(false);
		}

	}

	private void setViewValue() {
		tixianMoneyTitle.setText("提现金额:");
		aliPayIdTitle.setText("支付宝账号:");
		alipayNameTitle.setText("支付宝姓名:");
		// The figures come from moneyTixianMin and moneyTixianMax, which give 100 and 10000 with
		// the current constants.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			tishi.setText("小提示: " + "每次提现金额不少于" + moneyTixianMin
					+ "元，并且每日累计提现不超过" + moneyTixianMax + "元");
		} else {
			tishi.setText("小提示: " + "每次提现金额" + moneyTixianMin + "元");
		}

		submit.setText("提交");
		switch2Yinlian.setText("提现到储蓄卡");
		changeId.setText("更改");
		// Prefills the fields with the values the constructor loaded, or with empty strings when
		// nothing was saved.
		aliPayId.setText(alipayIdFromFile);
		alipayName.setText(alipayNameFromFile);

	}
}
