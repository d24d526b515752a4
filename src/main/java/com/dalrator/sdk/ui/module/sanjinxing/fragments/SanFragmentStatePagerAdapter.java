package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.o;
import android.support.v4.app.x;
import android.support.v4.app.z;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * State pager whose page list can be swapped out; old fragments are removed from the manager
 * before the new list is used.
 */
public class SanFragmentStatePagerAdapter extends x {

    private List fragments;
    private o fm;

    public SanFragmentStatePagerAdapter(o fm) {
	super(fm);
	this.fm = fm;
    }

    public SanFragmentStatePagerAdapter(o fm, List fragments) {
	super(fm);
	this.fm = fm;
	this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
	super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
	// Throws if no fragment list was ever set, for example after the one-argument constructor.
	return fragments.size();
    }

    @Override
    public SanjinxingBaseFragment getItem(int position) {
	return (SanjinxingBaseFragment) fragments.get(position);
    }

    /**
     * Returning POSITION_NONE for every item makes the pager drop and rebuild all pages after
     * notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
	// -2 (POSITION_NONE): pages are always recreated on data change
	return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	return super.instantiateItem(container, position);
    }

    /**
     * Removes every old fragment in one transaction and runs it at once, so the new list never
     * shares the manager with stale pages.
     */
    public void setFragments(ArrayList fs) {
	if (fragments != null) {
	    z ft = fm.a();
	    for (Iterator it = fragments.iterator(); it.hasNext();) {
		Fragment f = (Fragment) it.next();
		ft.a(f);
	    }
	    ft.a();
	    fm.b();
	}
	fragments = fs;
	notifyDataSetChanged();
    }

}
