/*
 * A two-level drop-down picker in a PopupWindow, with level-one keys in a left list and the chosen
 * key's level-two keys in a right list, or the right list alone. setL1List or setL2List loads the
 * data and sizes both lists, and showAsDropDown then opens the popup under an anchor. Taps report
 * through PopChooseListener, and the popup then closes. The two adapters and the click handlers
 * share l1List, l2List and singleList, so data should be set before showing.
 */
package com.dalrator.sdk.ui.module.aizhecheng;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.ayfo.AyfoBoothKeysL1;
import com.dalrator.sdk.tools.ayfo.AyfoBoothKeysL2;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class LoveCityPopWindow {
    /**
     * Cap on visible rows. Longer lists scroll inside the fixed height set in
     * updateListViewLayoutP.
     */
    private static final int maxLines = 7;
    /**
     * True only after setL2List, where the right list stands alone and its rows use white instead
     * of the chosen-row fill.
     */
    private boolean singleList = false;

	private Context context;
	
	private PopupWindow popupWindow;
	private BaseListView leftListView ;
	private BaseListView rightListView;
	
	/**
	 * The layout passed to showAsDropDown, handed back unchanged in every onChoose call.
	 */
	LinearLayout clickLayout;
	List l1List = new ArrayList();
	/**
	 * Replaced by a reference to the chosen level-one item's own l2List, so the right adapter
	 * shows that list directly.
	 */
	List l2List = new ArrayList();
	L1Adapter l1Adapter;
	L2Adapter l2Adapter;
	
	/**
	 * Row count is the larger of the level-one count and the longest level-two list, capped at
	 * maxLines. For example, 3 level-one items whose children number 4, 10 and 2 give
	 * max(3,10)=10, which is capped to 7.
	 */
	private int getShowLines(List l1list){
		int l1Count = l1list.size();
		int l2Count = 0;
		
		for(int i = 0 ; i < l1Count ; i ++){
			AyfoBoothKeysL1 l1 = (AyfoBoothKeysL1) l1list.get(i);
			int l2size = l1.l2List.size();
			if(l2size > l2Count){
				l2Count = l2size;
			}
		}
		
		int showLines = l1Count > l2Count ? l1Count : l2Count;
		int lines = showLines > maxLines ? maxLines : showLines;
		return lines ;
	}
	
	/**
	 * In single-list mode only the level-two size counts: 5 stays 5, and 12 becomes 7.
	 */
	private int getShowLinesOnlyL2(List l2list){
		int lines = l2list.size() > maxLines ? maxLines: l2list.size() ;
		return lines ;
	} 

	/**
	 * Measures every adapter row with unspecified specs, sums the heights, adds one divider
	 * between each pair of rows, writes the sum into the list's own layout params and returns it.
	 * For example, 4 rows of 40px with 1px dividers give 160+3=163. This relies on the list
	 * already having layout params.
	 */
	private int getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();// 得到listview的适配器
		if(mAdapter == null)
			return 0;
		int totalHeight = 0;
		for (int i = 0, len = mAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = mAdapter.getView(i, null, listView);
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));// 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
																			// params.height最后得到整个ListView完整显示需要的高度
		totalHeight = params.height;

		listView.setLayoutParams(params);
		listView.requestLayout();
		return totalHeight;
	}

	private void setListViewClick() {
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				
				// Marks the tapped row before reading it, so the notify at the end redraws the
				// highlight on the right row.
				choosePositionForL1(l1List, position);
				
			AyfoBoothKeysL1 l1 = (AyfoBoothKeysL1) l1List.get(position);
			l2List = l1.l2List;
			
			// A level-one item with no children is itself the choice, so its noData fields are
			// reported and the popup closes.
			if(l2List.size() == 0){
				if(chooseListener != null){
					chooseListener.onChoose(l1.noDataActionValue, l1.showTitle, l1.noDataActionField, clickLayout);
				}
				dismiss();
			}else{
				l2Adapter.notifyDataSetChanged();
			}
			
			l1Adapter.notifyDataSetChanged();
			
			}
		});
		
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				
				// Positions index the current l2List, which is the list the right adapter is
				// displaying.
				String actionValue = ((AyfoBoothKeysL2)l2List.get(position)).actionValue;
				if(chooseListener != null){
					chooseListener.onChoose(actionValue, ((AyfoBoothKeysL2)l2List.get(position)).showTitle, ((AyfoBoothKeysL2)l2List.get(position)).actionField, clickLayout);
				}
				
				dismiss();
					
			}
		});
	}

	/**
	 * Gives both columns the same height: average measured row height times showLines. The left
	 * list is measured, or the right list if the left is empty. For example, 163px over 4 rows
	 * gives 40 by integer division, and 7 lines give 280. leftMargin is the left list's width, so
	 * 0 hides it.
	 */
	private void updateListViewLayoutP(
			int leftMargin , int rightWidth , int showLines){
		leftListView.setBackgroundResource(A.Y("R.drawable.menu_item_bg"));
		if(singleList){
			rightListView.setBackgroundColor(Palette.white);
		}else{
			rightListView.setBackgroundColor(Palette.chosenRowFill);
		}
		
		int totalHeightofListView = 0;
		int itemCount = 0;

		totalHeightofListView = getTotalHeightofListView(leftListView);
		itemCount = l1Adapter.getCount();
		if(itemCount == 0){
			totalHeightofListView = getTotalHeightofListView(rightListView);
			itemCount = l2Adapter.getCount();
		}
		
		// Guards the division when both adapters are empty; the height then becomes 0.
		int itemHeight = itemCount == 0 ? 0 : totalHeightofListView / itemCount;
		int myHeight = itemHeight * showLines;
		
		LinearLayout.LayoutParams leftLP = new LinearLayout.LayoutParams(leftMargin,
				myHeight);
		leftListView.setLayoutParams(leftLP);// 重新设置ListView的大小
		LinearLayout.LayoutParams rightLP = new LinearLayout.LayoutParams(rightWidth,
				myHeight);
		rightListView.setLayoutParams(rightLP);// 重新设置ListView的大小
	}

	/**
	 * onChoose fires on a final selection, and onDismiss fires whenever the popup closes,
	 * including after a choice.
	 */
	public interface PopChooseListener {
		void onChoose(String actionValue ,String displayName , String field , LinearLayout clickLayout);
		void onDismiss();
	}

	PopChooseListener chooseListener;

	private class ViewHolder {
		TextView groupItem;
	}
	
	/**
	 * Colors are reset on every bind because recycled row views keep the state of their last item.
	 * The chosen item gets the theme text on the chosen fill, and the others get main text on
	 * white.
	 */
	final class L1Adapter extends BaseAdapter{
		private L1Adapter() {
		}

		@Override
		public int getCount() {
			return l1List.size();
		}

		@Override
		public Object getItem(int position) {
			return l1List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						 A.Y("R.layout.popmenu_city_item"), null);
				convertView.setBackgroundResource(A.Y("R.drawable.menu_item_bg"));
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(A.Y("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(Palette.mainText);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AyfoBoothKeysL1 data = (AyfoBoothKeysL1) l1List.get(position);
			holder.groupItem.setText(data.showTitle);
			boolean isChoose = data.isChoose;
			if(isChoose){
				holder.groupItem.setTextColor(Palette.themeColor());
				convertView.setBackgroundColor(Palette.chosenRowFill);
			}else{
				holder.groupItem.setTextColor(Palette.mainText);
				convertView.setBackgroundColor(Palette.white);
			}
			return convertView;
		}
	}

	/**
	 * The row background follows singleList so rows match the right list's own background set in
	 * updateListViewLayoutP.
	 */
	final class L2Adapter extends BaseAdapter {
		
		private L2Adapter() {
		}

		@Override
		public int getCount() {
			return l2List.size();
		}

		@Override
		public Object getItem(int position) {
			return l2List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						 A.Y("R.layout.popmenu_city_item"), null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(A.Y("R.id.popmenu_city_item_txt"));
				holder.groupItem.setTextColor(Palette.mainText);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			AyfoBoothKeysL2 data = (AyfoBoothKeysL2) l2List.get(position);

			holder.groupItem.setText(data.showTitle);
			if(singleList){
				convertView.setBackgroundColor(Palette.white);
			}else{
				convertView.setBackgroundColor(Palette.chosenRowFill);
			}
			return convertView;
		}

		
	}

	/**
	 * Sets isChoose on index postion only and clears it on every other item. A postion outside the
	 * range clears all of them.
	 */
	final void choosePositionForL1(List l, int postion) {
		int dataSize = l.size();
		for (int i = 0; i < dataSize; i++) {
			AyfoBoothKeysL1 key = (AyfoBoothKeysL1) l.get(i);
			if (i == postion) {
				key.isChoose = true;
			} else {
				key.isChoose = false;
			}
		}
	}

	/**
	 * Both lists start empty until setL1List or setL2List runs.
	 */
	public LoveCityPopWindow(Context context) {
		this.context = context;
		View layout = LayoutInflater.from(context).inflate(
				A.Y("R.layout.merchants_pop"), null);
		leftListView = (BaseListView) layout.findViewById(A.Y("R.id.merchants_left_list"));
		rightListView = (BaseListView) layout.findViewById(A.Y("R.id.merchants_right_list"));
		
		l1Adapter = new L1Adapter();
		l2Adapter = new L2Adapter();
		
		leftListView.setAdapter(l1Adapter);
		rightListView.setAdapter(l2Adapter);
		
		MousekeTools.setListViewHeightBasedOnChildren(leftListView);
		
		leftListView.setFocusableInTouchMode(true);
		leftListView.setFocusable(true);
		rightListView.setFocusableInTouchMode(true);
		rightListView.setFocusable(true);

		// Touches that reach the root layout close the popup. Returning false leaves the event
		// unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// A non-null background lets PopupWindow close on outside touches and the back key on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		setListViewClick();
	}

	public void clearViews() {
		if(popupWindow != null){
			popupWindow.setBackgroundDrawable(null);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * In two-column mode the first level-one item is chosen and its children fill the right
	 * column. The left column takes 4/9 of the screen width: for example, 1080px gives 480 left
	 * and 600 right. An empty list returns early, leaving the old l2List, sizes and adapter views
	 * in place.
	 */
	public void setL1List(List l1List) {
		this.l1List = l1List;
		singleList = false;
		int l1Count = l1List.size();
		
		if(l1Count == 0){
			return;
		}
		
		choosePositionForL1(l1List, 0);
		int w = SpotliveTabBarRootActivity.getScreenWidth();

		int leftMargin = w * 4 / 9;
		int rightWidth = w - leftMargin;

		if (l1Count > 0) {
			l2List = ((AyfoBoothKeysL1) l1List.get(0)).l2List;
			l2Adapter.notifyDataSetChanged();
		}

		l1Adapter.notifyDataSetChanged();
		
		updateListViewLayoutP(leftMargin, rightWidth , getShowLines(l1List));
	}
	
	/**
	 * In single-list mode the left width is 0 and the right list spans the screen. l1List is left
	 * as it was.
	 */
	public void setL2List(List l2List){
		this.l2List = l2List;	
		singleList = true;
		
		int w = SpotliveTabBarRootActivity.getScreenWidth();
		
		l2Adapter.notifyDataSetChanged();

		updateListViewLayoutP(0, w , getShowLinesOnlyL2(l2List));
	}

	public void setPopChooseListener(PopChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	/**
	 * clickLayout is stored before showing so the click handlers can pass it on. Focusable and
	 * outside-touchable are set after showing, and update() applies them to the open window. A new
	 * dismiss listener is attached on each show.
	 */
	public void showAsDropDown(LinearLayout clickLayout , View anchor) {
		this.clickLayout = clickLayout;
		popupWindow.showAsDropDown(anchor, 0, this.context
				.getResources().getDimensionPixelSize(
						A.Y("R.dimen.popmenu_yoff")));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (chooseListener != null) {
				chooseListener.onDismiss();
				}
			}
		});
	}

}
