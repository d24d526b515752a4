/*
 * Makes a ListView that applies one shared drawable as its item selector. Each of the three
 * constructors calls init(), so views built in code and views inflated from XML look the same.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;

public class BaseListView extends ListView {

    public BaseListView(Context context) {
        super(context);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSelector(getResources().getDrawable(A.Y("R.drawable.listview_bg_item")));

    }
}
