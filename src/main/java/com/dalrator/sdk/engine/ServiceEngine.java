/*
 * Finds the service host by polling two host-lookup endpoints in parallel, and keeps the results
 * in the private "gethost" SharedPreferences file. sendGetHostRequest skips the call entirely
 * while less than 180 s have passed since the last saved time. Each successful reply goes through
 * saveStatesJson, which replaces currentStates and may re-point the interfaces at the new host. It
 * also sets the app language and map_state from the reported country. A Timer repeats the lookup,
 * and separately stored switch states decide whether a dialog offers another app key. Most public
 * methods open preferences lazily; saveStatesJson and clearDateAfterLogout use it directly, so one
 * of the loading methods must run before them.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrator.apps.config.HostStates;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Host;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEngine {

	private static ServiceEngine se;

	private final static String TAG = ServiceEngine.class.getSimpleName();

	/**
	 * Holds the raw reply JSON for the last host that differed from the stored one.
	 */
	private static final String statesFromServerKey = "ay_state_from_server";

	private SharedPreferences preferences;

	private static final int scheduleTime = 1000 * 30;

	// 轮询 host 的间隔时间
	private static final int betweenTime = 1000 * 180;

	/**
	 * The timer and task are created together in startDalratorTimer and nulled together in
	 * stopDalratorTimer.
	 */
	private Timer dalratorTimer;

	private TimerTask dalratorTask;

	/**
	 * Replaced by every successful reply, whether or not the throttle window has passed.
	 */
	public HostStates currentStates;

	private static final String getHostTaskSharedPreferences_name = "gethost";
	private static final String hostSaveTimeKey = "last_save_time";

	private static final String inChina = "CN";
	/**
	 * The two values stored under needSwitchOrNot; only "01" lets showSwitchDialog show anything.
	 */
	private static final String notNeedSwitch = "00";
	private static final String needSwitch = "01";

	private static String switchStatesKey = "switchStatesKey";
	private static String needSwitchOrNot = "needSwitchOrNot";

	private ServiceEngine() {
	}

	public static ServiceEngine getSE() {
		if (se == null) {
			se = new ServiceEngine();
		}
		return se;
	}

	/**
	 * Missing or malformed switch JSON logs the exception and yields an empty message.
	 */
	private String getSwitchMessage(Context context) {
		String message = "";
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		String str = preferences.getString(switchStatesKey, "");

		try {
			JSONObject jsonObject = new JSONObject(str);
			message = jsonObject.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * A missing key reads as "", so the result is false until switch states are saved.
	 */
	private boolean getSwitchOrNot(Context context) {

		boolean r = false;

		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		String swithOrNot = preferences.getString(needSwitchOrNot, "");
		if (swithOrNot.equals(needSwitch)) {
			r = true;
		}
		return r;
	}

	/**
	 * A malformed string or one lacking "result" falls back to "00".
	 */
	private String getSwitchStatesStr(String states) {
		String result = notNeedSwitch;
		try {
			result = new JSONObject(states).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void initCurrentStatesValue(HostStates s) {
		currentStates = s;
	}

	/**
	 * Set by each successful reply and by hasUpdated inside the window; only revertUpdate clears
	 * it.
	 */
	boolean hasUpdate = false;

	final void saveStatesJson(Context context, String host, String result) {

		HostStates current = HostStates.parse(result);

		initCurrentStatesValue(current);

		AyLog.d(TAG, "host = " + host);
		if (host != null && !"".equals(host)) {

			Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
			Long currentTime = System.currentTimeMillis();
			// A last save time of 0, meaning never saved or reset, always passes; a save 100 s ago
			// skips the host step.
			if (currentTime - lastSaveTime >= betweenTime) {

				MousekeTools.initInterfaceWithNewHost(context, host);

				HostStates old = HostStates.parse(preferences.getString(statesFromServerKey, ""));

				String hostOld = old.getHost();

				AyLog.d(TAG, "hostOld = " + hostOld);

				// The raw reply is stored only when the host changes, so a reply for the same host
				// leaves the older JSON in place.
				if (hostOld == null || !hostOld.equals(host)) {

					AyLog.d(TAG, "result 存入数据库 ");
					preferences.edit().putString(statesFromServerKey, result).commit();
				}

				String lastSpan = old.getCountry();
				if (lastSpan != null) {
					StringBuffer originSb = new StringBuffer();
					originSb.append(lastSpan);
					originSb.append(old.getCity());
					originSb.append(old.getRegion());

					StringBuffer currentSb = new StringBuffer();
					currentSb.append(current.getCountry());
					currentSb.append(current.getCity());
					currentSb.append(current.getRegion());

					AyLog.d(TAG, "old.toString().trim() -- > " + originSb.toString().trim());
					AyLog.d(TAG, "current.toString().trim() -- > " + currentSb.toString().trim());

					if (!originSb.toString().trim()
							.equals(currentSb.toString().trim())) {
					}
				}

				// 存储保存的时间
				preferences.edit().putLong(hostSaveTimeKey, currentTime).commit();
			}
		}

		String languagePreferences;
		// The language and map_state follow current.getCountry() on every response, even when the host step
		// above was skipped.
		if ("CN".equals(current.getCountry())) {
			languagePreferences = "zh";

			DalratorConfSetting.map_state = 0;
		} else {
			languagePreferences = "en";

			DalratorConfSetting.map_state = 1;
		}
		// userInfo is opened from "next_ui" when it is still null.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		}
		SpotLiveEngine.userInfo.edit().putString(DalratorConfSetting.appLang, languagePreferences).commit();
	}

	/**
	 * A save time of 0 lets the next sendGetHostRequest through immediately.
	 */
	public void clearDateAfterLogout() {
		preferences.edit().putString(statesFromServerKey, "").commit();
		preferences.edit().putLong(hostSaveTimeKey, 0l).commit();
	}

	public String getSwitchStatesFromSharedP(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		String str = preferences.getString(switchStatesKey, "");

		// This default is returned when the stored switch JSON is missing or has no "appKey".
		String key = "<default-app-key>";
		try {
			JSONObject jsonObject = new JSONObject(str);
			key = jsonObject.getString("appKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return key;
	}

	private boolean end = false;

	private void setEndTag(boolean end) {
		this.end = end;
	}

	/**
	 * Once true, the result stays true after the window expires, until revertUpdate is called.
	 */
	public boolean hasUpdated(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);

		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
		Long currentTime = System.currentTimeMillis();

		if (currentTime - lastSaveTime < betweenTime) {
			hasUpdate = true;
		}
		return hasUpdate;
	}

	/**
	 * Goes through the same throttle, so within the window the listener receives nothing.
	 */
	public void initBestHost(Context context, HostListener listener) {
		sendGetHostRequest(context, listener);
	}

	public void resetUpdateTime(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	public void revertUpdate() {
		hasUpdate = false;
	}

	/**
	 * Both the raw JSON and its "result" flag are stored; malformed JSON stores "00".
	 */
	public void saveSwitchStates2SharedP(Context context, String switchStates) {
		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		preferences.edit().putString(switchStatesKey, switchStates).commit();

		// 保存至否切换
		preferences.edit().putString(needSwitchOrNot, getSwitchStatesStr(switchStates)).commit();

	}

	public void sendGetHostRequest(final Context context, final HostListener listener) {

		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);
		Long lastSaveTime = preferences.getLong(hostSaveTimeKey, 0);
		Long currentTime = System.currentTimeMillis();

		// For example, with the last save 60000 ms ago, 60000 - 180000 < 0, so the method returns
		// without calling the listener.
		if (currentTime - lastSaveTime - betweenTime < 0) {
			return;
		}

		HttpPost request = new HttpPost("https://webservice.host-cn.example/pop.php");

		Req_Get_Host getHost = new Req_Get_Host();
		getHost.processHttpParams(request, null);

		// The two requests are posted independently, so the listener can receive one callback from
		// each.
		AyRunnable c_run = new AyRunnable(context, request);
		c_run.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				hasUpdate = true;

				saveStatesJson(context, "https://mob.host-cn.example", result);

				if (listener != null) {
					listener.onChinaSuccess();
				}
			}

			@Override
			public void onFailed(String message) {
				if (listener != null) {
					listener.onFailed();
				}
			}
		});

		ThreadEngine.getTe().postRunnable(c_run);

		HttpPost app_request = new HttpPost("https://webservice.host-intl.example/pop.php");

		Req_Get_Host app_getHost = new Req_Get_Host();
		app_getHost.processHttpParams(app_request, null);

		AyRunnable o_run = new AyRunnable(context, app_request);

		o_run.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				hasUpdate = true;

				saveStatesJson(context, "https://mob.host-intl.example", result);

				if (listener != null) {
					listener.onOtherSuccess();
				}
			}

			@Override
			public void onFailed(String message) {
				if (listener != null) {
					listener.onFailed();
				}
			}
		});

		ThreadEngine.getTe().postRunnable(o_run);
	}

	/**
	 * The dialog appears only when the flag is "01" and the stored appKey differs from the current
	 * SecretKey.
	 */
	public void showSwitchDialog(final Context context) {

		if (getSwitchOrNot(context)) {
			final String switchStatesFromSharedP = getSwitchStatesFromSharedP(context);

			if (switchStatesFromSharedP.equals(SpotLiveEngine.SecretKey))
				return;

			AyDialog dialog = new AyDialog(context);

			dialog.setListener(new AyDialog.AyDialogListener() {

				// Kept in the dialog listener so repeated clicks start the task only once.
				GetAppInfoTask getAppInfo;
				@Override
				public void afterClick() {

					if (getAppInfo == null) {
						getAppInfo = new GetAppInfoTask(DalratorConfSetting.GetGuodutu_URL + switchStatesFromSharedP, context, true);
						getAppInfo.execute();
					}
				}

			});
			dialog.show(null, getSwitchMessage(context));
		}
	}

	public void startDalratorTimer(final Context context) {

		// Stopping first keeps repeated starts from stacking several timers.
		stopDalratorTimer();

		if (dalratorTimer == null)
			dalratorTimer = new Timer();

		if (dalratorTask == null) {
			dalratorTask = new TimerTask() {

				@Override
				public void run() {

					sendGetHostRequest(context, null);
				}
			};
		}

		// The first run comes after 15 s and then every 180 s; each run still passes the throttle
		// and uses no listener.
		dalratorTimer.schedule(dalratorTask, 15000L, betweenTime);
	}

	public void stopDalratorTimer() {
		if (dalratorTimer != null && dalratorTask != null) {
			// Both fields are nulled so that startDalratorTimer creates new instances.
			dalratorTimer.cancel();
			dalratorTask.cancel();
			dalratorTimer = null;
			dalratorTask = null;
		}
	}

	/**
	 * Keeps showSwitchDialog hidden until saveSwitchStates2SharedP stores "01" again.
	 */
	public void updateSwitchStatesToNoSwitch(Context context) {

		if (preferences == null)
			preferences = context.getSharedPreferences(getHostTaskSharedPreferences_name, Context.MODE_PRIVATE);

		preferences.edit().putString(needSwitchOrNot, notNeedSwitch).commit();
	}

	/**
	 * onChinaSuccess and onOtherSuccess mark which endpoint's reply was saved; onFailed is shared
	 * by both.
	 */
	public interface HostListener {

		void onChinaSuccess();

		void onOtherSuccess();

		void onFailed();
	}
}
