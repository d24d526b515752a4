/*
 * Parses the user-info JSON into one object that holds account, forum and driver fields, then
 * answers questions from those fields. getUserInfo is the only thing that fills an instance. The
 * name getters fall back through showName, displayName and phone, and every group check tests
 * membership in huiyuanLevelName. The picture methods build a PostImageState through MousekeTools
 * and hand it, with a URL, to a SpotliveImageView. The static plate helpers work on any string and
 * read no instance state.
 */
package com.dalrator.sdk.helpers;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.PreferenceUtil;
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
	/**
	 * Stays null when the reply has no array. inGroup treats null as no groups.
	 */
	private List<String> huiyuanLevelName;
	private String showName;
	private String displayName;
	private String imageId;
	private String socialId;
	/**
	 * Set to 0 when the key is missing, as are mainCredit and mainProfit.
	 */
	private double accountBalance;
	private String currencyType;
	private double mainCredit;
	private double mainProfit;
	/**
	 * The forum's figures of the user, as a message list gives them.
	 */
	public String followerUserId;
	public boolean iFollowHim;
	public int totalFollowers;
	public int totalPosts;
	public int totalUserFollowed;
	/**
	 * A driver's car: its type and plate, the phone to call, and whether the driver is busy.
	 */
	private String carType;
	private String carNumber;
	private String telNumber;
	private boolean busy;

	/**
	 * Null when the text is no user-info JSON.
	 */
	public static UserInfo getUserInfo(String json) {
		try {
			JSONObject o = new JSONObject(json);
			UserInfo info = new UserInfo();
			// Giving null as the default makes a missing key read as null. The car fields below
			// pass no default, so a missing key reads as an empty string.
			info.userId = o.optString("userId", null);
			info.phone = o.optString("phone", null);
			JSONArray levels = o.optJSONArray("huiyuanLevelName");
			if (levels != null) {
				info.huiyuanLevelName = new ArrayList<String>();
				// Copies each level as text, keeping the server's order.
				for (int i = 0; i < levels.length(); i++)
					info.huiyuanLevelName.add(levels.optString(i));
			}
			info.showName = o.optString("showName", null);
			info.displayName = o.optString("displayName", null);
			info.imageId = o.optString("imageId", null);
			info.socialId = o.optString("socialId", null);
			info.accountBalance = o.optDouble("accountBalance", 0);
			info.currencyType = o.optString("currencyType", "");
			info.mainCredit = o.optDouble("mainCredit", 0);
			info.mainProfit = o.optDouble("mainProfit", 0);
			info.followerUserId = o.optString("followerUserId", null);
			info.iFollowHim = o.optBoolean("iFollowHim");
			info.totalFollowers = o.optInt("totalFollowers");
			info.totalPosts = o.optInt("totalPosts");
			info.totalUserFollowed = o.optInt("totalUserFollowed");
			info.carType = o.optString("carType");
			info.carNumber = o.optString("carNumber");
			info.telNumber = o.optString("telNumber");
			info.busy = o.optBoolean("busy");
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
	 * The user's member levels, null when the user has none.
	 */
	public List<String> getHuiyuanLevelName() {
		return huiyuanLevelName;
	}

	/**
	 * The name the user chose, else the display name, else the phone.
	 */
	public String getShowName() {
		// An empty showName counts as missing, and so does an empty displayName. If both fall
		// through, the result is the phone, which may itself be null.
		if (showName != null && showName.length() > 0)
			return showName;
		if (displayName != null && displayName.length() > 0)
			return displayName;
		return phone;
	}

	/**
	 * Like getShowName(); with hidePhone a phone shown as the name keeps only its first three and
	 * last four digits.
	 */
	public String getShowName(boolean hidePhone) {
		String name = getShowName();
		// The name is masked only when it is the phone itself and longer than 7 characters. For
		// example, "12345678" becomes "123" + "****" + "5678", while a 7-character phone comes
		// back unchanged.
		if (hidePhone && name != null && name.equals(phone) && name.length() > 7)
			return name.substring(0, 3) + "****" + name.substring(name.length() - 4);
		return name;
	}

	/**
	 * The display name, else the name shown for the user.
	 */
	public String getDisplayName() {
		// The fallback passes true, so a phone used as the name is always masked here.
		return displayName != null && displayName.length() > 0 ? displayName : getShowName(true);
	}

	public String getCarType() {
		return carType;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public boolean isBusy() {
		return busy;
	}

	public String getImageId() {
		return imageId;
	}

	public String getSocialId() {
		return socialId;
	}

	/**
	 * The same user: the same user id, or with no ids the same picture id.
	 */
	public boolean theSameUserInfo(UserInfo other) {
		if (other == null)
			return false;
		// When both users have an id, the ids alone decide. Otherwise the image ids are compared,
		// and a null imageId on this side always gives false.
		if (userId != null && other.userId != null)
			return userId.equals(other.userId);
		return imageId != null && imageId.equals(other.imageId);
	}

	public void showPersonImg(SpotliveImageView view) {
		showPersonImg(view, true, true);
	}

	/**
	 * The user's picture, the thumbnail or the full one; the fallback while there is none.
	 */
	public void showPersonImg(SpotliveImageView view, boolean thumb, boolean fallback) {
		// A value of 0 means the view gets no fallback resource.
		int fallbackRes = fallback ? DalratorConfSetting.defaultFallbackResource : 0;
		// thumb selects the "pimgthumb" kind, and otherwise "pimg". The image id keys both the
		// state and the view.
		PostImageState pis = MousekeTools.getImagePis(imageId, "0", DalratorConfSetting.backGroundImageSize,
				thumb ? "pimgthumb" : "pimg", "0");
		view.setImageUrl(imageId, MousekeTools.makeImageUrl(null, "0", pis), pis, null, fallbackRes);
	}

	private boolean inGroup(String group) {
		// The user's level names must contain the group as an exact string.
		return huiyuanLevelName != null && huiyuanLevelName.contains(group);
	}

	/**
	 * A member by the server's groups, or by the membership paid on this device for this user.
	 */
	public boolean isMingDeHuiyuan(Context context) {
		// Initialises PreferenceUtil before reading from it. The stored value defaults to an empty
		// string.
		PreferenceUtil.init(context);
		String paid = PreferenceUtil.getString("md_member", "");
		// The length check means an empty or missing socialId never counts as a paid membership,
		// even though the stored default is also an empty string.
		return inGroup("会员") || (socialId != null && socialId.length() > 0 && socialId.equals(paid));
	}

	/**
	 * A driver whose audit Wuliushijie has passed.
	 */
	public boolean isSijiInWLSJ() {
		return inGroup("司机");
	}

	/**
	 * A car owner whose driver audit Sanjinxing has passed.
	 */
	public boolean isChezhuInSanjinxing() {
		return inGroup("车主");
	}

	/**
	 * The user's picture in the view; with no user, the fallback.
	 */
	public static void showPersonImg(UserInfo user, SpotliveImageView view) {
		// When the user is null and no fallback resource is configured, the view is left as it
		// was.
		if (user != null)
			user.showPersonImg(view);
		else if (DalratorConfSetting.defaultFallbackResource != 0)
			view.setImageResource(DalratorConfSetting.defaultFallbackResource);
	}

	/**
	 * A car plate: the province's character, a letter, then five or six letters and digits.
	 */
	public static boolean isCarnumberNO(String carNumber) {
		// Matches on the trimmed text, which must be 7 or 8 characters long: one prefix character,
		// one letter, 4 or 5 letters or digits, and one final character.
		return carNumber != null
				&& carNumber.trim().matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Za-z][A-Za-z0-9]{4,5}[A-Za-z0-9挂学警]");
	}

	/**
	 * A plate as a key of plain characters: letters in upper case, any other character as its code.
	 */
	public static String exChange2(String carNumber) {
		// carNumber must be non-null. The result is trimmed first.
		StringBuilder sb = new StringBuilder();
		// Characters below 128 are upper-cased, so "ab1" gives "AB1". Any other character becomes
		// "u" plus its lower-case hex code, so a character with code 0x4e00 becomes "u4e00".
		for (char c : carNumber.trim().toCharArray()) {
			if (c < 128)
				sb.append(Character.toUpperCase(c));
			else
				sb.append("u").append(Integer.toHexString(c));
		}
		return sb.toString();
	}

	public boolean isHigpaTeacher() {
		return inGroup("老师");
	}

	public boolean isHuiyuanOfXing() {
		return inGroup("会员");
	}

	public boolean isHuiyuanOfChucheng_Booth() {
		// Runs the same group test as isHuiyuanOfXing.
		return inGroup("会员");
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
}
