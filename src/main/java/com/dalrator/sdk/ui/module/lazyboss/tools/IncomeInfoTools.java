/*
 * Keeps a per-order income log as one JSON array in preferences under "incomeInfo" and derives
 * daily totals from it. saveIncomeInfo reads the whole list, adds to a same-day entry for that
 * order or appends a new one, then writes the whole list back. The getters read storage afresh on
 * each call, so nothing is cached in between. Dates are "yyyy-MM-dd" strings built from the
 * current time in seconds.
 */
package com.dalrator.sdk.ui.module.lazyboss.tools;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.DoubleOperationUtil;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.lazyboss.bean.IncomeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IncomeInfoTools {

	/**
	 * An empty stored string yields a new empty list without parsing; otherwise each array element
	 * becomes an IncomeInfo.
	 */
	public static List getIncomeInfos(Context context) {
		PreferenceUtil.init(context);
		String incomeInfoStr = PreferenceUtil.getString("incomeInfo", "");
		return incomeInfoStr.equals("") ? new ArrayList()
				: JSON.parseArray(incomeInfoStr,
						IncomeInfo.class);
	}

	/**
	 * Searches the daily totals rather than raw entries, so the result is today's dueFrom and
	 * realIncome summed over all orders, or null when there is nothing for today.
	 */
	public static IncomeInfo getIncomeInfosToday(Context context) {
		List incomeInfos = getShowIncomeInfos(context);
		if (incomeInfos.size() == 0)
			return null;

		String dateString = MousekeTools.getDateFromTime(""
				+ (System.currentTimeMillis() / 1000), "yyyy-MM-dd");
		Iterator iterator = incomeInfos.iterator();

		while (iterator.hasNext()) {
			IncomeInfo info = (IncomeInfo) iterator.next();
			if (info.getDate().equals(dateString))
				return info;
		}

		return null;
	}

	// Sums the stored entries per date
	public static List getShowIncomeInfos(Context context) {
		// Gives one entry per distinct date in first-seen order, with no order number set.
		// Example: entries (d1, 10, 8), (d2, 5, 5) and (d1, 2.5, 2) give d1 with 12.5 due and 10
		// real, and d2 with 5 and 5. Each date rescans the whole list.
		List arrayList = new ArrayList();
		List incomeInfos = getIncomeInfos(context);

		int size = incomeInfos.size();
		if (size != 0) {
			// Distinct dates in the order they first appear.
			List dateList = new ArrayList();

			for (IncomeInfo info : (List<IncomeInfo>) incomeInfos) {
				String infoDate = info.getDate();
				if (!dateList.contains(infoDate))
					dateList.add(infoDate);

			}

			for (String tmpDateString : (List<String>) dateList) {
				IncomeInfo info = new IncomeInfo();
				double dueTotal = 0.0;
				double realTotal = 0.0;

				info.setDate(tmpDateString);

				for (int i = 0; i < size; i++) {
					IncomeInfo info2 = (IncomeInfo) incomeInfos.get(i);
					if (info2.getDate().equals(tmpDateString)) {
						dueTotal = DoubleOperationUtil.add(dueTotal,
								info2.getDueFrom());
						realTotal = DoubleOperationUtil.add(realTotal,
								info2.getRealIncome());
					}
				}
				info.setDueFrom(dueTotal);
				info.setRealIncome(realTotal);

				arrayList.add(info);
			}
		}
		return arrayList;
	}

	public static void saveIncomeInfo(Context context, String orderNumber,
			double dueFrom, double realIncome) {
		String dateString = MousekeTools.getDateFromTime(""
				+ (System.currentTimeMillis() / 1000), "yyyy-MM-dd");
		IncomeInfo info = null;

		List incomeInfos = getIncomeInfos(context);

		boolean hasIncomeInfo = false;
		
		// An entry with the same date and order number is accumulated
		if (incomeInfos.size() > 0) {
			Iterator iterator = incomeInfos.iterator();
			while (iterator.hasNext()) {
				IncomeInfo inf = (IncomeInfo) iterator.next();
				if (inf.getDate().equals(dateString) && inf.getOrderNumber().equals(orderNumber)) {
					hasIncomeInfo = true;
					info = inf;
					break;
				}
			}
		}
		// info is the list's own element, so it is updated in place and then set at every index
		// with the same date and order number.
		if (hasIncomeInfo) {
			info.setDueFrom(DoubleOperationUtil.add(info.getDueFrom(),
					dueFrom));
			info.setRealIncome(DoubleOperationUtil.add(info.getRealIncome(),
					realIncome));

			int size = incomeInfos.size();
			for (int i = 0; i < size; i++) {
				IncomeInfo info2 = (IncomeInfo) incomeInfos.get(i);
				if (info2.getDate().equals(info.getDate()) && info2.getOrderNumber().equals(info.getOrderNumber())
						) {
					incomeInfos.set(i, info);
				}
			}

		} else {
			// No same-day entry exists for this order, so a new one is appended; the same order
			// saved on another day gets a separate entry.
			info = new IncomeInfo();
			info.setDate(dateString);
			info.setDueFrom(dueFrom);
			info.setRealIncome(realIncome);
			info.setOrderNumber(orderNumber);
			incomeInfos.add(info);
		}
		saveIncomeInfos(incomeInfos, context);
	}

	/**
	 * Serialises the whole list and replaces the stored string in a single commit.
	 */
	private static void saveIncomeInfos(List incomeInfos, Context context) {
		String incomeInfoStr = JSON.toJSONString(incomeInfos);
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("incomeInfo", incomeInfoStr);
	}

}
