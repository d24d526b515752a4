/*
 * Shows a merchant's HTML page inside a progress web view. Starting the module fetches the booth
 * list and reads a page UID from the first entry's object. It then passes the UID to showWebView,
 * which creates the web view once and loads the page. The page body comes from a POST to a CMS
 * address built from the UID and is rendered through Item.getShowDescFromItem; an empty UID or a
 * failed page request shows a no-data dialog. Pause and resume reach the web view only after it
 * exists.
 */
package com.dalrator.sdk.ui.module.shangchengguanjia;

import android.content.Context;
import android.widget.TextView;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsHtmlModule extends SpotliveModule {

	private TextView txt_desc;
	/**
	 * Created lazily by showWebView, so it is null until the booth request succeeds; the lifecycle
	 * methods check for that.
	 */
	ProgressWebView webView;

	GetHtml5Context getHtml5Context;

	public MerchantsHtmlModule(Context context) {
		super(context);
	}

	/**
	 * A UID that is null, empty or the literal text "null" skips the request and shows the no-data
	 * dialog.
	 */
	private void displayCustomHtml(String desc) {
		if (desc != null && !"".equals(desc) && !"null".equals(desc)) {
			String url = makeDescWebViewUrl(desc);
			getHtml5Context = new GetHtml5Context(context, url);
			getHtml5Context
					.setResponseListener(new BaseTask.ResponseListener() {
						public void onSuccess(String content) {
							try {
								// Any exception while converting or loading the content falls back
								// to the no-data dialog.
								MousekeTools
										.loadDataWithBaseURL(
												webView,
												Item.getShowDescFromItem(context,
														content));
								hideNodataLayout();
							} catch (Exception e) {
								showNoData();
							}
						}

						public void onFailed(String errorStr) {
							showNoData();
						}
					});
			getHtml5Context.execute();
		} else {
			showNoData();
		}
	}

	/**
	 * hideDialog is handed to the task to control its progress dialog; setAndStart passes false.
	 */
	private void getMerchantsInfo(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setTag(taskTag);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String content) {
				try {
					// The response is a JSON array and only its first element is read; that
					// element's "object" member is a JSON string, so it needs a second parse.
					JSONArray array = new JSONArray(content);
					if (array.length() > 0) {
						JSONObject obj0 = array.optJSONObject(0);
						if (obj0.has("object")) {
							JSONObject jo = new JSONObject(obj0
									.getString("object"));
							Merchants merchants = Merchants.getMerchants(jo);
							String uid = merchants.getHtmlPageUID();
							showWebView(uid);
						}
					} else {
						// An empty array means there is no booth data.
						showNoData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String errorInfo) {

			}
		});
		task.executeFirst();
	}

	/**
	 * For a UID "abc" this gives CurrentHost followed by /zapp/cms/h5?uid=abc; the UID is appended
	 * without URL encoding.
	 */
	private String makeDescWebViewUrl(String descUID) {
		return DalratorConfSetting.CurrentHost + "/zapp/cms/h5?uid=" + descUID;
	}

	final void showNoData() {
		AyDialog.showSimpleMsgOnlyOk(context, "暂无物业缴费信息");
	}

	final void showWebView(String uid) {
		// The null check means the view is created and the page loaded once per module; later
		// calls do nothing.
		if (webView == null) {
			int width = SpotliveTabBarRootActivity.getScreenWidth();
			// Padding is one eightieth of the screen width by integer division, so a 1080 px
			// screen gives 13 px on each side.
			width = width / 80;
			webView = new ProgressWebView(
					((UIViewAcitivity) ActivityReference.getActivityReference().get()).getApplicationContext(),
					null);
			currentLayout.addView(webView);
			currentLayout.setPadding(width, width, width, width);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml(uid);
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		MousekeTools.clearWebView(webView, currentLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("物业查询");
		getMerchantsInfo(false);
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	class GetHtml5Context extends BaseTask {
		String url;

		public GetHtml5Context(Context context, String makeDetailUrl) {
			super(context);
			this.url = makeDetailUrl;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			// The task's params are not used; the request always goes to the URL given to the
			// constructor, with the default headers added.
			HttpPost post = new HttpPost(url);
			Req_DefaultHeader dh = new Req_DefaultHeader();
			dh.processHttpParams(post, null);
			return MousekeTools.sendRequest(post, context);
		}
	}
}
