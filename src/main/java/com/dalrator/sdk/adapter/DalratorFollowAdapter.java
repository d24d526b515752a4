/*
 * Keeps the followed item ids as one comma-separated string in the settings table under a fixed
 * name and domain. Each call either appends to or replaces what was stored before.
 */
package com.dalrator.sdk.adapter;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;

import java.util.List;

/**
 * The ids of the items the logged-in user follows, kept in the app's settings.
 */
public class DalratorFollowAdapter {

	private static final String following_name = "following_item_ids";
	private static final String following_domain = "follow";

	/**
	 * Stores the ids, comma separated; replaceAll drops the ids stored before. A null list
	 * stores none.
	 */
	public static void saveFollowingToDb(List itemIds, boolean replaceAll) {
		StringBuilder ids = new StringBuilder();
		VarSetting old = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(following_name, following_domain);
		// In append mode, the stored text is kept as it is; for example, stored "3,5" plus the
		// list [7] gives "3,5,7".
		if (!replaceAll && old != null)
			ids.append(old.getValue());
		if (itemIds != null)
			for (Object id : itemIds) {
				// The comma is added only after existing text, so an empty start has no leading
				// comma; duplicate ids are not removed.
				if (ids.length() > 0)
					ids.append(',');
				ids.append(id);
			}
		// With replaceAll and a null list, this writes an empty string.
		MousekeTools.getAppSettingHandler().writeSetting(following_name, ids.toString(), following_domain);
	}
}
