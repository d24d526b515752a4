/*
 * Gives each tenant page the shared steps. initUserInfo loads the item for the transaction and
 * reads its title and phone numbers. updateUserInfoUi and afterGetUserInfo do nothing until a page
 * overrides them.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

/**
 * The base of a tenant's user page, shown by UserInfoModule once the user has logged in. The
 * page's item is the user tab: its title is the page's title and its option1 the service's phone
 * numbers, comma separated.
 */
public class UserInfo_Base extends SpotliveModule implements GetUserInfoInterface {

	public List<UserInfoFuctionMain> userInfoFuctions;
	public String[] phoneArray;
	public int currentUiTxtSize = DalratorConfSetting.window_title_txtsize - 2;

	public UserInfo_Base(Context context) {
		super(context);
	}

	public void initUserInfo(AyTransaction transaction) {
		this.transaction = transaction;
		// With no transaction, or no item stored for it, item stays null and the title and
		// phoneArray are left unset.
		item = transaction == null ? null : MousekeTools.getItemWithTransaction(transaction);
		if (item == null)
			return;
		setTitle(item.getTitle());
		String phones = item.getOption1();
		// Spaces around the commas are dropped: " 111 , 222 " trims to "111 , 222" and splits into
		// "111" and "222". A blank option1 leaves phoneArray as it was.
		if (phones != null && phones.trim().length() > 0)
			phoneArray = phones.trim().split("\\s*,\\s*");
	}

	/**
	 * Shows the stored user again; the pages fill it in.
	 */
	public void updateUserInfoUi() {
	}

	@Override
	public void afterGetUserInfo(String userInfo) {
	}

	/**
	 * Asks before logging out.
	 */
	public void logoutQuren() {
		AyDialog dialog = new AyDialog(context);
		dialog.setListener(new AyDialog.AyDialogListener() {
			@Override
			public void afterClick() {
				// Logout runs only from the dialog's confirm callback.
				CurrentApp.logout(context);
			}
		});
		dialog.show("温馨提示", "确定退出登录吗?");
	}
}
