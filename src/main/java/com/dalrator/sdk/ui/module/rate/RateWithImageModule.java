/*
 * Rating screen built on SpotliveModule. open stores its arguments in static fields and calls
 * MousekeTools.displayNextUi, and setAndStart reads those fields back, so open must run before the
 * screen starts, and only the latest call's values are seen. showRating inflates the form, puts it
 * as the ListView header above the ratings, and loads the existing ratings. Pictures from the
 * gallery arrive through sendInitImageMessage and are kept as local file paths until submit sends
 * them with the stars and comment. After a successful send the form is emptied and the list is
 * reloaded.
 */
package com.dalrator.sdk.ui.module.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rates something with 1 to 5 stars, a comment and pictures, over the ratings it has had and
 * their average.
 */
public class RateWithImageModule extends SpotliveModule {

	/**
	 * Tells the opener whether sending a rating worked; both calls come from the response listener
	 * that submit passes to RateTools.rate.
	 */
	public interface AfterRateListener {
		void onSuccess();

		void onFailed();
	}

	/**
	 * Hand-off from open to the next setAndStart; they keep their values until open is called
	 * again.
	 */
	private static String nextKind, nextId, nextTitle;
	private static boolean nextWithImage;
	private static AfterRateListener nextListener;

	private String kind, targetId;
	private AfterRateListener listener;
	protected LinearLayout head;
	private TextView average;
	private RatingBar stars;
	private EditText comment;
	private LinearLayout picturesLayout;
	/**
	 * Local file paths from PostingActivity.savePicture, in the order they were picked; the list
	 * is cleared only after a successful send.
	 */
	private final List<String> pictures = new ArrayList<String>();
	/**
	 * Backs RatingAdapter; loadRatings refills it in place, so the adapter keeps the same list
	 * object throughout.
	 */
	private final List<JSONObject> ratings = new ArrayList<JSONObject>();
	private BaseAdapter adapter;

	public RateWithImageModule(Context context) {
		super(context);
	}

	/**
	 * Opens the rating of one thing of a kind ("user", "forum"...).
	 */
	static void open(Context context, String kind, String id, String title, boolean withImage, AfterRateListener listener) {
		nextKind = kind;
		nextId = id;
		nextTitle = title;
		nextWithImage = withImage;
		nextListener = listener;
		MousekeTools.displayNextUi(null, null, 100118, "", null, SpotLiveEngine.userInfo, context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle(nextTitle);
		showRating(nextKind, nextId, nextWithImage, nextListener);
	}

	protected void showRating(String kind, String id, boolean withImage, AfterRateListener listener) {
		this.kind = kind;
		targetId = id;
		this.listener = listener;
		View form = View.inflate(context, A.Y("R.layout.rate_with_image"), null);
		head = (LinearLayout) form.findViewById(A.Y("R.id.rate_head"));
		average = (TextView) form.findViewById(A.Y("R.id.rate_average"));
		stars = (RatingBar) form.findViewById(A.Y("R.id.rate_stars"));
		comment = (EditText) form.findViewById(A.Y("R.id.rate_comment"));
		picturesLayout = (LinearLayout) form.findViewById(A.Y("R.id.rate_pictures"));
		AyButton add = (AyButton) form.findViewById(A.Y("R.id.rate_add_picture"));
		add.setTranBgBtn(context);
		// Without images the add button is gone, so no picture can go with the rating.
		add.setVisibility(withImage ? VISIBLE : GONE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system picker for images; the cast of context to Activity below throws
				// a ClassCastException for any other kind of context.
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				((Activity) context).startActivityForResult(pick, DazibaoModule.RESULT_LOAD_IMAGE);
			}
		});
		AyButton submit = (AyButton) form.findViewById(A.Y("R.id.rate_submit"));
		submit.setDefaultView(context);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					submit();
			}
		});
		ListView list = new ListView(context);
		// The form is the list header, so it scrolls together with the ratings under it.
		list.addHeaderView(form);
		adapter = new RatingAdapter();
		list.setAdapter(adapter);
		currentLayout.addView(list, params);
		// A guest is shown the login screen first, but the ratings still load.
		if (!DalratorLoginAdapter.hasLogin())
			showLoginUi();
		loadRatings();
	}

	private void submit() {
		// RatingBar gives a float and the cast drops the fraction, so 3.5 stars sends 3 and 0.5
		// counts as none.
		int given = (int) stars.getRating();
		// Zero stars is refused with a toast, and nothing is sent.
		if (given < 1) {
			Toast.makeText(context, A.Y("R.string.rate_choose_stars"), Toast.LENGTH_SHORT).show();
			return;
		}
		RateTools.rate(context, kind, targetId, given, comment.getText().toString().trim(), pictures,
				new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String content) {
						// On success the stars, comment, picture paths and thumbnails are all
						// cleared before the list reloads and the hooks run.
						stars.setRating(0);
						comment.setText("");
						pictures.clear();
						picturesLayout.removeAllViews();
						loadRatings();
						afterRate();
						if (listener != null)
							listener.onSuccess();
					}

					@Override
					public void onFailed(String content) {
						// On failure the form keeps its content, so the same rating can be sent
						// again.
						Toast.makeText(context, A.Y("R.string.rate_failed"), Toast.LENGTH_SHORT).show();
						if (listener != null)
							listener.onFailed();
					}
				});
	}

	/**
	 * A rating was stored.
	 */
	protected void afterRate() {
	}

	private void loadRatings() {
		RateTools.getRatings(context, kind, targetId, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject o = new JSONObject(content);
					ratings.clear();
					// Expects an object with a ratings array, a double average and an int count; a
					// missing field throws, and the catch only prints the trace.
					JSONArray list = o.getJSONArray("ratings");
					for (int i = 0; i < list.length(); i++)
						ratings.add(list.getJSONObject(i));
					// average and count fill the rate_average format string, in that order.
					average.setText(context.getString(A.Y("R.string.rate_average"), o.getDouble("average"),
							o.getInt("count")));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String content) {
			}
		});
	}

	/**
	 * Takes the picture the gallery gave.
	 */
	@Override
	public void sendInitImageMessage(String uri) {
		String path = PostingActivity.savePicture(context, Uri.parse(uri));
		// A null path adds nothing to the list or the layout.
		if (path == null)
			return;
		pictures.add(path);
		// Thumbnails are one fifth of the screen wide, for example 144 px on a 720 px screen.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		picturesLayout.addView(PostingActivity.thumbnail(context, path), new LinearLayout.LayoutParams(size, size));
	}

	class RatingAdapter extends ListAdapter {

		RatingAdapter() {
			super(ratings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView, so every field is set again on each call.
			if (convertView == null)
				convertView = View.inflate(context, A.Y("R.layout.rate_item"), null);
			JSONObject rating = ratings.get(position);
			// The rating's user field is looked up with UserInfo.getUserInfo; a user that is not
			// found shows an empty name.
			UserInfo user = UserInfo.getUserInfo(rating.optString("user"));
			((TextView) convertView.findViewById(A.Y("R.id.rate_item_name"))).setText(user == null ? "" : user.getShowName(true));
			((RatingBar) convertView.findViewById(A.Y("R.id.rate_item_stars"))).setRating(rating.optInt("stars"));
			((TextView) convertView.findViewById(A.Y("R.id.rate_item_comment"))).setText(rating.optString("comment"));
			((TextView) convertView.findViewById(A.Y("R.id.rate_item_time"))).setText(MousekeTools.getDateFromTime(rating
					.optString("created", "0")));
			LinearLayout images = (LinearLayout) convertView.findViewById(A.Y("R.id.rate_item_pictures"));
			// Emptied first because a reused row still holds the previous rating's pictures.
			images.removeAllViews();
			// images defaults to an empty JSON array, so a rating without pictures adds no views.
			List<MerchantsImage> list = MerchantsImage.getMerchantsImages(rating.optString("images", "[]"));
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			for (MerchantsImage image : list) {
				SpotliveImageView view = new SpotliveImageView(context);
				MerchantsImage.showPimgthumb(image, view);
				images.addView(view, new LinearLayout.LayoutParams(size, size));
			}
			return convertView;
		}
	}
}
