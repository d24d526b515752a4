/*
 * Supplies a ListView with a list of booths. setItems replaces the list by reference, count and
 * items read it directly, every row id is 0, and getView returns null.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.ArrayList;
import java.util.List;

public class BaseBoothListViewAdapter extends BaseAdapter {
    protected int txtSize = DalratorConfSetting.window_title_txtsize - 3;
    public Context mContext;
    private List booths;

    public BaseBoothListViewAdapter(Context context) {
        mContext = context;
        booths = new ArrayList();
    }

    /**
     * The caller's list is kept, not copied, so its later changes appear after
     * notifyDataSetChanged. A null list makes getCount throw.
     */
    public void setItems(List items) {
        booths = items;
    }

    @Override
    public int getCount() {
        return booths.size();
    }

    @Override
    public Object getItem(int position) {
        return booths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
