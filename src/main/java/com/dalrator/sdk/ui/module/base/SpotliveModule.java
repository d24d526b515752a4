package com.dalrator.sdk.ui.module.base;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every screen: a title bar over currentLayout, where the screen adds its views.
 */
public class SpotliveModule extends LinearLayout {

	public Context context;
	public LinearLayout currentLayout;
	public LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.MATCH_PARENT);
	public Item item;
	public AyTransaction transaction;
	public List<View> allViewsInLayout = new ArrayList<View>();
	protected LinearLayout titleLayout;
	protected TextView titleView;
	protected TextView rightBtn;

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

	public void showLoginUi() {
		Toast.makeText(context, A.Y("R.string.need_login"), Toast.LENGTH_SHORT).show();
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
