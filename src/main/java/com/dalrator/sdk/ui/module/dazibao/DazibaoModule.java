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

	public DazibaoModule(Context context) {
		super(context);
	}
}
