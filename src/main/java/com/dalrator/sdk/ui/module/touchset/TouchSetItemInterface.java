/*
 * ThemeTouchSetModule calls getView, adds the view at getChildHeight, then calls initView.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.view.View;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

public interface TouchSetItemInterface {

	View getView(Item item);

	void initView();

	int getChildHeight();
}
