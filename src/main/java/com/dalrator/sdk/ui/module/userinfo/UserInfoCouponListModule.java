/*
 * On setAndStart, builds a ListView with an empty-state label. Once the user is logged in, either
 * at once or from loginSuccess after the login form, it fetches coupons with a bodiless post to
 * the coupon URL. showCoupons rebuilds the kept coupons and their text rows together, so a row's
 * position is the index into coupons that the click handler reads. The chosen coupon is passed out
 * through the static chooseCoupon.
 */
package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons. Opened to choose one (showAllCouponItem false), it lists the usable ones
 * and a tap makes it chooseCoupon and closes the list.
 */
public class UserInfoCouponListModule extends SpotliveModule {

	/**
	 * Static, so whoever opened this screen can read the choice after it finishes. This class sets
	 * it on a tap but never clears it.
	 */
	public static CouponItem chooseCoupon;
	/**
	 * Also static. Its value when showCoupons runs decides which rows appear, and its value at
	 * click time decides whether a tap does anything; while it is true every coupon is listed and
	 * taps are ignored.
	 */
	public static boolean showAllCouponItem = true;

	private ListView listView;
	private TextView empty;
	private final List<CouponItem> coupons = new ArrayList<CouponItem>();

	public UserInfoCouponListModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setTitle("我的优惠券");
		listView = new ListView(context);
		currentLayout.addView(listView, params);
		empty = new TextView(context);
		empty.setText("暂无优惠券");
		empty.setGravity(Gravity.CENTER);
		empty.setVisibility(GONE);
		currentLayout.addView(empty, params);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showAllCouponItem)
					return;
				chooseCoupon = coupons.get(position);
				finish();
			}
		});
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			UserInfoModule.isLogining = true;
			showLoginUi();
		} else {
			getCoupons();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getCoupons();
	}

	private void getCoupons() {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_Get_Coupons_URL, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				showCoupons(CouponItem.getCouponItems(content));
			}

			// A failed fetch leaves the list as it was, which on the first load means the empty
			// label.
			@Override
			public void onFailed(String content) {
			}
		});
		task.execute();
	}

	private void showCoupons(List<CouponItem> all) {
		coupons.clear();
		List<String> rows = new ArrayList<String>();
		for (CouponItem item : all) {
			if (!showAllCouponItem && !item.canUse())
				continue;
			coupons.add(item);
			// A usable coupon gets no suffix. An unusable one is marked 已使用 when its state is
			// "used", and 已过期 for any other state.
			String state = item.canUse() ? "" : "used".equals(item.state) ? "  已使用" : "  已过期";
			rows.add(item.title + "  " + ShoppingPeople.RMB + item.value + "  有效期至" + item.endTime + state);
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		listView.setEmptyView(empty);
	}
}
