/*
 * Reads the picture named in the intent, keeps its centred square shrunk to max_side, shows it,
 * and on confirm writes it to a cache file whose path goes back as the result. readPicture decodes
 * twice, first only the size to pick a power-of-two sample, then the pixels; decode opens a
 * content stream or a file depending on whether the source looks like a URI. A source that can't
 * be read shows a toast and closes the screen with no result set.
 */
package com.dalrator.sdk.ui.view.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen: the picture of extra "before_crop_image" (a file path, or a content URI the
 * gallery gave) cut to its centred square, at most max_side pixels a side; "确定" saves it as a
 * JPEG in the app's cache and gives back its path under after_crop_image.
 */
public class CropImageActivity extends DalratorActivity {

	public static final String before_crop_image = "before_crop_image";
	public static final String after_crop_image = "after_crop_image";
	static final int max_side = 640;

	/**
	 * Set in onCreate before the button is built, so save runs only when a picture exists.
	 */
	Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String source = getIntent().getStringExtra(before_crop_image);
		Bitmap picture = source == null ? null : readPicture(this, source);
		if (picture == null) {
			Toast.makeText(this, "图片无法读取", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cropped = centreSquare(picture, max_side);

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(cropped);
		main.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		main.addView(confirmButton(this, new Runnable() {
			@Override
			public void run() {
				save();
			}
		}));
		setContentView(main);
	}

	/**
	 * The "确定" button of a plain screen; a tap runs onConfirm.
	 */
	public static AyButton confirmButton(Context context, final Runnable onConfirm) {
		AyButton confirm = new AyButton(context);
		confirm.setText("确定");
		confirm.setDefaultView(context);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					onConfirm.run();
			}
		});
		return confirm;
	}

	final void save() {
		// nanoTime gives each crop its own file name.
		File file = new File(getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a successful write sets RESULT_OK and closes; after a failure the screen stays
		// open.
		setResult(RESULT_OK, new Intent().putExtra(after_crop_image, file.getPath()));
		finish();
	}

	/**
	 * Reads a picture from a file path or a URI, taking every n-th pixel of a large one so that its
	 * short side stays at least max_side; null when it can't be read.
	 */
	static Bitmap readPicture(Context context, String source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context, source, options);
			// outWidth and outHeight are -1 when the size can't be read; then the loop below
			// doesn't run and the second decode returns null, which the caller treats as
			// unreadable.
			int shortSide = Math.min(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles the sample while the next step still leaves at least max_side: a short side
			// of 3000 goes 1500 (2), 750 (4), then 375 stops it, so it decodes at 1/4 with a short
			// side of 750.
			while (shortSide / (options.inSampleSize * 2) >= max_side)
				options.inSampleSize *= 2;
			return decode(context, source, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, String source, BitmapFactory.Options options) throws Exception {
		// "://" marks content and other URIs; anything else is taken as a file path.
		InputStream in = source.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(source))
				: new FileInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The finally block closes the stream even when decoding throws.
			in.close();
		}
	}

	/**
	 * The largest centred square of the picture, scaled down to side pixels when larger.
	 */
	static Bitmap centreSquare(Bitmap picture, int side) {
		int square = Math.min(picture.getWidth(), picture.getHeight());
		// E.g. 800 x 600: square 600, cut from x 100, y 0, and kept as is since 600 is not above
		// 640; 1000 x 750 would be cut to 750 and scaled to 640.
		Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - square) / 2, (picture.getHeight() - square) / 2, square, square);
		return square > side ? Bitmap.createScaledBitmap(cut, side, side, true) : cut;
	}
}
