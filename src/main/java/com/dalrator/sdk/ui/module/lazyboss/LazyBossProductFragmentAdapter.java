/*
 * Pages through a caller-supplied list of fragments. getItemPosition makes the pager drop every
 * page on notifyDataSetChanged. setFragments first removes the old fragments from the manager in
 * one committed transaction, so the pager takes new ones from getItem instead of reattaching old
 * ones by tag.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductFragmentAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    /**
     * Raw list; each element is cast to Fragment in getItem and setFragments.
     */
    private List fragments;

    public LazyBossProductFragmentAdapter(FragmentManager fm, List fragments) {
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
	return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
	return (Fragment) fragments.get(position);
    }

    // POSITION_NONE: pages are always rebuilt
    @Override
    public int getItemPosition(Object object) {
	return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
	return super.instantiateItem(container, position);
    }

    public void setFragments(ArrayList fragments) {
	if (this.fragments != null) {
	    FragmentTransaction ft = fm.beginTransaction();
	    for (Fragment f : (List<Fragment>) this.fragments) {
		ft.remove(f);
	    }
	    ft.commit();
	    // Runs the removal now, before notifyDataSetChanged makes the pager instantiate pages and
	    // look fragments up in the manager.
	    fm.executePendingTransactions();
	}
	this.fragments = fragments;
	notifyDataSetChanged();
    }

}
