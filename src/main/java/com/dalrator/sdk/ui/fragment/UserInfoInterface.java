/*
 * A callback that passes user info as a string to updateAdapter.
 */
package com.dalrator.sdk.ui.fragment;

public interface UserInfoInterface {

	void updateAdapter(String userInfo);
}
