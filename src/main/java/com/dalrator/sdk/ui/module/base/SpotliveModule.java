package com.dalrator.sdk.ui.module.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyLevelViewHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.login.LoginUi;
import com.dalrator.sdk.ui.module.protocole.LoginInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every screen: a title bar over currentLayout, where the screen adds its views.
 */
public class SpotliveModule extends LinearLayout implements LoginInterface {

	public Context context;
	public LinearLayout currentLayout;
	public LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
	public Item item;
	public AyTransaction transaction;
	public List<View> allViewsInLayout = new ArrayList<View>();
	public int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	protected LinearLayout titleLayout;
	protected TextView titleView;
	protected TextView rightBtn;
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
		titleLayout.addView(titleView, new LinearLayout.LayoutParams(0, DalratorConfSetting.title_height, 1));
		addView(titleLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		nodataView = new TextView(context);
		nodataView.setGravity(Gravity.CENTER);
		nodataView.setPadding(0, 24, 0, 24);
		nodataView.setVisibility(GONE);
		addView(nodataView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(VERTICAL);
		addView(currentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public Object getObject() {
		return transaction == null ? null : transaction.getObject();
	}

	/**
	 * A right-hand title button that shares the screen's title.
	 */
	public void editRightBtn2Share() {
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
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, getTitle());
				context.startActivity(Intent.createChooser(send, getTitle()));
			}
		});
	}

	public View findViewById(View view, int id) {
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
		MousekeTools.displayNextUi(itemId, parentId, Integer.parseInt(type), option1, spotLayout, SpotLiveEngine.userInfo,
				context);
	}

	/**
	 * Opens the module the intent names by its class.
	 */
	public void addModuleViewToRoot(ModuleIntent moduleIntent) {
		try {
			AyTransaction next = new AyTransaction(null,
					moduleIntent.getParentId() == null ? null : Long.valueOf(moduleIntent.getParentId()));
			next.setWindow_0(Class.forName(moduleIntent.getModuleClassName()));
			AyLevelViewHandler.getInstance().transactConcreteModel(context, next);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void hideTitle() {
		titleLayout.setVisibility(GONE);
	}

	/**
	 * Closes the screen that shows this module.
	 */
	public void finish() {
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
			addView(loginUi, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		loginUi.setVisibility(VISIBLE);
		currentLayout.setVisibility(GONE);
	}

	public void hideLoginUi() {
		if (loginUi != null)
			loginUi.setVisibility(GONE);
		currentLayout.setVisibility(VISIBLE);
	}

	@Override
	public void loginSuccess() {
		hideLoginUi();
	}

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
		clearChildMemery();
		for (View view : allViewsInLayout) {
			if (view != null && view.getParent() == currentLayout)
				currentLayout.removeView(view);
		}
		allViewsInLayout.clear();
	}
}
