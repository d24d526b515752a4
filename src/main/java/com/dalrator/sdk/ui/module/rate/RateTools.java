package com.dalrator.sdk.ui.module.rate;

import android.content.Context;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Ratings: opens the rating screen of what is rated, sends a rating and reads the ratings given.
 */
public class RateTools {

	/**
	 * Rates a booth; the listener is told once the rating was sent.
	 */
	public static void evaluation(Context context, Merchants booth, boolean withImage,
			RateWithImageModule.AfterRateListener listener) {
		RateWithImageModule.open(context, "booth", booth.getId(), booth.getName(), withImage, listener);
	}

	/**
	 * Rates a product, with pictures.
	 */
	public static void evaluation(Context context, MerchantsProduct product) {
		RateWithImageModule.open(context, "product", product.getId() + "", product.getName(), true, null);
	}

	/**
	 * Rates a user; withImage lets pictures go with the stars.
	 */
	public static void evaluation(Context context, UserInfo user, boolean withImage) {
		String id = user.getImageId() != null ? user.getImageId() : user.getUserId();
		RateWithImageModule.open(context, "user", id, user.getShowName(true), withImage, null);
	}

	/**
	 * Rates the other side of an order; the listener is told once the rating was sent.
	 */
	public static void evaluation(Context context, UserInfo user, boolean withImage, String orderNumber,
			RateWithImageModule.AfterRateListener listener) {
		String id = user.getImageId() != null ? user.getImageId() : user.getUserId();
		RateWithImageModule.open(context, "user", id, user.getShowName(true), withImage, listener);
	}

	/**
	 * Sends a rating of 1 to 5 stars with a comment and pictures (files of the device).
	 */
	public static void rate(Context context, String kind, String id, int stars, String comment, List<String> pictures,
			BaseTask.ResponseListener listener) {
		ForumTools.upload(context, DalratorConfSetting.CR_Rate,
				ForumTools.body("kind", kind, "id", id, "stars", stars).toString(), comment, pictures, listener);
	}

	/**
	 * The ratings of what is rated, the newest first, with their average and count.
	 */
	public static void getRatings(Context context, String kind, String id, BaseTask.ResponseListener listener) {
		ForumTools.post(context, DalratorConfSetting.CR_Rate_List, ForumTools.body("kind", kind, "id", id, null, null), true,
				listener);
	}

	/**
	 * Shows the average of the ratings of what is rated on a rating bar and as a score ("4.5分").
	 */
	public static void showAverage(Context context, String kind, String id, final RatingBar bar, final TextView score) {
		getRatings(context, kind, id, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				try {
					double average = new JSONObject(content).getDouble("average");
					bar.setRating((float) average);
					score.setText(average + "分");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String content) {
			}
		});
	}
}
