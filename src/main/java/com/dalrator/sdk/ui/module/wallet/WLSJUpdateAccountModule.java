/*
 * Edits the Alipay account and name used for withdrawals, stored in preferences under the keys
 * that WLSJCashToAlipayModule defines. The fields start with the stored values. save checks that
 * both are filled in, commits them, opens WLSJCashToAlipayModule again and finishes this screen.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;

/**
 * Changes the Alipay account kept on the device for withdrawals, then goes back to the Alipay
 * withdrawal with it.
 */
public class WLSJUpdateAccountModule extends SpotliveModule {

	EditText_Login aliPayId, alipayName;

	public WLSJUpdateAccountModule(Context context) {
		super(context);
		// PreferenceUtil must be initialised before setAndStart reads the stored account to
		// prefill the fields.
		PreferenceUtil.init(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("更改支付宝账号");
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(VERTICAL);
		mainLayout.setPadding(24, 24, 24, 24);
		currentLayout.addView(mainLayout, params);
		// Reading and writing the same keys as WLSJCashToAlipayModule is what lets the new account
		// appear there.
		aliPayId = addField(mainLayout, "新的支付宝账号", PreferenceUtil.getString(WLSJCashToAlipayModule.alipayIdKey, ""));
		alipayName = addField(mainLayout, "支付宝姓名", PreferenceUtil.getString(WLSJCashToAlipayModule.alipayNameKey, ""));
		AyButton save = new AyButton(context);
		save.setDefaultView(context);
		save.setText("保存");
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mainLayout.addView(save);
	}

	private EditText_Login addField(LinearLayout layout, String hint, String text) {
		EditText_Login field = new EditText_Login(context);
		field.setHint(hint);
		field.setHintTextColor(AppColors.hintTextColor);
		field.setTextColor(AppColors.inputTextColor);
		field.setSingleLine();
		field.setText(text);
		layout.addView(field, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	/**
	 * Both values are trimmed, and either one left empty stops the save with a dialog and writes
	 * nothing. Otherwise both are committed before the Alipay withdrawal opens, so that screen
	 * reads the new account.
	 */
	final void save() {
		String id = aliPayId.getText().toString().trim();
		String name = alipayName.getText().toString().trim();
		if (id.equals("") || name.equals("")) {
			new AyDialog(context).show("温馨提示", "请输入账户信息");
			return;
		}
		PreferenceUtil.commitString(WLSJCashToAlipayModule.alipayIdKey, id);
		PreferenceUtil.commitString(WLSJCashToAlipayModule.alipayNameKey, name);
		AyTransaction next = new AyTransaction();
		next.setWindow_0(WLSJCashToAlipayModule.class);
		AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
		// Finishing after opening the next module keeps this editor from coming back when the user
		// leaves the Alipay withdrawal.
		finish();
	}
}
