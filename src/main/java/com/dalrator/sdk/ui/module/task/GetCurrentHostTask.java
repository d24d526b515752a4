/*
 * Finds the server host for this device and keeps related server state in the "gethost" shared
 * preferences. sendGetHostRequest starts two GetCurrentHostTask requests, one per regional
 * endpoint, but only when at least three minutes have passed since the last saved result. The
 * first to succeed stores the parsed HostStates, picks the interface host and app language, and
 * stops both tasks. A static Timer repeats this check, and static helpers read the stored states
 * and a separately stored switch-states JSON that drives showSwitchDialog. All members share one
 * lazily opened preferences object; methods that use it open it first if it is still null, except
 * clearDateAfterLogout.
 */
package com.dalrator.sdk.ui.module.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalrator.apps.config.HostStates;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Host;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentHostTask extends AsyncTask<String, String, AyResponse> {
	private static final String TAG = "GetCurrentHostTask";
	private static final String statesFromServerKey = "ay_state_from_server";

	private static final String hostSaveTimeKey = "last_save_time";
	private static final String getHostTaskSharedPreferences_name = "gethost";
	private static final String inChina = "CN"; // 国内地区
	/**
	 * Minimum gap between saved results, 180000 ms. Both the request gate in sendGetHostRequest
	 * and the save gate in saveStatesJson compare elapsed time against it, and it is also the
	 * timer period.
	 */
	private static final int betweenTime = 1000 * 60 * 3;
	private static final int scheduleTime = 1000 * 60 * 2;
	/**
	 * Last HostStates parsed by any successful request, set even when the save window has not yet
	 * passed.
	 */
	public static HostStates currentStates;
	private Context context;
	private String requestUrl;
	private static SharedPreferences preferences;
	private HostListener hostListener;

	public interface HostListener {
		void onSuccess();

		void onFailed();
	}

	/**
	 * The two in-flight requests, kept so that a success or stopGetHostRequest can stop both.
	 */
	private static GetCurrentHostTask hostTask_1;
	private static GetCurrentHostTask hostTask_2;

	public static void stopGetHostRequest() {
		MousekeTools.stopAsyncTask(hostTask_1);
		MousekeTools.stopAsyncTask(hostTask_2);
	}

	static void sendGetHostRequest(Context context, HostListener listener) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		// Elapsed time is now minus the last save, and requests fire only when it is at least
		// 180000. E.g. a save 100000 ms ago gives left = -80000 and nothing is sent, while a
		// stored 0 (after reset or logout) always passes.
		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
		Long now = System.currentTimeMillis();
		now -= lastSaveTime;
		Long left = now - betweenTime;
		if (left >= 0L) {

			// Both endpoints are queried in parallel with the same listener, so it may see
			// onFailed from one task and onSuccess from the other.
			hostTask_1 = new GetCurrentHostTask("https://webservice-cn.example/pop.php", context);
			hostTask_1.hostListener = listener;
			hostTask_1.execute();

			hostTask_2 = new GetCurrentHostTask("https://webservice-global.example/pop.php", context);
			hostTask_2.hostListener = listener;
			hostTask_2.execute();
		}
	}

	public static void initBestHost(Context context, HostListener listener) {
		sendGetHostRequest(context, listener);
	}

	/**
	 * Sticky flag: set by hasUpdated or a successful response, cleared only by revertUpdate or the
	 * start of a new request.
	 */
	private static boolean hasUpdate = false;

	public static boolean hasUpdated(Context context) {

		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
		Long now = System.currentTimeMillis();
		// Inside the three-minute window the flag turns true; outside it the method returns
		// whatever the flag already holds, so an earlier true persists.
		if ((now - lastSaveTime) < betweenTime) {
			hasUpdate = true;
		}
		return hasUpdate;
	}

	public static void revertUpdate() {
		hasUpdate = false;
	}

	/**
	 * First run one minute after scheduling, then every three minutes. Calling this again without
	 * stopDalratorTimer leaves the running schedule as it is.
	 */
	public static void startDalratorTimer(final Context context) {
		if (dalratorTask != null)
			return;
		if (dalratorTimer == null)
			dalratorTimer = new Timer();
		if (dalratorTask == null)
			dalratorTask = new TimerTask() {
				@Override
				public void run() {
					// With a null listener, timer runs only refresh the stored state. initBestHost
					// still applies the three-minute gate, so a tick soon after a save sends
					// nothing.
					GetCurrentHostTask.initBestHost(context, null);
				}

			};
		dalratorTimer.schedule(dalratorTask, 60 * 1000, betweenTime);
	}

	public static void stopDalratorTimer() {
		if (dalratorTimer != null && dalratorTask != null) {
			// A cancelled Timer cannot schedule again, so both references are nulled for
			// startDalratorTimer to build fresh ones.
			dalratorTimer.cancel();
			dalratorTask.cancel();
			dalratorTimer = null;
			dalratorTask = null;
		}
	}

	/**
	 * Relies on preferences having been opened by an earlier call. Setting the saved time to 0
	 * makes the next sendGetHostRequest fire at once.
	 */
	public static void clearDateAfterLogout() {
		preferences.edit().putString(statesFromServerKey, "").commit();
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	public GetCurrentHostTask(String url, Context context) {
		this.requestUrl = url;
		this.context = context;
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
	}

	private static Timer dalratorTimer;
	private static TimerTask dalratorTask;

	public static void resetUpdateTime(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Cleared before the network call, so the flag stays false until this request succeeds or
		// hasUpdated finds a recent save.
		hasUpdate = false;
		HttpPost request = new HttpPost(requestUrl);
		Req_Get_Host handler = new Req_Get_Host();
		handler.processHttpParams(request, null);
		return MousekeTools.sendRequest(request, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {

		super.onPostExecute(result);
		// Result code 0 marks success. The response is used without a null check, so the code
		// expects sendRequest to always return one.
		if (result.getResultCode() == 0) {
			hasUpdate = true;
			final String content = result.getContent();
			AyLog.d(TAG, "result = " + content);
			// The host follows the endpoint that answered: the China endpoint maps to the China
			// host and any other URL to the global host.
			String host = requestUrl.equals("https://webservice-cn.example/pop.php") ? "https://mob-cn.example"
					: "https://mob-global.example";
			saveStatesJson(host, content);
			if (hostListener != null)
				hostListener.onSuccess();
			// After the first success, both tasks, the finished one included, are handed to
			// MousekeTools to stop, so the other endpoint's request is ended.
			MousekeTools.stopAsyncTask(hostTask_1);
			MousekeTools.stopAsyncTask(hostTask_2);
		} else {
			if (hostListener != null)
				hostListener.onFailed();
			AyLog.d(TAG, "error result = " + result.getContent());
		}
	}

	private static void initCurrentStatesValue(HostStates states) {
		currentStates = states;

	}

	private void saveStatesJson(String host, String result) {

		// Parsed states are published to currentStates before the save gate, so a second success
		// inside the window still updates them and the language below.
		final HostStates states = HostStates.parse(result);
		initCurrentStatesValue(states);
		AyLog.d(TAG, "host = " + host);
		if (host != null && !"".equals(host)) {

			// Same three-minute gate as on the request side. Only a success outside it
			// re-registers, switches the interface host, and records a new save time at the end.
			Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
			Long now = System.currentTimeMillis();
			Long left = now - lastSaveTime;
			left -= betweenTime;
			if (left >= 0) {
				SpotLiveEngine.instance.sendRegisterRequest();
				MousekeTools.initInterfaceWithNewHost(host);
				final HostStates beforeStates = HostStates.parse(preferences.getString(statesFromServerKey, ""));
				String hostOld = beforeStates.getHost();
				AyLog.d(TAG, "hostOld = " + hostOld);
				// The raw JSON is stored only when no host was saved before or the saved host
				// differs from the chosen one.
				if (hostOld == null || hostOld != null && !hostOld.equals(host)) {

					AyLog.d(TAG, "result 存入数据库 ");
					preferences.edit().putString(statesFromServerKey, result).commit();
				}
				String country = beforeStates.getCountry();
				if (country != null) {

					StringBuffer tsBuffer = new StringBuffer();
					tsBuffer.append(country).append(beforeStates.getCity()).append(beforeStates.getRegion());

					StringBuffer tsBufferCurrent = new StringBuffer();
					tsBufferCurrent.append(states.getCountry()).append(states.getCity()).append(states.getRegion());
					AyLog.d(TAG, "old.toString().trim() -- > " + tsBuffer.toString().trim());
					AyLog.d(TAG, "current.toString().trim() -- > " + tsBufferCurrent.toString().trim());
					// 比较结果未使用
					tsBuffer.toString().trim().equals(tsBufferCurrent.toString().trim());
				}
				// Writing now closes the window, so a second success within three minutes skips
				// this block.
				preferences.edit().putLong(hostSaveTimeKey, now).commit();

			}
		}
		// Language and map_state follow the freshly parsed country whether or not the save gate
		// passed: "CN" gives "zh" and map_state 0, and anything else gives "en" and 1.
		String lang;

		// Parsed states without a country take the non-China branch.
		if (GetCurrentHostTask.inChina.equals(states.getCountry())) {
			lang = "zh";
			DalratorConfSetting.map_state = 0;
		} else {
			lang = "en";
			DalratorConfSetting.map_state = 1;
		}
		// The language goes into the "next_ui" preferences, opened here if SpotLiveEngine has not
		// done so yet.
		if (SpotLiveEngine.userInfo == null)
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Activity.MODE_PRIVATE);
		SpotLiveEngine.userInfo.edit().putString(DalratorConfSetting.appLang, lang).commit();

	}

	private static String switchStatesKey = "switchStatesKey";
	private static String needSwitchOrNot = "needSwitchOrNot";

	/**
	 * Values of the "result" field in the switch-states JSON; only "01" makes showSwitchDialog
	 * act.
	 */
	private static final String needSwitch = "01";
	private static final String notNeedSwitch = "00";

	public static void saveSwitchStates2SharedP(Context context, String states) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		preferences.edit().putString(switchStatesKey, states).commit();

		// The flag comes from the JSON's "result" field; unparsable JSON or a missing field leaves
		// "00".
		preferences.edit().putString(needSwitchOrNot, getSwitchStatesStr(states)).commit();
	}

	private static String getSwitchStatesStr(String result) {
		String res = notNeedSwitch;
		try {
			final JSONObject object = new JSONObject(result);
			res = object.getString("result");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return res;
	}

	public static void updateSwitchStatesToNoSwitch(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		// Clearing the flag keeps showSwitchDialog from showing again until new switch states are
		// saved.
		preferences.edit().putString(needSwitchOrNot, notNeedSwitch).commit();
	}

	private static boolean getSwitchOrNot(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		// Only the exact string "01" counts; the empty default and any other value mean no switch.
		String res = preferences.getString(needSwitchOrNot, "");
		if (res.equals(needSwitch))
			return true;
		else
			return false;
	}

	private static String getSwitchMessage(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		// Returns the "message" field, or an empty string when nothing is stored or the field is
		// absent.
		String res = preferences.getString(switchStatesKey, "");
		String msg = "";
		try {
			final JSONObject object = new JSONObject(res);
			msg = object.getString("message");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return msg;
	}

	public static String getSwitchStatesFromSharedP(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		String states = preferences.getString(switchStatesKey, "");
		String appKey;
		try {
			final JSONObject object = new JSONObject(states);
			// Stored "appKey"; on any JSON error a fixed literal is returned instead.
			appKey = object.getString("appKey");
		} catch (JSONException e) {
			appKey = "YOUR_APP_KEY";
			e.printStackTrace();
		}
		return appKey;
	}

	public static void showSwitchDialog(final Context context) {
		if (getSwitchOrNot(context)) {
			final String switchStatesFromSharedP = getSwitchStatesFromSharedP(context);
			// The dialog appears only when the stored app key differs from the one this engine
			// uses.
			if (!switchStatesFromSharedP.equals(SpotLiveEngine.SecretKey)) {

				final AyDialog dialog = new AyDialog(context);

				dialog.setListener(new AyDialog.AyDialogListener() {

					private GetAppInfoTask getAppInfo;

					@Override
					public void afterClick() {
						// Each dialog listener keeps one GetAppInfoTask, so further clicks while
						// it runs start nothing new. The URL is GetGuodutu_URL plus the stored app
						// key.
						if (getAppInfo == null || (getAppInfo != null && !getAppInfo.isRunning())) {
							getAppInfo = new GetAppInfoTask(DalratorConfSetting.GetGuodutu_URL + switchStatesFromSharedP, context, true);
							getAppInfo.execute();
						}

					}
				});
				dialog.show(null, GetCurrentHostTask.getSwitchMessage(context));
			}

		}
	}

	public static String getCurrentFastHost(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		final HostStates states = HostStates.parse(preferences.getString(statesFromServerKey, ""));
		String country = states.getCountry();
		// map_state changes only when a country was stored; otherwise the current value stays.
		if (country != null) {
			if (country.equals(GetCurrentHostTask.inChina))
				DalratorConfSetting.map_state = 0;
			else
				DalratorConfSetting.map_state = 1;
		}
		return states.getHost();
	}

	public static HostStates getDalratorStates(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Activity.MODE_PRIVATE);
		final HostStates states = HostStates.parse(preferences.getString(statesFromServerKey, ""));
		return states;
	}

}
