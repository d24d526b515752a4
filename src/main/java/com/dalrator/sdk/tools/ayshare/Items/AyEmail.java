/*
 * An email share target that supplies its icon and title and opens a mail app with a subject and a
 * text built from the item. Its package-level helpers shareText and start are reused by AySMS, so
 * changing them affects both targets.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;

/**
 * Shares by e-mail: the mail app opens with the app's name as subject and the item's title as text.
 */
public class AyEmail implements AyShareItemFunctionInterface {

	private final Activity activity;

	public AyEmail(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap getBitmap() {
		// Decodes a new Bitmap on every call.
		return BitmapFactory.decodeResource(activity.getResources(), A.Y("R.drawable.share_email"));
	}

	@Override
	public String getAyTitle() {
		return activity.getString(A.Y("R.string.share_by_email"));
	}

	@Override
	public void showSendUi(Activity activity, long itemId, long parentId) {
		// ACTION_SENDTO with an empty mailto: URI limits matching apps to mail handlers and leaves
		// the recipient to the user.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(A.Y("R.string.app_name")));
		intent.putExtra(Intent.EXTRA_TEXT, shareText(activity, itemId));
		start(activity, intent);
	}

	/**
	 * The shared item's title, or the app's name when it has none.
	 */
	static String shareText(Activity activity, long itemId) {
		// An itemId of 0 skips the lookup and counts as no item. E.g. the title "Tea" with the app
		// name "Shop" gives "Tea - Shop", and a missing title gives "Shop".
		Item item = itemId == 0 ? null : MousekeTools.getItemFromItemId(itemId, null);
		String name = activity.getString(A.Y("R.string.app_name"));
		return item == null || item.getTitle() == null ? name : item.getTitle() + " - " + name;
	}

	static void start(Activity activity, Intent intent) {
		// startActivity throws ActivityNotFoundException when no app handles the intent; a short
		// toast is then shown in place of a crash.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, A.Y("R.string.share_no_app"), Toast.LENGTH_SHORT).show();
		}
	}
}
