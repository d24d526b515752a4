/*
 * Holds the engine's global state in static fields and builds it in start, which the application
 * calls at launch; most engine code reads these fields directly and assumes start has run. start
 * keeps the application context and loads the configuration. It then opens the preferences,
 * restores the saved cookies into the web view, and opens one database shared by the three DAOs.
 * Last, it reads the app key and the app id from the settings table. The single instance keeps the
 * context for location reads and the device registration request.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieSyncManager;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ormdb.dao.HistoryDao;
import com.dalrator.sdk.ormdb.dao.ItemDao;
import com.dalrator.sdk.ormdb.dao.VarSettingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;
import com.dalrator.sdk.ui.fragment.ShareSheet;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;

import org.apache.http.client.methods.HttpPost;

/**
 * The engine's globals, set by start(): the app key, the "next_ui" preferences, the database
 * with its DAOs and the instance that knows the device.
 */
public class SpotLiveEngine {

	/**
	 * switchApp replaces this key when the app is switched.
	 */
	public static String SecretKey;
	public static String AppId;
	public static String deviceImei;
	/**
	 * Also holds the saved cookie string under "aycookie" and the last module type under "type".
	 */
	public static SharedPreferences userInfo;
	public static SQLiteDatabase db;
	public static ItemDao itemDao;
	public static VarSettingDao varSettingDao;
	public static HistoryDao historyDao;
	public static SpotLiveEngine instance;
	public static AyfoCloud ayfoCloud = new AyfoCloud();

	/**
	 * Always the application context, set in start.
	 */
	final Context context;

	private SpotLiveEngine(Context context) {
		this.context = context;
	}

	/**
	 * The key is the one the app's switch wrote into the setting "uni_key", else the build's
	 * default from R.string.dalrator_app_key.
	 */
	public static void start(Context context) {
		// The application context outlives every screen, so holding it in a static field does not
		// keep an activity alive.
		context = context.getApplicationContext();
		instance = new SpotLiveEngine(context);
		DalratorConfSetting.init(context);
		userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		// Restores the session cookies that keepCookies saved on the last run.
		DalratorLoginAdapter.saveCookiesOnWebview(userInfo.getString("aycookie", ""));
		// A single database file serves all three DAOs below.
		db = context.openOrCreateDatabase("dalrator.db", Context.MODE_PRIVATE, null);
		itemDao = new ItemDao(db);
		varSettingDao = new VarSettingDao(db);
		historyDao = new HistoryDao(db);
		CookieSyncManager.createInstance(context);
		deviceImei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		VarSetting key = varSettingDao.readSingleSettingWithKey("uni_key", "dalrator");
		SecretKey = key != null ? key.getValue() : context.getString(A.Y("R.string.dalrator_app_key"));
		VarSetting appId = varSettingDao.readSingleSettingWithKey("appid_name", "appid_domain");
		// Null when no app id is stored.
		AppId = appId == null ? null : appId.getValue();
	}

	/**
	 * The last fix of the system's location service, or null when it has none.
	 */
	public GpsLocation readLastKnownLocation() {
		return GpsLocation.lastKnown(context);
	}

	/**
	 * Opens the share sheet over the screen in front for an item (ids may be null).
	 */
	public static void startShareActivity(Context context, Long itemId, Long parentId) {
		// The context must be a FragmentActivity, or the cast throws; a null id is sent as 0.
		ShareSheet.createBuilder(context, parentId == null ? 0 : parentId, itemId == null ? 0 : itemId,
				((FragmentActivity) context).getSupportFragmentManager()).setCancelButtonTitle(A.Y("R.string.cancle")).show();
	}

	/**
	 * Tells the server this device runs the app under the current key.
	 */
	public void sendRegisterRequest() {
		HttpPost post = new HttpPost(DalratorConfSetting.CR_Register_Device);
		// Adds the default headers; the post then runs on the ThreadEngine queue rather than on
		// the caller's thread.
		new Req_DefaultHeader().processHttpParams(post, null);
		ThreadEngine.getTe().postRunnable(new AyRunnable(context, post));
	}
}
