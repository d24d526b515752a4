/*
 * Builds a vertical column of sections inside a ScrollView once the transaction is set, and
 * rebuilds it on every updateList. For each stored child of the transaction, createHood picks a
 * TouchParent subclass by spot layout. The page item is handed to that hood, its view is added at
 * the height it reports, and only then is initView called. On ayRecycle, every timer in the static
 * touchSetTimers list is cancelled and the list is emptied.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import java.util.List;

/**
 * A home page: its item's children are sections, each shown by the section kind its spot layout
 * names (1 grid, 2 random grid, 3 countdown, 4 wave line, 5 a forum's pinned messages), with the section's children as cells.
 */
public class ThemeTouchSetModule extends SpotliveModule {

	/**
	 * Static, so all instances share it, and recycling any one page cancels every timer in the
	 * list.
	 */
	public static List<TouchSetTimer> touchSetTimers;

	private LinearLayout sections;

	public ThemeTouchSetModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		hideDialog(true);
		super.setAndStart(trans);
		if (item != null)
			setTitle(item.getTitle());
		ScrollView scroll = new ScrollView(context);
		sections = new LinearLayout(context);
		sections.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(sections);
		currentLayout.addView(scroll, params);
		showSections();
	}

	@Override
	public void updateList() {
		super.updateList();
		showSections();
	}

	final void showSections() {
		// Removes the old views first, so a refresh replaces the sections instead of adding a
		// second copy.
		sections.removeAllViews();
		for (Item section : MousekeTools.getAllItems(transaction.getTransactionId())) {
			TouchParent hood = createHood(section.getSpotLayout());
			if (hood == null)
				continue;
			hood.setParentItem(item);
			TouchSetItemInterface face = (TouchSetItemInterface) hood;
			View view = face.getView(section);
			sections.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, face.getChildHeight()));
			face.initView();
		}
	}

	private TouchParent createHood(Long spotLayout) {
		// A null spot layout maps to 0 and gives no hood, like any value outside 1 to 5, so that
		// section is skipped.
		switch (spotLayout == null ? 0 : spotLayout.intValue()) {
		case 1:
			return new NormalTxtImgHood(context);
		case 2:
			return new RandomTxtImgHood(context);
		case 3:
			return new CountdownHood(context);
		case 4:
			return new WavelineHood(context);
		case 5:
			return new ForumHood(context);
		default:
			return null;
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (touchSetTimers != null) {
			for (TouchSetTimer timer : touchSetTimers)
				timer.clear();
			touchSetTimers.clear();
		}
	}
}
