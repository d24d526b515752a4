/*
 * Posts a caller-built Req_UserInfo_all to the user info URL. On a result code of 0 it extracts
 * the item ids from the returned note list, saves them as followings in the database, and passes
 * the raw content to the optional UserInfoInterface to refresh its adapter.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.adapter.DalratorFollowAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class GetUserInfoTask extends AsyncTask<String, String, AyResponse> {
	private Context context;
	private Req_UserInfo_all rua;
	private UserInfoInterface userInfoInterface;

	public GetUserInfoTask(Req_UserInfo_all rua, Context context,
			UserInfoInterface userInfoInterface) {
		this.rua = rua;
		this.context = context;
		this.userInfoInterface = userInfoInterface;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		HttpPost request = new HttpPost(DalratorConfSetting.CR_UserInfo_ALL_URL);
		rua.processHttpParams(request, null);
		return MousekeTools.sendRequest(request, context);

	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result.getResultCode() == 0) {
			final String content = (String) result.getContent();
			if (content != null) {
				AyLog.d("Login_F", content);
			}
			// Followings are saved to the database before updateAdapter is called.
			List itemIds = getItemIds(content);
			DalratorFollowAdapter.saveFollowingToDb(itemIds, true);
			if (userInfoInterface != null) {
				userInfoInterface.updateAdapter(content);
			}

		}
	}

	/**
	 * Collects getItemId from each Item parsed with Item.completeModify. An empty list yields null
	 * rather than an empty list, and that null is what saveFollowingToDb receives.
	 */
	private List getItemIds(String content) {
		List<Item> itemList = JsonParser.getNoteList(content,
				Item.completeModify);
		int listCount = itemList.size();
		if (listCount != 0) {
			List ids = new ArrayList();
			for (int i = 0; i < listCount; i++) {
				ids.add(itemList.get(i).getItemId());
			}

			return ids;
		}
		return null;
	}
}
