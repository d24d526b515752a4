/*
 * Feeds a ViewPager from a list of fragments that can be replaced. setFragments removes the old
 * fragments in a transaction that runs at once, then swaps the list and notifies. Because
 * getItemPosition reports every page as gone, the pager rebuilds its pages from the new list.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossFragmentPagerAdapter extends FragmentPagerAdapter {

	private List fragments;// 每个Fragment对应一个Page

	private FragmentManager fm;

	public LazyBossFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public LazyBossFragmentPagerAdapter(FragmentManager fm, List fragments) {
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

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated on notifyDataSetChanged
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * FragmentPagerAdapter reattaches a fragment it finds under a position's tag, so the old
	 * fragments are removed and the transaction is executed before notifying; otherwise old pages
	 * would come back.
	 */
	public void setFragments(ArrayList fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Object f : this.fragments) {
				ft.remove((Fragment) f);
			}
			ft.commit();
			fm.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
