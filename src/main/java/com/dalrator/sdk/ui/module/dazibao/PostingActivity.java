/*
 * Collects a post's title, text and gallery pictures and hands them to ForumTools.postMessage.
 * Each picked picture is first copied into the cache, and its path goes into pictures, which is
 * what gets sent; a square preview joins picturesLayout. The screen finishes with RESULT_OK only
 * from the success callback, so the opener can tell a stored post from a cancelled one.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The new-post screen of a forum: a title, the text and pictures from the gallery. It comes back
 * OK once the server has stored the post; a post with neither text nor picture is not sent.
 */
public class PostingActivity extends Activity {

	private long forumId;
	private String topic;
	private EditText subject, text;
	private LinearLayout picturesLayout;
	/**
	 * Cache paths of the picked pictures, in pick order; they are only ever added to, never
	 * removed.
	 */
	private final List<String> pictures = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(A.Y("R.layout.dazibao_posting"));
		// Without the extra, the post goes to ForumTools.appForumId.
		forumId = getIntent().getLongExtra("currentPostForumId", ForumTools.appForumId);
		// May be null; send turns a missing topic into an empty string.
		topic = getIntent().getStringExtra("currentPostTopic");
		findViewById(A.Y("R.id.posting_title_layout")).setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		subject = (EditText) findViewById(A.Y("R.id.posting_subject"));
		text = (EditText) findViewById(A.Y("R.id.posting_text"));
		picturesLayout = (LinearLayout) findViewById(A.Y("R.id.posting_pictures"));
		findViewById(A.Y("R.id.posting_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AyButton add = (AyButton) findViewById(A.Y("R.id.posting_add_picture"));
		add.setTranBgBtn(this);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				startActivityForResult(pick, DazibaoModule.RESULT_LOAD_IMAGE);
			}
		});
		AyButton send = (AyButton) findViewById(A.Y("R.id.posting_send"));
		send.setDefaultView(this);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that clickAble rejects sends nothing.
				if (AvoidDoubleClick.clickAble())
					send();
			}
		});
	}

	private void send() {
		String message = text.getText().toString().trim();
		// The text is trimmed first, so a message of only spaces with no picture counts as empty
		// and is never sent.
		if (message.length() == 0 && pictures.isEmpty()) {
			Toast.makeText(this, A.Y("R.string.posting_empty"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The subject is trimmed but may be empty; only text or a picture is required.
		ForumTools.postMessage(this, forumId, topic == null ? "" : topic, subject.getText().toString().trim(), message,
				pictures, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String content) {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String content) {
						// On failure the screen stays open with its fields and pictures, so the
						// user can send again.
						Toast.makeText(PostingActivity.this, A.Y("R.string.posting_failed"), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK gallery answer carrying a Uri is handled; a cancel or another request code
		// changes nothing.
		if (requestCode != DazibaoModule.RESULT_LOAD_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// The picture is copied before use, so later reads go to a local file; if the copy fails,
		// nothing is added.
		String path = savePicture(this, data.getData());
		if (path == null)
			return;
		pictures.add(path);
		// Thumbnails are squares a fifth of the screen width; for example, a width of 1080 px
		// gives 216 × 216.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		picturesLayout.addView(thumbnail(this, path), new LinearLayout.LayoutParams(size, size));
	}

	/**
	 * A picture the gallery gave, copied to the app's cache; null when it can't be read.
	 */
	public static String savePicture(Context context, Uri uri) {
		// nanoTime in the name keeps two picks in a row from writing to the same file.
		File file = new File(context.getCacheDir(), "picture_" + System.nanoTime());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns no more bytes.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ImageView thumbnail(Context context, String path) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Decodes the whole file at full size; CENTER_CROP then scales and crops it to fill the
		// square it is given.
		view.setImageBitmap(BitmapFactory.decodeFile(path));
		view.setPadding(4, 4, 4, 4);
		return view;
	}
}
