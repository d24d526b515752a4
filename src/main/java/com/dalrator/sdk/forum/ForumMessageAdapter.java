/*
 * Feeds forum messages to an Android list view, one row per message showing its title, author name
 * and formatted creation time. Rows are inflated from a layout found by resource name and recycled
 * through a ViewHolder kept in the view's tag. setMessages only swaps the list reference, so
 * callers must call notifyDatas afterwards for the view to redraw.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.config.AppColors;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShopOrder;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageAdapter extends BaseAdapter {
	
	/**
	 * Raw list; getView casts each element to ForumMessage, so it must hold only those.
	 */
	List messages;
	
	Context context;
	
	public ForumMessageAdapter(Context context) {
		this.context = context;
		messages = new ArrayList();
	}
	
	public void setMessages(List datas) {
		messages = datas;
	}
	
	public void notifyDatas() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, ResourceLookup.getResourceId("R.layout.forum_message_item"), null);
			holder.title = (TextView) convertView.findViewById(ResourceLookup.getResourceId("R.id.forum_message_item_title"));
			holder.name = (TextView) convertView.findViewById(ResourceLookup.getResourceId("R.id.forum_message_item_name"));
			holder.time = (TextView) convertView.findViewById(ResourceLookup.getResourceId("R.id.forum_message_item_time"));
			
			// Set only when a row is first inflated; recycled rows already carry it.
			convertView.setBackgroundColor(AppColors.backgroundColor);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ForumMessage message = (ForumMessage) messages.get(position);
		holder.title.setText(message.getTitle());
		
		UserInfo userInfo = message.getUserInfo();
		if (userInfo != null) {
			holder.name.setText(userInfo.getShowName());
		}
		holder.time.setText(ShopOrder.getStrTime(message.getCreated()));
		
		return convertView;
	}

	/**
	 * Caches the three text views of a row so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView title, name, time;
	}
}
