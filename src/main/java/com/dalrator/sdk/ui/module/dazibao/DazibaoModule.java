package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class DazibaoModule extends SpotliveModule {

	/**
	 * Request code of the search screen started for its keyword.
	 */
	public static final int RESULT_Search_keyword = 1021;

	/**
	 * Request code of the gallery started for a picture.
	 */
	public static final int RESULT_LOAD_IMAGE = 1002;

	/**
	 * Request code of the posting screen; it comes back OK once the post is stored.
	 */
	public static final int RESULT_posting_success = 1030;

	/**
	 * Request code of the camera started for a photo; it gives back the photo's file path.
	 */
	public static final int RESULT_TAKE_PHOTO = 1001;

	/**
	 * Request code of the crop screen; it gives back the cropped picture's file path.
	 */
	public static final int RESULT_CropImage = 1003;

	/**
	 * Request code of the kinds picker of a booth form; it gives back the chosen names as a JSON array.
	 */
	public static final int RESULT_MM_choose_kind = 1010;

	/**
	 * Request code of the map point picker; it gives back {"lat","lon"}.
	 */
	public static final int RESULT_MM_choose_location = 1011;

	/**
	 * Request code of the area picker; it gives back {"province","city"}.
	 */
	public static final int RESULT_MM_choose_city = 1012;

	/**
	 * Request code of the goods category picker; it gives back "kind|sub-kind".
	 */
	public static final int RESULT_LazyBoss_choose_kind = 1013;

	/**
	 * Request code of the route picker; it gives back {"start","end"}.
	 */
	public static final int RESULT_Common_Route = 1040;

	/**
	 * Request code of the date and time picker; it gives back "yyyy-MM-dd HH:mm:ss".
	 */
	public static final int RESULT_Suyun_Time = 1014;

	/**
	 * Request code of the business district choice (LazyBossChooseKindActivity action 3).
	 */
	public static final int RESULT_LoveCity_choose_shangquan = 1015;

	public DazibaoModule(Context context) {
		super(context);
	}
}
