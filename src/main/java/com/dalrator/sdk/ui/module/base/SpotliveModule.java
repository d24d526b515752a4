/*
 * Every screen module is a vertical LinearLayout built in init. It holds a title bar, a hidden
 * no-data text, a hidden hasSlideLayout, and currentLayout, which takes the remaining height.
 * setAndStart keeps the transaction, sets the title, looks up the parent item, may show the login
 * form, and then syncs the level through DataEngine. When the sync completes, updateList runs, and
 * subclasses override it to show data. Many members are empty hooks meant for overriding, and the
 * title-bar helpers add buttons or a search field on demand.
 */
package com.dalrator.sdk.ui.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.DataEngine;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.SyncDataListener;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.module.login.LoginUi;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every screen: a title bar over currentLayout, where the screen adds its views.
 */
public class SpotliveModule extends LinearLayout implements LoginInterface, AyModuleUpdateInterface {

	public Context context;
	public LinearLayout currentLayout;
	/**
	 * Shared fill-parent params; subclasses pass them when a view should fill currentLayout.
	 */
	public LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
	public Item item;
	public AyTransaction transaction;
	public List<View> allViewsInLayout = new ArrayList<View>();
	/**
	 * Three points smaller than the title text.
	 */
	public int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	protected LinearLayout titleLayout;
	/**
	 * The title bar; its title_right button is hidden until a screen uses it.
	 */
	public LinearLayout title_layout;
	/**
	 * The title bar's picture button (scan, search), hidden until a screen uses it.
	 */
	public ImageView title_qrcode;
	/**
	 * The screen shows only to a logged-in user.
	 */
	public boolean mustLogin;
	protected TextView titleView;
	private RelativeLayout titleColumn;
	protected TextView rightBtn;
	/**
	 * The tag of this screen's requests: a newer request cancels the older one.
	 */
	public String taskTag;
	public Item parentItem;
	/**
	 * Created by showSlidelayout. It is null before that, and showSlide then does nothing.
	 */
	public SlideViewModule slideViewModule;
	public boolean slideLayoutHasShow;
	public LinearLayout hasSlideLayout;
	/**
	 * Where a long screen such as a form puts its views, under the slide header; made by
	 * showSlidelayout.
	 */
	public LinearLayout hasSlideCurrentLayout;
	public TextView title_text;
	public UserInfo loginUserInfo;
	public RefreshListView listView;
	/**
	 * Set once the level's data has been synced and shown.
	 */
	public boolean hasMountData = false;
	/**
	 * Passed to DataEngine.syncData, so hideDialog must be called before syncData runs.
	 */
	private boolean hideSyncDialog = false;
	/**
	 * Created on the first showLoginUi and reused afterwards.
	 */
	private LoginUi loginUi;
	private TextView nodataView;

	public SpotliveModule(Context context) {
		super(context);
		init(context);
	}

	public SpotliveModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOrientation(VERTICAL);
		titleLayout = new LinearLayout(context);
		titleLayout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		titleView.setTextColor(DalratorConfSetting.app_title_color);
		titleView.setTextSize(DalratorConfSetting.window_title_txtsize);
		titleView.setGravity(Gravity.CENTER);
		// Weight 1 lets the title take the width the buttons leave.
		titleLayout.addView(titleView, new LinearLayout.LayoutParams(0, DalratorConfSetting.title_height, 1));
		// The tab strip also has weight 1. While it is gone it takes no space, and hideTitleTxt
		// swaps it in for the title.
		initTitleColumn(context);
		AyButton titleRight = new AyButton(context);
		// No field keeps this button, so screens reach it only by its id.
		titleRight.setId(A.Y("R.id.title_right"));
		titleRight.setVisibility(GONE);
		titleLayout.addView(titleRight, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// The same object as titleLayout, exposed publicly.
		title_layout = titleLayout;
		title_qrcode = new ImageView(context);
		title_qrcode.setVisibility(GONE);
		titleLayout.addView(title_qrcode, new LinearLayout.LayoutParams(DalratorConfSetting.title_height, DalratorConfSetting.title_height));
		RelativeLayout catLayout = new RelativeLayout(context);
		ShoppingCatButton cat = new ShoppingCatButton(context);
		// Also kept only by its id, and hidden until a screen shows it.
		cat.setId(A.Y("R.id.title_cat"));
		cat.setVisibility(GONE);
		catLayout.addView(cat);
		titleLayout.addView(catLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Unique per instance: the class name plus the identity hash in hex, such as
		// "a.b.X@1a2b3c".
		taskTag = getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
		nodataView = new TextView(context);
		nodataView.setGravity(Gravity.CENTER);
		nodataView.setPadding(0, 24, 0, 24);
		nodataView.setVisibility(GONE);
		// The order of the addView calls fixes the vertical order: title, no-data text, slide
		// layout, content.
		addView(nodataView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		hasSlideLayout = new LinearLayout(context);
		hasSlideLayout.setVisibility(GONE);
		addView(hasSlideLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(VERTICAL);
		// Height 0 with weight 1 gives currentLayout all the space below the other rows.
		addView(currentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Keeps the transaction, shows the item's title and syncs the level's items from the server;
	 * updateList() follows.
	 */
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// The title comes from item only when item was set before this call; otherwise it stays as
		// it was.
		if (item != null && item.getTitle() != null)
			setTitle(item.getTitle());
		parentItem = MousekeTools.getItemFromItemId(transaction.getParentId(), null);
		// Only screens with mustLogin set ask the login adapter. The sync below still runs, behind
		// the login form.
		if (mustLogin && DalratorLoginAdapter.needLogin(transaction, null, true))
			showLoginUi();
		// Called last, so the transaction is stored before syncData reads it.
		syncData();
	}

	public void syncData() {
		// Without a transaction id nothing syncs, and updateList is never called.
		if (transaction == null || transaction.getTransactionId() == null)
			return;
		DataEngine.getDE().syncData(transaction, context, hideSyncDialog, new SyncDataListener() {
			@Override
			public void syncComplete() {
				updateList();
			}
		});
	}

	public void hideDialog(boolean hide) {
		hideSyncDialog = hide;
	}

	/**
	 * Called when the level's items have been synced: screens show them again.
	 */
	public void updateList() {
		// Overrides that skip super leave hasMountData false.
		hasMountData = true;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setAyTitle(String title) {
		setTitle(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public Object getObject() {
		// The object the opening code attached to the transaction; null before setAndStart.
		return transaction == null ? null : transaction.getObject();
	}

	/**
	 * A right-hand title button that opens the share sheet for the screen's item.
	 */
	public void editRightBtn2Share() {
		// The button is created only once; later calls only replace its listener.
		if (rightBtn == null) {
			rightBtn = new TextView(context);
			rightBtn.setText(A.Y("R.string.share"));
			rightBtn.setTextColor(DalratorConfSetting.app_title_color);
			rightBtn.setPadding(24, 0, 24, 0);
			titleLayout.addView(rightBtn);
		}
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item and parent ids are read at tap time, so a later change to item is used.
				if (AvoidDoubleClick.clickAble())
					SpotLiveEngine.startShareActivity(context, item == null ? null : item.getItemId(),
							item == null ? null : item.getParentId());
			}
		});
	}

	public View findViewById(View view, int id) {
		// Searches inside the given view, not inside this module.
		return view.findViewById(id);
	}

	public void showNodataLayout() {
		nodataView.setVisibility(VISIBLE);
	}

	public void hideNodataLayout() {
		nodataView.setVisibility(GONE);
	}

	public void setNodataDesc(String desc) {
		nodataView.setText(desc);
	}

	/**
	 * Opens the screen of a type code given as text.
	 */
	public void displayNextLevel(Long itemId, Long parentId, String type, String option1, Long spotLayout) {
		// The type text must be a number. For example, "100104" gives the product page type; text
		// that is not a number throws NumberFormatException.
		MousekeTools.displayNextUi(itemId, parentId, Integer.parseInt(type), option1, spotLayout, SpotLiveEngine.userInfo,
				context);
	}

	/**
	 * Receives what a screen started for a result gave back (a search keyword, a picture).
	 */
	public void sendInitImageMessage(String message) {
	}

	/**
	 * Receives the file path of a picture the crop screen made.
	 */
	public void sendCropImageMessage(String path) {
	}

	/**
	 * The title becomes a search field, title_text; the listener gets its taps.
	 */
	public void resetTitle2Search(OnClickListener listener) {
		// Created once and put first in the title bar; later calls only swap the listener.
		if (title_text == null) {
			title_text = new TextView(context);
			title_text.setHint(A.Y("R.string.search_hint"));
			title_text.setBackgroundColor(0xFFFFFFFF);
			title_text.setTextColor(0xFF333333);
			title_text.setGravity(Gravity.CENTER_VERTICAL);
			title_text.setPadding(16, 0, 16, 0);
			// Two thirds of the title height; for example, 60 gives 40.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DalratorConfSetting.title_height * 2 / 3, 1);
			lp.setMargins(16, 0, 16, 0);
			titleLayout.addView(title_text, 0, lp);
		}
		// The plain title is hidden, not removed, so getTitle still returns its text.
		titleView.setVisibility(GONE);
		title_text.setOnClickListener(listener);
	}

	/**
	 * A title-bar button that brings the list back to its top.
	 */
	public void addMove2TopBtn(OnClickListener listener) {
		// Each call adds another button; the listener does the scrolling.
		TextView top = new TextView(context);
		top.setText(A.Y("R.string.move_to_top"));
		top.setTextColor(DalratorConfSetting.app_title_color);
		top.setPadding(24, 0, 24, 0);
		top.setGravity(Gravity.CENTER);
		top.setOnClickListener(listener);
		titleLayout.addView(top, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fills the slide header with this screen's item.
	 */
	public void showSlide() {
		// Does nothing until showSlidelayout has created the header.
		if (slideViewModule != null)
			slideViewModule.setAndStart(item, context);
	}

	public void showSlide(boolean show) {
		if (show)
			showSlide();
		else if (slideViewModule != null)
			slideViewModule.setVisibility(GONE);
	}

	/**
	 * Offers to call the number.
	 */
	public void makeCallSystemDialog(String phone) {
		AyDialog.showCallPhoneDialog(context, phone);
	}

	/**
	 * Makes the screen scroll: the slide header over hasSlideCurrentLayout.
	 */
	public void showSlidelayout() {
		// Each call adds another scroll view to currentLayout and replaces slideViewModule and
		// hasSlideCurrentLayout.
		ScrollView scrollView = new ScrollView(context);
		LinearLayout scrollLayout = new LinearLayout(context);
		scrollLayout.setOrientation(VERTICAL);
		slideViewModule = new SlideViewModule(context);
		scrollLayout.addView(slideViewModule);
		hasSlideCurrentLayout = new LinearLayout(context);
		hasSlideCurrentLayout.setOrientation(VERTICAL);
		scrollLayout.addView(hasSlideCurrentLayout);
		scrollView.addView(scrollLayout);
		currentLayout.addView(scrollView, params);
		// Shows the item's picture at once; with no picture, the header stays hidden.
		showSlide();
	}

	/**
	 * With true the screen gets the app's background colour.
	 */
	public void canAddBg(boolean can) {
		if (can)
			getBackGroundViewModule().setBackgroundColor(Palette.pageBackground);
	}

	public View getBackGroundViewModule() {
		return currentLayout;
	}

	public void initLoginUserInfo() {
		loginUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
	}

	/**
	 * The city last chosen for the booth lists, "" when none.
	 */
	public String getLazyBossLastCity() {
		return getLazyBossLastCity(context);
	}

	public static String getLazyBossLastCity(Context context) {
		// init comes first so the preferences are ready; the static form lets code without a
		// module read the city.
		PreferenceUtil.init(context);
		return PreferenceUtil.getString("lazyboss_last_city", "");
	}

	/**
	 * Opens the module the intent names by its class.
	 */
	public void addModuleViewToRoot(ModuleIntent moduleIntent) {
		try {
			AyTransaction next = new AyTransaction(null, null);
			// The name must be a full class name. A missing class only prints a stack trace and
			// opens nothing.
			next.setWindow_0(Class.forName(moduleIntent.getModuleClassName()));
			AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fragment manager of the activity that shows the module; null in any other context.
	 */
	public FragmentManager getFragmentManager() {
		return context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null;
	}

	public void hideTitle() {
		titleLayout.setVisibility(GONE);
	}

	/**
	 * A tab strip in the title bar (title_scroll_layout, hidden until a screen shows its tabs there)
	 * holding title_rl_column, its title_mColumnHorizontalScrollView and the tabs' row
	 * title_mRadioGroup_content.
	 */
	private void initTitleColumn(Context context) {
		// hideTitleTxt makes only titleColumn visible. The inner title_scroll_layout stays gone
		// until a screen shows it by its id.
		titleColumn = new RelativeLayout(context);
		titleColumn.setVisibility(GONE);
		LinearLayout scroll = new LinearLayout(context);
		scroll.setId(A.Y("R.id.title_scroll_layout"));
		scroll.setVisibility(GONE);
		RelativeLayout column = new RelativeLayout(context);
		column.setId(A.Y("R.id.title_rl_column"));
		ColumnHorizontalScrollView strip = new ColumnHorizontalScrollView(context);
		strip.setId(A.Y("R.id.title_mColumnHorizontalScrollView"));
		strip.setHorizontalScrollBarEnabled(false);
		LinearLayout content = new LinearLayout(context);
		content.setId(A.Y("R.id.title_mRadioGroup_content"));
		strip.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		column.addView(strip, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scroll.addView(column, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleColumn.addView(scroll, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Same weight as titleView; while titleColumn is gone it takes no space.
		titleLayout.addView(titleColumn, new LinearLayout.LayoutParams(0, DalratorConfSetting.title_height, 1));
	}

	/**
	 * Hides the title's text, and shows the tab strip in its place.
	 */
	public void hideTitleTxt() {
		titleView.setVisibility(GONE);
		titleColumn.setVisibility(VISIBLE);
	}

	/**
	 * Closes the screen that shows this module.
	 */
	public void finish() {
		// Only an Activity context can be closed; with any other context the screen stays open.
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	public interface ClearSmsLoginUiListener {
		void clear();
	}

	/**
	 * Shows the login form in place of the screen's content, until loginSuccess().
	 */
	public void showLoginUi() {
		if (loginUi == null) {
			loginUi = new LoginUi(context, this);
			// Added below currentLayout with weight 1, so it takes the space currentLayout gives
			// up when hidden.
			addView(loginUi, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		loginUi.setVisibility(VISIBLE);
		currentLayout.setVisibility(GONE);
		// Subclass hook, called after the views have been swapped.
		afterShowLoginUi();
	}

	public void hideLoginUi() {
		if (loginUi != null)
			loginUi.setVisibility(GONE);
		// currentLayout comes back even when no login form was ever shown.
		currentLayout.setVisibility(VISIBLE);
		afterHideLoginUi();
	}

	public void afterShowLoginUi() {
	}

	public void afterHideLoginUi() {
	}

	@Override
	public void loginSuccess() {
		// A successful login swaps the form for the screen's content; afterHideLoginUi lets
		// subclasses react.
		hideLoginUi();
	}

	/**
	 * Empty hooks that subclasses override for resume and pause work; nothing in this class calls
	 * them.
	 */
	public void spotliveOnResume() {
	}

	public void spotliveOnPause() {
	}

	/**
	 * Subclasses add the views they want released to allViewsInLayout.
	 */
	public void clearChildMemery() {
	}

	public void ayRecycle() {
		// The subclass hook runs first, so it can add views to allViewsInLayout before they are
		// removed.
		clearChildMemery();
		for (View view : allViewsInLayout) {
			// Only views still directly in currentLayout are removed; any others are just dropped
			// from the list.
			if (view != null && view.getParent() == currentLayout)
				currentLayout.removeView(view);
		}
		// Cleared so a second call does not walk views that are already released.
		allViewsInLayout.clear();
	}
}
