package com.dalrator.sdk.helpers;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the user-info reply describes them.
 */
public class UserInfo {

	public String userId;
	private String phone;
	private List<String> huiyuanLevelName;
	private String showName;
	private String displayName;
	private String imageId;
	private double accountBalance;
	private String currencyType;
	private double mainCredit;
	private double mainProfit;

	/**
	 * Null when the text is no user-info JSON.
	 */
	public static UserInfo getUserInfo(String json) {
		try {
			JSONObject o = new JSONObject(json);
			UserInfo info = new UserInfo();
			info.userId = o.optString("userId", null);
			info.phone = o.optString("phone", null);
			JSONArray levels = o.optJSONArray("huiyuanLevelName");
			if (levels != null) {
				info.huiyuanLevelName = new ArrayList<String>();
				for (int i = 0; i < levels.length(); i++)
					info.huiyuanLevelName.add(levels.optString(i));
			}
			info.showName = o.optString("showName", null);
			info.displayName = o.optString("displayName", null);
			info.imageId = o.optString("imageId", null);
			info.accountBalance = o.optDouble("accountBalance", 0);
			info.currencyType = o.optString("currencyType", "");
			info.mainCredit = o.optDouble("mainCredit", 0);
			info.mainProfit = o.optDouble("mainProfit", 0);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The name the user chose, else the display name, else the phone.
	 */
	public String getShowName() {
		if (showName != null && showName.length() > 0)
			return showName;
		if (displayName != null && displayName.length() > 0)
			return displayName;
		return phone;
	}

	/**
	 * The user's picture, the thumbnail or the full one; the fallback while there is none.
	 */
	public void showPersonImg(SpotliveImageView view, boolean thumb, boolean fallback) {
		int fallbackRes = fallback ? DalratorConfSetting.defaultFallbackResource : 0;
		PostImageState pis = MousekeTools.getImagePis(imageId, "0", DalratorConfSetting.backGroundImageSize,
				thumb ? "pimgthumb" : "pimg", "0");
		view.setImageUrl(imageId, MousekeTools.makeImageUrl(null, "0", pis), pis, null, fallbackRes);
	}

	private boolean inGroup(String group) {
		return huiyuanLevelName != null && huiyuanLevelName.contains(group);
	}

	/**
	 * A driver whose audit Wuliushijie has passed.
	 */
	public boolean isSijiInWLSJ() {
		return inGroup("司机");
	}

	public double getAccountBalance() {
		return accountBalance;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public double getMainCredit() {
		return mainCredit;
	}

	public double getMainProfit() {
		return mainProfit;
	}

	public List<String> getHuiyuanLevelName() {
		return huiyuanLevelName;
	}
}
