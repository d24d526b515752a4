/*
 * Wraps one item's JSON object and reads every field from it on demand, so the object is the only
 * state. toJson writes the object back out for ItemDao. setBrowse changes the object in place, so
 * a later toJson carries the new count. The display helpers pass the item's id, type and options
 * to MousekeTools to open the next screen or load the item's image.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;

import org.json.JSONObject;

/**
 * One node of the app's level tree, as the server sends it and as the items table keeps it.
 */
public class Item {

	/**
	 * Items that come whole, each with all its fields.
	 */
	public static final int completeModify = 1;

	private final JSONObject json;

	public Item(JSONObject json) {
		this.json = json;
	}

	public String toJson() {
		return json.toString();
	}

	private Long getLong(String key) {
		// isNull is true both for a missing key and for a JSON null, and in that case the result
		// is null. Otherwise optLong converts the value, giving 0 when it is not numeric.
		return json.isNull(key) ? null : json.optLong(key);
	}

	private String getString(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public Long getItemId() {
		return getLong("itemId");
	}

	public Long getParentId() {
		return getLong("parentId");
	}

	public String getTitle() {
		return getString("title");
	}

	public String getSubtitle() {
		return getString("subtitle");
	}

	public String getType() {
		return getString("type");
	}

	public Long getSpotLayout() {
		return getLong("spotLayout");
	}

	public String getImage() {
		return getString("image");
	}

	public String getTime() {
		return getString("time");
	}

	public String getDescription() {
		return getString("description");
	}

	public int getTitleColor() {
		// Returns the default colour when the key is missing or not an integer. getSubTitleColor
		// works the same way.
		return json.optInt("titleColor", 0xFF333333);
	}

	public int getSubTitleColor() {
		return json.optInt("subTitleColor", 0xFF888888);
	}

	public String getOption1() {
		return getString("option1");
	}

	public String getOption2() {
		return getString("option2");
	}

	/**
	 * The forum a section shows: option7 is its id, or a JSON object with "forumId"; else the
	 * app's forum.
	 */
	public long getForumIdFromOption7() {
		// Tries two forms in turn. For example, "12" parses as 12, while the JSON object text with
		// forumId 5 fails the first parse and gives 5 from the second. Any other text gives the
		// app forum.
		String option7 = getOption7();
		try {
			return Long.parseLong(option7.trim());
		} catch (Exception e) {
		}
		try {
			return new JSONObject(option7).getLong("forumId");
		} catch (Exception e) {
			return ForumTools.appForumId;
		}
	}

	public String getOption7() {
		return getString("option7");
	}

	public String getOption5() {
		return getString("option5");
	}

	public String getOption6() {
		return getString("option6");
	}

	public String getOption8() {
		return getString("option8");
	}

	public String getShowPrice() {
		return getString("showPrice");
	}

	public String getSellPrice() {
		return getString("sellPrice");
	}

	public String getOptions() {
		return getString("options");
	}

	/**
	 * The options as a JSON object, null when they are none.
	 */
	public JSONObject getOptionsObject() {
		try {
			// Returns null when the options are missing or are not JSON object text.
			return new JSONObject(getOptions());
		} catch (Exception e) {
			return null;
		}
	}

	public Long getNext_access_level() {
		return getLong("next_access_level");
	}

	public String getChildChangedDate() {
		return getString("childChangedDate");
	}

	public boolean isHideTitle() {
		// Only the integer 1 hides the title. A missing key reads as 0, so the title is shown.
		return json.optInt("hideTitle") == 1;
	}

	public long getPriority() {
		// A missing key reads as 0. ItemDao sorts children by this value, highest first.
		return json.optLong("priority");
	}

	public long getBrowse() {
		return json.optLong("browse");
	}

	public void setBrowse(Long browse) {
		try {
			// Changes the wrapped object itself, so saving the item through ItemDao afterwards
			// stores the new count. A JSONException is swallowed.
			json.put("browse", browse);
		} catch (Exception e) {
		}
	}

	public void displayNextModule(Context context) {
		// getType() must be integer text, or parseInt throws. The current SpotLiveEngine.userInfo
		// is passed along with the item's ids.
		MousekeTools.displayNextUi(getItemId(), getParentId(), Integer.parseInt(getType()), getOption1(), getSpotLayout(),
				SpotLiveEngine.userInfo, context);
	}

	public void showImg(SpotliveImageView view, String kind, Item parent) {
		// Keys the image state by this item's id. parent and the item's time go into the URL, and
		// the configured fallback resource shows while the image loads.
		PostImageState pis = MousekeTools.getImagePis(getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, kind, "0_0");
		view.setImageUrl(getImage(), MousekeTools.makeImageUrl(parent, getTime(), pis), pis, null,
				DalratorConfSetting.defaultFallbackResource);
	}

	public static String getShowDescFromItem(Item item, Context context, int padding) {
		// A null description becomes an empty body. padding is inserted as a number of pixels.
		String desc = item.getDescription() == null ? "" : item.getDescription();
		return "<html><body style=\"padding:" + padding + "px\">" + desc + "</body></html>";
	}

	public static String getShowDescFromItem(Context context, String desc) {
		return "<html><body>" + (desc == null ? "" : desc) + "</body></html>";
	}
}
