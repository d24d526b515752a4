/*
 * A callback through which a caller is handed user info as one string.
 */
package com.dalrator.sdk.ui.fragment;

public interface GetUserInfoInterface {

	void afterGetUserInfo(String userInfo);
}
