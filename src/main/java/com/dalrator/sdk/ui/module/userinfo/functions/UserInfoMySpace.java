/*
 * A user-info menu entry that sets its label and icon in every app. On selection it fills static
 * fields of PersonalSpaceModule and then calls MousekeTools.displayNextUi with code 10112.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.PersonalSpaceModule;

public class UserInfoMySpace extends UserInfoFuctionMain {

	public UserInfoMySpace(Context context) {
		super(context);
		fuctionName = "我的主页";
		int drawable = A.Y("R.drawable.myspace_sape");
		initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// These static fields are set before the displayNextUi call, so they hold the app forum id
		// and the local user by then. relatedUsers is nulled so a list left from an earlier visit
		// does not carry over.
		PersonalSpaceModule.forumId = ForumTools.appForumId;
		PersonalSpaceModule.currentInfo = DalratorLoginAdapter
				.getUserInfoFromLocal();
		PersonalSpaceModule.relatedUsers = null;
		MousekeTools.displayNextUi(null, null, 10112, "", null,
				SpotLiveEngine.userInfo, context);
	}

}
