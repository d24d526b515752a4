package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of refreshable screens built in code.
 */
public class RefreshListView extends ListView {

	/**
	 * What a list's reload was for: the first page again, or the next one.
	 */
	public enum STATE {
		REFRESH, LOAD_MORE
	}

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
