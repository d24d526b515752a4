/*
 * Shows an order's progress notices as a list. Each row holds one OrderNotice's message and date
 * text beside a fixed icon. The list starts empty and is replaced through setNoticeList. Rows are
 * built once and reused through ViewHolder tags.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.suyun.order.OrderNotice;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class LazyBossOrderProcessAdapter extends BaseAdapter {

	/**
	 * The icon gets this padding on each side, a twentieth of the screen width; a 1080-pixel-wide
	 * screen gives 54.
	 */
	int iconPad;
	
	public LazyBossOrderProcessAdapter(Context context) {
		super();
		this.context = context;
		// Starting with an empty list lets getCount return 0 before setNoticeList is called.
		noticeList = new ArrayList();
		iconPad = SpotliveTabBarRootActivity.getScreenWidth() / 20;
	}

    /**
     * The text size is three below the configured window title size and is used for both the
     * message and the date.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize -3;

	Context context;
	
	List noticeList;
	
	@Override
	public int getCount() {
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Text style, icon image and padding are the same for every row, so they are set only when
		// a row is inflated. Binding replaces only the two texts.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, A.Y("R.layout.order_process_item"), null);
			holder.message = (TextView) convertView.findViewById(A.Y("R.id.order_process_item_message"));
			holder.date = (TextView) convertView.findViewById(A.Y("R.id.order_process_item_date"));
			holder.icon = (ImageView) convertView.findViewById(A.Y("R.id.order_process_item_icon"));
            holder.message.setTextSize(txtSize);
            holder.date.setTextSize(txtSize);
            holder.message.setTextColor(Palette.secondText);
            holder.date.setTextColor(Palette.secondText);
            holder.icon.setImageResource(A.Y("R.drawable.sf_process_over"));
            holder.icon.setPadding(iconPad, iconPad, iconPad, iconPad);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		OrderNotice orderNotice = (OrderNotice) noticeList.get(position);
		holder.message.setText(orderNotice.noticeMessage);
		holder.date.setText(orderNotice.dateStr);
		
		return convertView;
	}

	static class ViewHolder{
		private ImageView icon;
		private TextView message, date;
	}

	/**
	 * Only the reference is stored. The list must be non-null and hold OrderNotice items, because
	 * getCount and getView use it directly.
	 */
	public void setNoticeList(List noticeList) {
		this.noticeList = noticeList;
	}

}
