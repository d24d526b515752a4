package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class DazibaoModule extends SpotliveModule {

	/**
	 * Request code of the search screen started for its keyword.
	 */
	public static final int RESULT_Search_keyword = 1021;

	public DazibaoModule(Context context) {
		super(context);
	}
}
