/*
 * An SMS share target that supplies its icon and title and opens a messaging app. The message body
 * is the same text the email target builds, through AyEmail's shared helpers.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;

/**
 * Shares by SMS: the messages app opens with the item's title as the text.
 */
public class AySMS implements AyShareItemFunctionInterface {

	private final Activity activity;

	public AySMS(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap getBitmap() {
		return BitmapFactory.decodeResource(activity.getResources(), A.Y("R.drawable.share_sms"));
	}

	@Override
	public String getAyTitle() {
		return activity.getString(A.Y("R.string.share_by_sms"));
	}

	@Override
	public void showSendUi(Activity activity, long itemId, long parentId) {
		// smsto: with no number leaves the recipient to the user, and the text goes in the
		// sms_body extra that messaging apps read as the body.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", AyEmail.shareText(activity, itemId));
		AyEmail.start(activity, intent);
	}
}
