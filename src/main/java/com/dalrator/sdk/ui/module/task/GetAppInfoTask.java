/*
 * Resolves scanned QR text into app data and then switches the app or opens a screen, using two
 * chained background requests. The outer task takes the key after "id=" and asks the server for
 * switch states. Its result decides which URL the inner GetSwitchRightSecretKeyTask posts to. The
 * inner task parses the app data, fills SwitchViewModule's static fields and writes history, then
 * either switches the app at once (switchSoon) or opens the next screen. Any path it cannot handle
 * falls back to showing the scanned text through showLinkWebUrlDialog. One progress dialog covers
 * both requests.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.ScannerTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Switch_States;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoTask extends AsyncTask<String, Void, AyResponse> {
	private static final String TAG = "GetAppInfoTask";
	Context context;
	/**
	 * Set in onPreExecute and cleared only when the inner task finishes, so it covers both
	 * requests.
	 */
	boolean isRunning = false;
	CustomProgressDialog progressDialog;
	/**
	 * Marker content for a synthetic success response that tells onPostExecute no switch-state
	 * request was sent.
	 */
	final String noPostChangeRequest = "noPostChangeRequest";
	boolean fromDownloadModule = false;
	GetSwitchRightSecretKeyTask keyTask;
	/**
	 * When true, a successful match switches the app immediately instead of opening the next
	 * screen.
	 */
	boolean switchSoon = false;

	String appUrlInfoQrcode;

	public GetAppInfoTask(String qrCodeInfo, Context context) {
		appUrlInfoQrcode = qrCodeInfo;
		this.context = context;
		switchSoon = false;
		fromDownloadModule = false;
	}

	public GetAppInfoTask(String qrCodeInfo, Context context, boolean switchSoon) {
		appUrlInfoQrcode = qrCodeInfo;
		this.context = context;
		this.switchSoon = switchSoon;
		fromDownloadModule = false;
	}

	public GetAppInfoTask(String qrCodeInfo, Context context,
			boolean isFromDownloadModule, boolean switchSoon) {
		appUrlInfoQrcode = qrCodeInfo;
		this.context = context;
		fromDownloadModule = isFromDownloadModule;
		this.switchSoon = switchSoon;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		AyResponse resp = null;
		String rightSecretKey = getSecretKeyFromUrl(appUrlInfoQrcode);

		AyLog.d(TAG, "rightSecretKey" + rightSecretKey);
		// With no usable key, the network call is skipped and the marker is returned with result
		// code 0.
		if (rightSecretKey == null) {
			resp = new AyResponse(0, noPostChangeRequest);
		} else {
			HttpPost request = new HttpPost(
					DalratorConfSetting.CR_Switch_App_With_Location + "/"
							+ rightSecretKey);
			Req_Get_Switch_States req_Switch_App_With_Location = new Req_Get_Switch_States();
			req_Switch_App_With_Location.processHttpParams(request, null);
			resp = MousekeTools.sendRequest(request, context);
		}
		return resp;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRunning = true;
		progressDialog = new CustomProgressDialog(context, 0);
		progressDialog.show();

	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		AyLog.d(TAG, "是否发送切换请求" + result.getContent());
		AyLog.d(TAG, "appUrlInfoQrcode-->" + appUrlInfoQrcode);
		if (result.getResultCode() == 0) {
			String resultStr = result.getContent();
			// No key was found, so the inner task posts straight to the scanned text.
			if (resultStr.equals(noPostChangeRequest)) {
				keyTask = new GetSwitchRightSecretKeyTask(appUrlInfoQrcode);
				keyTask.execute();
			} else {
				// The app key comes from the response JSON if present, otherwise from the scanned
				// text. If the JSON fails to parse, appKey stays "" and the inner URL is
				// GetGuodutu_URL alone.
				String appKey = "";
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr);
					if (jsonObject.has("appKey")) {
						appKey = jsonObject.getString("appKey");
					} else {
						appKey = getSecretKeyFromUrl(appUrlInfoQrcode);
						AyLog.d(TAG, "appUrlInfoQrcode" + appUrlInfoQrcode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				keyTask = new GetSwitchRightSecretKeyTask(
						DalratorConfSetting.GetGuodutu_URL + appKey);
				keyTask.execute();
			}
		} else {
			// A failed switch-state request still continues, using the scanned text as the URL.
			keyTask = new GetSwitchRightSecretKeyTask(appUrlInfoQrcode);
			keyTask.execute();
		}
	}

	/**
	 * The second request, posting Req_Switch_App with the current SecretKey to the chosen URL. Its
	 * onPostExecute closes the progress dialog that the outer task opened.
	 */
	class GetSwitchRightSecretKeyTask extends AsyncTask<String, Void, AyResponse> {
		String url;

		public GetSwitchRightSecretKeyTask(String url) {
			this.url = url;
		}

		@Override
		protected AyResponse doInBackground(String... arg0) {
			// A short URL is first replaced by its redirect target, and both the request and
			// guodutu_url use that expanded value.
			if (ScannerTools.isShortUrl(url)) {
				url = ScannerTools.fetchRirectedUrl(url);
			}
			HttpPost request = new HttpPost(url);
			AyLog.d(TAG, "url --> " + url);
			Req_Switch_App req_Switch_App = new Req_Switch_App(false,
					SpotLiveEngine.SecretKey);
			req_Switch_App.processHttpParams(request, null);
			return MousekeTools.sendRequest(request, context);
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			isRunning = false;
			AyLog.d("Xxw", result.getResultCode() + "");
			if (result.getResultCode() == 0) {
				String response = result.getContent();
				AyLog.d("Xxw", response);
				// The NULL_result marker or unparsable data both fall back to the scanned text.
				if (response.equals(DalratorConfSetting.NULL_result)) {
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
				} else {
					ServerDataFromQrcode data = JsonParser
							.getDataFromQrcode(response);
					if (data == null) {
						showLinkWebUrlDialog(appUrlInfoQrcode, context);
					} else if (data.getDisabled().equals("1")) {
						Toast.makeText(
								context,
								context.getString(ResourceLookup
										.getResourceId("R.string.app_has_disabled_yes")),
								Toast.LENGTH_SHORT).show();
					} else {
						// A non-null version other than this fixed string sends the user to the
						// app's Play URL instead.
						if (data.getVersion() != null
								&& !"201308091806".equals(data.getVersion())) {
							showLinkWebUrlDialog(data.getGoogle_play_url(),
									context);
						} else
							if (data != null
									&& "201308091806".equals(data.getVersion())) {
								// Reached only when the version equals the fixed string. The
								// static fields must be filled here, before the history write and
								// afterOK read them.
								SwitchViewModule.modifyTime = data
										.getModify_time();
								SwitchViewModule.dalratorSecretKey = data
										.getSecretKey();
								SwitchViewModule.appID = data.getApp_id();
								SwitchViewModule.name = data.getServer_name();
								SwitchViewModule.description = data
										.getDescription();
								SwitchViewModule.guodutu_url = url;
								MousekeTools.getHistoryHandler().writeHistory(
										appUrlInfoQrcode, SwitchViewModule.name,
										SwitchViewModule.dalratorSecretKey,
										SwitchViewModule.appID,
										SwitchViewModule.modifyTime);
								// Immediate switch: switch states are reset and the new settings
								// are saved before MousekeTools.switchApp runs.
								if (switchSoon) {
									GetCurrentHostTask
											.updateSwitchStatesToNoSwitch(context);
									afterOK();
								} else {
									SwitchViewModule
											.setFromDownloadModule(fromDownloadModule);

									MousekeTools.displayNextUi(null, null,
											100013, "",
											0, SpotLiveEngine.userInfo, context);
								}
							} else {
								// Reached when the version is null.
								showLinkWebUrlDialog(appUrlInfoQrcode, context);
							}
					}
				}
			} else {
				AyLog.d("Xxw", String.valueOf(result.getContent()));
				// On failure, the content's "update" value is opened as a link. Null content or a
				// missing "update" key sets "noUpdate", which falls back to the scanned text.
				String jsonObject = "";
				try {
					String content = result.getContent();
					if (content != null) {
						JSONObject jb = new JSONObject(content);
						jsonObject = jb.getString("update");
						showLinkWebUrlDialog(jsonObject, context);
					} else {
						jsonObject = "noUpdate";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = "noUpdate";
				}
				if (jsonObject.equals("noUpdate")) {
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
				}
			}
		}
	}

	/**
	 * Keeps the current SecretKey under the old key name and clears the registration flag. It then
	 * saves the new key, app id, modify time and name from SwitchViewModule before the switch, so
	 * these must already be filled.
	 */
	private void afterOK() {
		MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name",
				SpotLiveEngine.SecretKey, "old_secretkey_domain");
		// 清楚注册信息
		MousekeTools.getAppSettingHandler().deleteSingleSetting(
				"isRegistered_name", "isRegistered_domain");

		MousekeTools.getAppSettingHandler().writeSetting("uni_key",
				SwitchViewModule.dalratorSecretKey, "dalrator");
		MousekeTools.getAppSettingHandler().writeSetting("appid_name",
				SwitchViewModule.appID, "appid_domain");
		MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name",
				SwitchViewModule.modifyTime, "modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting("push_title_Name",
				SwitchViewModule.name, "push_title_Domain");
		MousekeTools.switchApp(context);
	}

	public static void showLinkWebUrlDialog(String url,
			final Context context) {
		// The URL is passed through the static scannedUrl before screen 100025 opens.
		ScannedCodeModule.scannedUrl = url;
		MousekeTools.displayNextUi(null, null,
				100025, "", 0,
				SpotLiveEngine.userInfo, context);
	}

	// Returns the part after "id=", or null when the url does not split into exactly two parts
	private String getSecretKeyFromUrl(String url) {
		AyLog.d(TAG, "getSecretKeyFromUrl--url-->" + url);
		// For example, "code?id=abc" gives "abc". "a?id=1&id=2" splits into three parts and gives
		// null, and "code?id=" gives null because split drops the trailing empty part.
		String[] sp = url.split("id=");
		if (sp.length == 2) {
			return sp[1];
		} else {
			return null;
		}
	}
}
