/*
 * Static helper hub for the engine. Network calls move a request onto the configured server and
 * send it through a fresh Apache HTTP client carrying the stored session cookies. New cookies are
 * then saved to the preferences and to the web view. Item helpers read and write the items table
 * through SpotLiveEngine's DAOs. Screen helpers store the module type in the preferences and then
 * hand an AyTransaction to AyLevelViewHandler. Most methods read SpotLiveEngine's static fields,
 * so SpotLiveEngine.start must have run first.
 */
package com.dalrator.sdk.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.dao.HistoryDao;
import com.dalrator.sdk.ormdb.dao.VarSettingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import android.graphics.drawable.Drawable;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.MapNaviTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The engine's shared helpers: requests, the items table, opening screens and switching app.
 */
public class MousekeTools {

	public static VarSettingDao getAppSettingHandler() {
		// Null until SpotLiveEngine.start has run.
		return SpotLiveEngine.varSettingDao;
	}

	public static HistoryDao getHistoryHandler() {
		return SpotLiveEngine.historyDao;
	}

	/**
	 * Posts the request to the configured server, keeping its path and query, with the session
	 * cookies; code 0 and the body for a 2xx reply, else the status (-1 when none came).
	 */
	public static AyResponse sendRequest(HttpPost request, Context context) {
		try {
			request.setURI(serverUri(request.getURI().toString()));
			DefaultHttpClient client = newHttpClient();
			// The cookies are set for the rewritten host, so this line must follow setURI above.
			DalratorLoginAdapter.setHttpCookies(client, request.getURI().getHost());
			HttpResponse response = client.execute(request);
			// A gzip body is unpacked before it is decoded as UTF-8; a reply with no entity gives
			// an empty body.
			Header encoding = response.getEntity() == null ? null : response.getEntity().getContentEncoding();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(
					encoding != null && "gzip".equals(encoding.getValue()) ? new GzipDecompressingEntity(response.getEntity())
							: response.getEntity(), "UTF-8");
			// Runs before the status check, so cookies from error replies are kept as well.
			keepCookies(client);
			int status = response.getStatusLine().getStatusCode();
			// For example, 204 gives code 0, while 404 gives code 404 with its reason phrase.
			if (status >= 200 && status < 300)
				return new AyResponse(0, body);
			return new AyResponse(status, body, response.getStatusLine().getReasonPhrase());
		} catch (Exception e) {
			// Any failure, including a timeout from newHttpClient's limits, ends here with code
			// -1, a null body and the exception's text.
			return new AyResponse(-1, null, e.toString());
		}
	}

	/**
	 * Posts the map's entries as text fields and each UploadFile as a file part named by its
	 * fileName, with the session cookies, like sendRequest.
	 */
	public static AyResponse sendUploadFileRequest(HttpPost post, List uploadFiles, Map postMap) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// RFC6532 mode lets field and file names carry non-ASCII characters as UTF-8.
		builder.setMode(HttpMultipartMode.RFC6532);
		if (postMap != null)
			for (Object key : postMap.keySet())
				builder.addTextBody(String.valueOf(key), String.valueOf(postMap.get(key)),
						ContentType.create("text/plain", "UTF-8"));
		if (uploadFiles != null)
			for (Object one : uploadFiles) {
				// Every entry must be an UploadFile, or the cast throws ClassCastException before
				// any request is sent.
				UploadFile file = (UploadFile) one;
				builder.addBinaryBody(file.fileName, new File(file.filePath));
			}
		post.setEntity(builder.build());
		// The post still carries its original URI at this point; sendRequest moves it onto the
		// configured server.
		return sendRequest(post, null);
	}

	/**
	 * The address on the configured server of a URL's path and query.
	 */
	public static URI serverUri(String url) {
		URI uri = URI.create(url);
		// The raw path and query keep their percent-encoding, so nothing is decoded twice. The "?"
		// is added only when a query exists, and any fragment is dropped.
		return URI.create(DalratorConfSetting.ServerAddress + uri.getRawPath()
				+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
	}

	/**
	 * A client that gives up on a server that does not connect or answer within 10 seconds.
	 */
	public static DefaultHttpClient newHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		// The first limit covers making the connection; the second covers waiting for data once
		// connected.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		return client;
	}

	/**
	 * Builds "name=value;" for every cookie in the client's store, then saves the result to the
	 * web view and the preferences.
	 */
	private static void keepCookies(DefaultHttpClient client) {
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : client.getCookieStore().getCookies())
			sb.append(cookie.getName()).append('=').append(cookie.getValue()).append(';');
		String all = sb.toString();
		// unchanged cookies are already stored
		if (sb.indexOf(DalratorLoginAdapter.PHPSESSID_key + "=") >= 0 && !all.equals(SpotLiveEngine.userInfo.getString("aycookie", ""))) {
			DalratorLoginAdapter.saveCookiesOnWebview(all);
			SpotLiveEngine.userInfo.edit().putString("aycookie", all).commit();
		}
	}

	public static void stopAsyncTask(AsyncTask task) {
		// cancel(true) may interrupt a task that is already running; a null task is ignored.
		if (task != null)
			task.cancel(true);
	}

	public static void initInterfaceWithNewHost(String host) {
		DalratorConfSetting.initInterfaceWithNewHost(host);
	}

	public static void initInterfaceWithNewHost(Context context, String host) {
		initInterfaceWithNewHost(host);
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String option1, Long spotLayout,
			SharedPreferences prefs, Context context) {
		// commit writes the type at once, before the module for the transaction is opened.
		prefs.edit().putInt("type", type).commit();
		AyLevelViewHandler.getInstance().transactConcreteModel(context,
				new AyTransaction(itemId, parentId, type, option1, spotLayout));
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String option1, int spotLayout,
			SharedPreferences prefs, Context context) {
		// Widens the int layout to Long and delegates.
		displayNextUi(itemId, parentId, type, option1, (long) spotLayout, prefs, context);
	}

	public static void displayNextUi(Long itemId, Long parentId, int type, String option1, Long spotLayout,
			Context context) {
		// Uses the engine's shared preferences in place of a caller's.
		displayNextUi(itemId, parentId, type, option1, spotLayout, SpotLiveEngine.userInfo, context);
	}

	/**
	 * Opens the module of type with object as its object (getObject).
	 */
	public static void displayNextUi(Context context, Long itemId, Long parentId, int type, String option1,
			Long spotLayout, JSONObject object) {
		// Makes the same preference write as the other overloads, done here directly on userInfo.
		SpotLiveEngine.userInfo.edit().putInt("type", type).commit();
		AyTransaction transaction = new AyTransaction(itemId, parentId, type, option1, spotLayout);
		transaction.setObject(object);
		AyLevelViewHandler.getInstance().transactConcreteModel(context, transaction);
	}

	/**
	 * The value rounded half up to the given decimals, e.g. 19.755 to 19.76.
	 */
	public static double checkDouble(double value) {
		// Rounds to two decimals.
		return checkDouble(value, 2);
	}

	/**
	 * A price text as a number; 0 when it is no number.
	 */
	public static double atod(String text) {
		try {
			// trim allows surrounding spaces. A null text throws NullPointerException, which the
			// catch also turns into 0.
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static double checkDouble(double value, int decimals) {
		// Double.toString makes the BigDecimal start from the shortest decimal form. For example,
		// 19.755 rounds to 19.76, whereas the exact binary value just below it would round down.
		return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * A time in seconds in the given pattern.
	 */
	public static String getDateFromTime(String seconds, String pattern) {
		// Seconds are multiplied by 1000 for Date. The pattern uses the device's default locale
		// and time zone, and a non-numeric text throws NumberFormatException.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * A time in seconds as date and minute, e.g. "2023-11-15 06:13".
	 */
	public static String getDateFromTime(String seconds) {
		return getDateFromTime(seconds, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A time in seconds as date and minute; empty when it is no time.
	 */
	public static String getStandardDate(String seconds) {
		try {
			// Catches the NumberFormatException from a null or non-numeric text.
			return getDateFromTime(seconds);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The string resource of the name, e.g. "pay_failed".
	 */
	public static String getTextFromResId(Context context, String name) {
		// Goes through A.Y, so an unknown name throws IllegalArgumentException.
		return context.getString(A.Y("R.string." + name));
	}

	public static String getTextFromResId(Context context, int resId) {
		return context.getString(resId);
	}

	public static Item getItemFromItemId(Long itemId, Long parentId) {
		// A null id gives null without touching the DAO.
		return itemId == null ? null : SpotLiveEngine.itemDao.load(itemId);
	}

	public static Item getItemWithTransaction(AyTransaction transaction) {
		return getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
	}

	public static List<Item> getAllItems(Long parentId) {
		return SpotLiveEngine.itemDao.children(parentId);
	}

	/**
	 * The stored children of a level. The callers pass 0 for a first load and 20 (the page size)
	 * after a page was loaded; both show every stored child.
	 */
	public static List<Item> getShowItems(Long parentId, int pageSize, int kind) {
		return getAllItems(parentId);
	}

	/**
	 * The stored children of a level whose type is the given one.
	 */
	public static List<Item> getItemsFromType(Long parentId, String type, int kind) {
		List<Item> items = new ArrayList<Item>();
		// Keeps the stored order. A null type throws NullPointerException, while items whose own
		// type is null simply do not match.
		for (Item item : getShowItems(parentId, 0, kind))
			if (type.equals(item.getType()))
				items.add(item);
		return items;
	}

	public static void setTextViewsSizeAndColor(List<? extends TextView> views, int color, float size) {
		for (TextView view : views) {
			// setTextSize(float) takes scaled pixels, so the size follows the user's font scale.
			view.setTextColor(color);
			view.setTextSize(size);
		}
	}

	public static void setEditTextsSizeAndColor(List<EditText> views, int color, float size) {
		// This works because EditText is a subclass of TextView.
		setTextViewsSizeAndColor(views, color, size);
	}

	/**
	 * Whether the plate is one (UserInfo.isCarnumberNO); a wrong one is told to the user.
	 */
	public static boolean checkCarNumber(Context context, String carNumber) {
		boolean right = UserInfo.isCarnumberNO(carNumber);
		if (!right)
			AyDialog.showSimpleMsgOnlyOk(context, "请输入正确的车牌号");
		return right;
	}

	public static void clearWebViewCache(Context context) {
		WebStorage.getInstance().deleteAllData();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	/**
	 * Stores every item of the reply's array, replacing those with the same id.
	 */
	public static void saveDateToDB(AyTransaction transaction, String json, String type, boolean deleteUnUseless) {
		for (Item item : JsonParser.getNoteList(json, Item.completeModify))
			SpotLiveEngine.itemDao.update(item);
	}

	/**
	 * Like saveDateToDB; with deleteUnUseless the level's old children go first.
	 */
	public static void saveToDb(AyTransaction transaction, String json, String type, boolean deleteUnUseless) {
		if (deleteUnUseless)
			SpotLiveEngine.itemDao.deleteChildren(transaction.getTransactionId());
		saveDateToDB(transaction, json, type, deleteUnUseless);
	}

	public static void clearAllData() {
		// Empties the whole items table; switchApp calls this before restarting the root screen.
		SpotLiveEngine.itemDao.deleteAll();
	}

	public static boolean hideTitle(Item item) {
		return item.isHideTitle();
	}

	public static PostImageState getImagePis(String id, String offset, int size, String kind, String crop) {
		return new PostImageState(id, size, kind, crop);
	}

	public static String makeImageUrl(Object parentItem, String time, PostImageState pis) {
		// Only time is URL-encoded; the other values are appended as they are. For example, sid
		// 12, size 200, kind b, crop 1 and time 0 give CurrentHost +
		// /zapp/image?sid=12&size=200&kind=b&crop=1&t=0.
		return DalratorConfSetting.CurrentHost + "/zapp/image?sid=" + pis.id + "&size=" + pis.size + "&kind=" + pis.kind
				+ "&crop=" + pis.crop + "&t=" + Uri.encode(time);
	}

	/**
	 * The arrow at the right end of a row that opens more.
	 */
	public static int getRightIconRes() {
		// Resolved by name through A.Y on every call.
		return A.Y("R.drawable.vanilla_right");
	}

	/**
	 * The drawable as a square of the size, for compound drawables.
	 */
	public static Drawable setDrawableSize(Context context, int resId, int size) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bounds must be set for setCompoundDrawables to draw the drawable; for example, size 40
		// gives a 40 by 40 box.
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	public static String makeMerchantsImageUrl(Object image, PostImageState pis) {
		// The URL is always built with time "0" and no parent, so only pis shapes it.
		return makeImageUrl(null, "0", pis);
	}

	/**
	 * Shows the picture at index of a booth's or product's pictures over the screen in front; a
	 * tap closes it.
	 */
	public static void showBigPicture(List images, int index) {
		Activity activity = ActivityReference.getActivityReference().get();
		// Nothing is shown when no activity is in front or the index is out of range.
		if (activity == null || index < 0 || index >= images.size())
			return;
		// A full-screen dialog with no title bar and a black background.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		SpotliveImageView view = new SpotliveImageView(activity);
		view.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		// Every entry must be a MerchantsImage, or the cast throws ClassCastException.
		MerchantsImage.showPimgthumb((MerchantsImage) images.get(index), view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	public static void myToast(String text) {
		showToast(text);
	}

	/**
	 * Hands the point to the map app's navigation.
	 */
	public static void toMapNavigation(Context context, double lat, double lon, String name) {
		MapNaviTools.startNavi(context, lat, lon);
	}

	public static void hideSoftInputWindow(Context context) {
		// Only an activity with a focused view has a window token from which the keyboard can be
		// hidden.
		if (!(context instanceof Activity) || ((Activity) context).getCurrentFocus() == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * The picture scaled to the width and height; null for none.
	 */
	public static Bitmap getAyBitmap(Bitmap bitmap, int width, int height) {
		// true asks for filtered scaling; the call returns a new bitmap and leaves the given one
		// in place.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndWidth(int width, Item item) {
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(width);
		// The size is always a square of the width; for example, 300 gives 300 by 300.
		size.setHeight(width);
		return size;
	}

	/**
	 * The priority of a new booth or product: the seconds now, so the newer comes first.
	 */
	public static int getCustomPriority() {
		// Seconds since the epoch, so a later call gives a value at least as large.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * The digits of a text, e.g. "12件/箱" gives "12".
	 */
	public static String getNumFromString(String text) {
		// Digit groups are also joined; for example, "1.5kg" gives "15".
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/**
	 * A price with two decimals, e.g. 12.5 gives "12.50".
	 */
	public static String getShowDouble(double value) {
		// Locale.US keeps a decimal point where some locales would write a comma.
		return String.format(java.util.Locale.US, "%.2f", value);
	}

	/**
	 * Deletes a file of the device when it is there.
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * True for a text that is a JSON object or array.
	 */
	public static boolean isJsonString(String text) {
		if (text == null)
			return false;
		try {
			// nextValue throws when the text does not start with a parsable value. The check below
			// then keeps only objects and arrays; for example, "12" parses but gives false.
			new JSONTokener(text).nextValue();
			String t = text.trim();
			return t.startsWith("{") || t.startsWith("[");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A size given for a 720-pixel-wide screen, scaled to this screen; a min or max of 0 is none.
	 */
	public static float getRightSize(float size, float min, float max) {
		// For example, size 36 on a 1080-pixel-wide screen gives 36 * 1080 / 720 = 54, which min
		// and max then clamp.
		float scaled = size * SpotliveTabBarRootActivity.getScreenWidth() / 720f;
		if (min > 0 && scaled < min)
			scaled = min;
		if (max > 0 && scaled > max)
			scaled = max;
		return scaled;
	}

	/**
	 * Makes a list as tall as all its rows, for a list inside a scrolling layout.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew by the adapter and measured with no limits, so text that
			// would wrap at the list's width is measured as a single line.
			View row = adapter.getView(i, null, listView);
			row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Dividers sit only between rows; for example, 3 rows of 50 with a divider of 2 give 150 +
		// 4 = 154.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * A picture's cell: as high as wide, the stored pictures carry no size of their own.
	 */
	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndWidth(int width, MerchantsImage image) {
		return getBitmapDisplaySizeFromItemAndWidth(width, null);
	}

	public static BitmapDisplaySize getBitmapDisplaySizeFromMerchantsImageAndHeight(int size, MerchantsImage image) {
		// The same square sizing, with the given size taken as the width.
		return getBitmapDisplaySizeFromItemAndWidth(size, null);
	}

	public static long getTime_long(String time) {
		try {
			// Parsed in the device's time zone and returned in seconds; a null or malformed text
			// gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Skips null bitmaps and those already recycled.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public static void initWebView(WebView webView, Context context, boolean javaScript) {
		WebSettings settings = webView.getSettings();
		// JavaScript is on only when the caller asks for it.
		settings.setJavaScriptEnabled(javaScript);
		settings.setDefaultTextEncodingName("utf-8");
	}

	public static void loadDataWithBaseURL(WebView webView, String html) {
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public static void clearWebView(WebView webView, ViewGroup layout) {
		// The view is removed from its parent before destroy, so the layout no longer holds a
		// destroyed view.
		layout.removeView(webView);
		webView.destroy();
	}

	/**
	 * Runs the app again under the key that the switch wrote into the settings.
	 */
	public static void switchApp(Context context, Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		switchApp(context);
	}

	public static void switchApp(Context context) {
		// The "uni_key" setting must already be written when this runs. clearAllData then drops
		// the items stored under the previous key.
		SpotLiveEngine.SecretKey = getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator").getValue();
		clearAllData();
		Intent intent = new Intent(context, SpotliveTabBarRootActivity.class);
		// NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP finishes any
		// activities above an existing root screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * A short toast over whatever screen is in front.
	 */
	public static void showToast(String msg) {
		// Needs SpotLiveEngine.start to have set instance.
		showToast(msg, SpotLiveEngine.instance.context);
	}

	public static void showToast(String msg, Context context) {
		// The application context keeps the toast from holding on to the screen that asked for it.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
