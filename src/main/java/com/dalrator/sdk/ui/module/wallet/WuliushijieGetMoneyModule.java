/*
 * Shows the balance that can be withdrawn and two buttons, each of which opens a withdrawal module
 * through AyLevelViewHandler: one for Alipay and one for a bank card.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;

/**
 * The wallet's withdraw button: the amount that can be withdrawn, and where to: Alipay or a bank
 * card.
 */
public class WuliushijieGetMoneyModule extends SpotliveModule {

	public WuliushijieGetMoneyModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("提现");
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(VERTICAL);
		mainLayout.setPadding(24, 24, 24, 24);
		currentLayout.addView(mainLayout, params);
		TextView_Login canUse = new TextView_Login(context);
		// The static canTixinMoney is read once, when the screen starts, so a change made after
		// that is not shown until the screen is opened again.
		canUse.setText("可提现金额: " + ShoppingPeople.RMB + WuliushijieWalletModule.canTixinMoney);
		canUse.setTextColor(AppColors.textColor);
		// Three points smaller than the window title text.
		canUse.setTextSize(DalratorConfSetting.window_title_txtsize - 3);
		mainLayout.addView(canUse);
		addChoice(mainLayout, "提现到支付宝", WLSJCashToAlipayModule.class);
		addChoice(mainLayout, "提现到储蓄卡", WLSJCashToYinlianModule.class);
	}

	/**
	 * Every tap builds a new AyTransaction with the given class as its window, so each tap opens a
	 * new instance of that module.
	 */
	private void addChoice(LinearLayout layout, String text, final Class module) {
		AyButton button = new AyButton(context);
		button.setDefaultView(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AyTransaction next = new AyTransaction();
				next.setWindow_0(module);
				AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
			}
		});
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps a 24-pixel gap above each button, under the balance line or under the button
		// before it.
		p.topMargin = 24;
		layout.addView(button, p);
	}
}
