// Stand-in for the camera screen: there is no camera here, so it "takes" a plain drawn picture,
// writes it as a JPEG into the app's cache and gives its path back at once, as the camera gave
// the photo it took.
package com.dalrator.sdk.ui.stage.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class DalratorCamera extends Activity {

	/**
	 * The extra of the result that holds the photo's file path.
	 */
	public static final String photo_key = "photo_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(0x90, 0xCA, 0xF9));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		canvas.drawRect(0, 320, 640, 480, paint);
		paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
		canvas.drawCircle(320, 200, 80, paint);
		File file = new File(getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(photo_key, file.getPath()));
		} catch (Exception e) {
			// When the write fails no result is set, so the caller's onActivityResult sees
			// RESULT_CANCELED rather than a photo path.
			e.printStackTrace();
		}
		finish();
	}
}
