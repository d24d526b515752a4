/*
 * Shows forum messages in a list, keeping only those whose tagged value is above zero. getView
 * creates the list once. initView then adds an optional title header, attaches the adapter and
 * requests page 1 through ForumTools.toViewForums. The success callback parses and filters the
 * response and hands it to the adapter. A failed request changes nothing.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.ForumMessageLoveCityAdapter;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class ForumHood extends TouchParent implements TouchSetItemInterface
{
	private AyListView listView;
	private ForumMessageLoveCityAdapter forumAdapter;
	
	public ForumHood(Context context)
	{
		super(context);
		
	}
	
	private int getCurrentPage()
	{
		// Every request is for page 1; this hood does no paging.
		return 1;
	}
	
	private long getForumId()
	{
		// Without an item, the app-wide forum id from ForumTools is used.
		return item == null ? ForumTools.appForumId
		        : item.getForumIdFromOption7();
	}
	
	private void getMessages(boolean isRefresh)
	{
		ForumTools.toViewForums(mContext, getForumId(), getTopicStr(),
		        getCurrentPage(), isRefresh, new BaseTask.ResponseListener() {
			
			@Override
            public void onSuccess(String responses) {
				notifySuccessResult(responses);
			}
			
			@Override
            public void onFailed(String info) {
				
			}
		});
	}
	
	private String getTopicStr()
	{
		return ForumTools.getFormTopic(item);
	}
	
	private void initListHead()
	{
		// The header is added only when the item's title is not hidden.
		if (!MousekeTools.hideTitle(item)) {
			TextView textView = new TextView(mContext);
			textView.setPadding(pad_total_layout, top_pad, pad_total_layout,
			        bottom_pad);
			listView.addHeaderView(textView);
			textView.setText(item.getTitle());
			textView.setTextColor(Palette.mainText);
			textView.setTextSize(titleSize);
		}
	}
	
	final
	void notifySuccessResult(String responses) {
		List<ForumMessage> messageList = ForumMessage
		        .getForumMessages(responses);
		List<ForumMessage> taggedMessage = new ArrayList<ForumMessage>();
		// Only messages with tagged above zero are kept; e.g. tagged values 0, 2, 1 keep the last
		// two.
		for (ForumMessage forumMessage : messageList) {
			if(forumMessage.getTagged() > 0)
				taggedMessage.add(forumMessage);
		}
		forumAdapter.setMessages(taggedMessage);
		forumAdapter.notifyDatas();
	}
	
	@Override
    public int getChildHeight() {
		return height_warp;
	}
	
	@Override
    public View getView(Item item) {
		this.item = item;
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);
		}
		return listView;
	}
	
	@Override
    public void initView() {
		// Needs getView to have run, since the header and adapter go onto listView and the header
		// reads item.
		initListHead();
		forumAdapter = new ForumMessageLoveCityAdapter(mContext);
		forumAdapter.setShowAllSame(true);
		listView.setAdapter(forumAdapter);
		getMessages(false);
	}
}
