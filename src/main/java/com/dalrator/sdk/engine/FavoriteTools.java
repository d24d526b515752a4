/*
 * Holds, in a static field, the phone number of the logged-in user, which serves as the key for
 * that user's favourites.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.helpers.UserInfo;

/**
 * Favourites are kept per user: the name of the user whose favourites are in use.
 */
public class FavoriteTools {

	public static String userName;

	public static void setUserName() {
		UserInfo info = DalratorLoginAdapter.getUserInfoFromLocal();
		// Null when no user info is stored locally.
		userName = info == null ? null : info.getPhone();
	}

	public static void clearUserName() {
		userName = null;
	}
}
