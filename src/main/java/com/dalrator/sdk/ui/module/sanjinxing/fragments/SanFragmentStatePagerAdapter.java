/*
 * Pager adapter that serves a caller-supplied list of fragments as pages, casting each to
 * SanjinxingBaseFragment. setFragments swaps the list: it removes every old fragment from the
 * FragmentManager and runs that transaction at once, then stores the new list and rebuilds the
 * pager.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SanFragmentStatePagerAdapter extends FragmentPagerAdapter {

    private List fragments;
    /**
     * Kept so setFragments can open its own removal transaction.
     */
    private FragmentManager fm;

    public SanFragmentStatePagerAdapter(FragmentManager fm) {
	super(fm);
	this.fm = fm;
    }

    public SanFragmentStatePagerAdapter(FragmentManager fm, List fragments) {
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
	// No pages if no fragment list was ever set, for example after the one-argument constructor.
	return fragments == null ? 0 : fragments.size();
    }

    @Override
    public SanjinxingBaseFragment getItem(int position) {
	// Throws ClassCastException if the list holds another fragment type; position must be below
	// getCount.
	return (SanjinxingBaseFragment) fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
	// -2 (POSITION_NONE): pages are always recreated on data change
	return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList fs) {
	if (fragments != null) {
	    FragmentTransaction ft = fm.beginTransaction();
	    for (Iterator it = fragments.iterator(); it.hasNext();) {
		Fragment f = (Fragment) it.next();
		ft.remove(f);
	    }
	    ft.commit();
	    // Run the removal now so the old fragments are gone before notifyDataSetChanged makes the
	    // pager ask for new ones.
	    fm.executePendingTransactions();
	}
	fragments = fs;
	notifyDataSetChanged();
    }

}
