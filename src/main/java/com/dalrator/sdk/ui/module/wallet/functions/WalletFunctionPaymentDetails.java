/*
 * Lists the wallet records held in the logged-in user's info, as text lines in an AlertDialog.
 * getRecordLines parses walletRecords and keeps each record that lists accepts. Subclasses
 * override lists to narrow the kinds shown.
 */
package com.dalrator.sdk.ui.module.wallet.functions;

import android.app.AlertDialog;
import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoFuctionMain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet's income and withdrawals, as the stored user info lists them (walletRecords).
 */
public class WalletFunctionPaymentDetails extends UserInfoFuctionMain {

	public WalletFunctionPaymentDetails(Context context) {
		super(context);
		// Used as the dialog title as well.
		fuctionName = "收支明细";
	}

	/**
	 * Whether a record of this kind ("income" or "withdraw") is listed.
	 */
	protected boolean lists(String kind) {
		// Accepts every kind here. An override can filter them, as WalletFunctionRecord does.
		return true;
	}

	/**
	 * One line a record: time, kind, amount and state.
	 */
	protected List<String> getRecordLines() {
		List<String> lines = new ArrayList<String>();
		String userInfo = DalratorLoginAdapter.getUserInfoStr();
		// With nobody logged in there is no user info, and the dialog says there are no records.
		if (userInfo == null)
			return lines;
		try {
			// A missing walletRecords array throws, and the catch returns whatever lines were
			// built so far, which here is none.
			JSONArray records = new JSONObject(userInfo).getJSONArray("walletRecords");
			for (int i = 0; i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				if (!lists(r.optString("kind")))
					continue;
				// Any kind other than "income" is shown as a withdrawal. For example
				// {"time":"t","kind":"income","amount":"5"} gives "t  收入 +" followed by RMB and
				// "5", and a record whose state is "pending" also gets "  待审核".
				boolean income = "income".equals(r.optString("kind"));
				lines.add(r.optString("time") + "  " + (income ? "收入 +" : "提现 -") + ShoppingPeople.RMB
						+ r.optString("amount") + ("pending".equals(r.optString("state")) ? "  待审核" : ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		List<String> lines = getRecordLines();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(fuctionName);
		if (lines.isEmpty())
			builder.setMessage("暂无记录");
		else
			builder.setItems(lines.toArray(new String[lines.size()]), null);
		builder.show();
	}
}
