/*
 * On setAndStart, decides between the login form and the user page, and loginSuccess later leads
 * to showPage as well. newPage builds the page once: it checks currentAppIsYuemei first, then the
 * logistics check, and otherwise uses UserInfo_MingDe. Later showPage calls reuse that page and
 * only refresh its display and save the user info again. User info, resume and recycle callbacks
 * are passed on to the page when it exists.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * The user tab: the login form until the user has logged in, then the tenant's user page.
 */
public class UserInfoModule extends SpotliveModule implements GetUserInfoInterface {

	/**
	 * Set by a screen that has sent the user to log in.
	 */
	public static boolean isLogining = false;

	private UserInfo_Base page;

	public UserInfoModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// super.setAndStart is not called; only the transaction field is set here.
		this.transaction = transaction;
		if (item != null)
			setTitle(item.getTitle());
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			isLogining = true;
			showLoginUi();
		} else {
			showPage();
		}
	}

	/**
	 * The tenant's page.
	 */
	private UserInfo_Base newPage() {
		if (CurrentApp.currentAppIsYuemei())
			return new UserInfo_Yuemei(context);
		if (CurrentApp.currentAppIsLanzhuanggui_logistics())
			return new UserInfo_LazyBoss_Logistics(context);
		return new UserInfo_MingDe(context);
	}

	/**
	 * The page carries its own title, so the tab's title shows only with the login form.
	 */
	private void showPage() {
		// Built and added only once; a second showPage, as after loginSuccess, reuses the same
		// page.
		if (page == null) {
			page = newPage();
			page.initUserInfo(transaction);
			currentLayout.addView(page, params);
		}
		hideTitle();
		page.updateUserInfoUi();
		DalratorLoginAdapter.tagEditUserInfo();
		DalratorLoginAdapter.saveUserInfo(context, this);
	}

	@Override
	public void showLoginUi() {
		titleLayout.setVisibility(VISIBLE);
		super.showLoginUi();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		showPage();
	}

	@Override
	public void afterGetUserInfo(String userInfo) {
		if (page != null)
			page.afterGetUserInfo(userInfo);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (page != null && DalratorLoginAdapter.hasLogin())
			page.updateUserInfoUi();
	}

	@Override
	public void ayRecycle() {
		// The page is recycled before the module itself.
		if (page != null)
			page.ayRecycle();
		super.ayRecycle();
	}
}
