/*
 * Shows a two-pane picker: the left list holds MM_Kind entries taken from one of the static
 * MM_Kind lists, and the right list holds the MM_Tree children of the highlighted kind. The
 * integer extra LazyBoss_choose_action picks which static list is shown and which result key is
 * written. Tapping a child toggles its isSelect flag, puts the kind and child names into the
 * launching intent, returns RESULT_OK and finishes. Tapping a kind that has no children returns
 * the kind name alone. The listeners share the intent, currentPosition and wlsj_Cities, so the
 * list must be loaded before the views are built.
 */
package com.dalrator.sdk.ui.stage.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class LazyBossChooseKindActivity extends DalratorActivity {

	public final static String LoveCity_chooseShangquan = "LoveCity_chooseShangquan";
	public final static String LazyBoss_choose_action = "LazyBoss_choose_action";

	public final static String LazyBoss_chooseCity = "LazyBoss_chooseCity";
	public final static String LazyBoss_chooseKind = "LazyBoss_chooseKind";

	/**
	 * Action codes read from the LazyBoss_choose_action extra; each one selects a source list in
	 * initWLSJCitys and a result key in the click listeners.
	 */
	public final static int LazyBoss_action_chooseKind = 1;
	public final static int LazyBoss_action_chooseCity = 2;
	public final static int LoveCity_action_chooseShangquan = 3;

	/**
	 * Overwritten in onCreate; a launch without the extra yields 0, which matches no case, so the
	 * list stays empty and no result key is ever written.
	 */
	int currentChoose = LazyBoss_action_chooseKind;

	Intent intent;

	ListView provinceListView, cityListView;

	CityAdapter cityAdapter;

	ProvinceAdapter provinceAdapter;

	List wlsj_Cities;

	/**
	 * Index into wlsj_Cities of the kind whose children the right list shows; it starts at 0 to
	 * match ProvinceAdapter.selectIndex.
	 */
	int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(A.Y("R.layout.wlsj_choose_city"));

		intent = getIntent();
		currentChoose = intent.getIntExtra(LazyBoss_choose_action, 0);

		// Must run before initOtherUi, which reads wlsj_Cities.size() and hands the list to both
		// adapters.
		initWLSJCitys();
		initTitleLayout();
		initOtherUi();
	}

	/**
	 * A null static list falls back to an empty one. The chosen list is kept by reference, so
	 * isSelect toggles made on this screen write into the shared MM_Kind data.
	 */
	private void initWLSJCitys() {
		List list = new ArrayList();
		switch (currentChoose) {
		case LazyBoss_action_chooseKind:
			list = MM_Kind.LZClassifyData != null ? MM_Kind.LZClassifyData : new ArrayList();
			break;
		case LazyBoss_action_chooseCity:
			list = MM_Kind.LZRegionData != null ? MM_Kind.LZRegionData : new ArrayList();
			break;
		case LoveCity_action_chooseShangquan:
			list = MM_Kind.TwoLevelDistrictData != null ? MM_Kind.TwoLevelDistrictData : new ArrayList();
			break;
		default:
			break;
		}
		resetList(list);
		this.wlsj_Cities = list;
	}

	// Clears any selection left over from a previous visit
	private void resetList(List list) {
		if (list == null)
			return;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			// Each element is cast to MM_Kind and its trees are iterated, so every kind needs a
			// non-null trees list.
			MM_Kind kind = (MM_Kind) list.get(i);
			java.util.Iterator trees = kind.trees.iterator();
			while (trees.hasNext()) {
				MM_Tree tree = (MM_Tree) trees.next();
				tree.isSelect = false;
			}
		}
	}

	RelativeLayout login_title_layout;
	TextView login_title;
	ImageView login_back;
	AyButton title_right_btn;
	RelativeLayout.LayoutParams params_title_icon_left;

	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	private void initTitleLayout() {
		// The back icon is a square 70% of the title bar height; for example, a title_height of
		// 100 gives a 70 by 70 icon.
		int imgHeight = DalratorConfSetting.title_height * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(imgHeight, imgHeight);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		login_title = (TextView) this.findViewById(A.Y("R.id.title_aylist"));
		login_title_layout = (RelativeLayout) this.findViewById(A.Y("R.id.window_title_layout"));
		login_title_layout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
		login_title.setTextColor(DalratorConfSetting.app_title_color);

		LinearLayout.LayoutParams params_title_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DalratorConfSetting.title_height);
		login_back = (ImageView) login_title_layout.findViewById(A.Y("R.id.title_share"));

		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);
		login_title_layout.setLayoutParams(params_title_layout);
		login_title.setTextSize(DalratorConfSetting.window_title_txtsize);
		login_title.setSingleLine();

		title_right_btn = (AyButton) login_title_layout.findViewById(A.Y("R.id.title_right"));
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		title_right_btn.setTranBgBtn(this);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Returns every selected child across all kinds, not just the kind on screen.
				intent.putExtra(LazyBoss_chooseKind, getKindArray());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The button is wired and then hidden, so the confirm handler only runs if something makes
		// it visible again.
		title_right_btn.setVisibility(View.GONE);
	}

	/**
	 * Walks each kind and each child in list order and gathers the names of children whose
	 * isSelect is true into a JSON array string. For example, selected children "A" then "B" give
	 * ["A","B"], and no selection gives [].
	 */
	final String getKindArray() {
		int proSize = wlsj_Cities.size();
		List list = new ArrayList();
		for (int i = 0; i < proSize; i++) {
			MM_Kind kind = (MM_Kind) wlsj_Cities.get(i);
			List cities = kind.trees;
			int citySize = cities.size();
			for (int j = 0; j < citySize; j++) {
				MM_Tree city = (MM_Tree) cities.get(j);
				if (city.isSelect) {
					list.add(city.name);
				}
			}
		}
		JSONArray jsonArray = new JSONArray();
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			jsonArray.put(itr.next());
		}
		return jsonArray.toString();
	}

	private void editLeftIcon(ImageView img) {
		img.setEnabled(true);
		img.setClickable(true);
		// When viewOnHomePage is set, the icon is hidden and its click handler also does nothing.
		if (DalratorConfSetting.viewOnHomePage) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(DalratorConfSetting.app_back_icon);
		}

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!DalratorConfSetting.viewOnHomePage) {
					finish();
				}
			}
		});
	}

	private void initOtherUi() {
		provinceListView = (ListView) findViewById(A.Y("R.id.wlsj_choose_province"));
		cityListView = (ListView) findViewById(A.Y("R.id.wlsj_choose_city"));
		// The left list takes a third of the screen width; for example, 1080 pixels gives 360.
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth() / 3;
		LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.FILL_PARENT);
		provinceListView.setLayoutParams(leftLayout);
		provinceAdapter = new ProvinceAdapter(this);
		provinceAdapter.setCitys(wlsj_Cities);
		provinceListView.setAdapter(provinceAdapter);
		cityAdapter = new CityAdapter(this);
		// With no kinds, the right list gets no adapter, and neither list has rows to click.
		if (wlsj_Cities.size() > 0) {
			MM_Kind kind = (MM_Kind) wlsj_Cities.get(currentPosition);
			cityAdapter.setCitys(kind.trees);
			cityListView.setAdapter(cityAdapter);
		}
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// currentPosition must point at the kind whose children are displayed; the
				// left-list listener updates it together with the adapter contents.
				MM_Kind kind = (MM_Kind) wlsj_Cities.get(currentPosition);
				MM_Tree city = (MM_Tree) kind.trees.get(position);
				// Toggles the flag, but the screen then finishes, so this path returns only the
				// tapped child.
				boolean isSelect = city.isSelect;
				if (isSelect) {
					city.isSelect = false;
				} else {
					city.isSelect = true;
				}
				switch (currentChoose) {
				case LazyBoss_action_chooseKind:
					// For kind "X" and child "Y", the value is "X|Y".
					intent.putExtra(LazyBoss_chooseKind, kind.kindName + "|" + city.name);
					break;
				case LazyBoss_action_chooseCity:
					intent.putExtra(LazyBoss_chooseCity, kind.kindName + "|" + city.name);
					break;
				case LoveCity_action_chooseShangquan:
					// This action joins the names with no separator, so "X" and "Y" give "XY".
					intent.putExtra(LoveCity_chooseShangquan, kind.kindName + city.name);
					break;
				default:
					break;
				}

				setResult(RESULT_OK, intent);
				finish();

			}
		});
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Moves the highlight first, so the tapped row shows as chosen even when the
				// screen then closes.
				currentPosition = position;
				provinceAdapter.selectIndex = position;
				provinceAdapter.notifyDataSetChanged();
				if (wlsj_Cities.size() > 0) {
					MM_Kind kind = (MM_Kind) wlsj_Cities.get(position);
					List rTree = kind.trees;
					// If the kind has children, the right list switches to them; otherwise the
					// kind itself becomes the result.
					if (rTree.size() > 0) {
						cityAdapter.setCitys(rTree);
						cityAdapter.notifyDataSetChanged();
					} else {
						// A kind without sub-entries is returned directly
						switch (currentChoose) {
						case LazyBoss_action_chooseKind:
							intent.putExtra(LazyBoss_chooseKind, kind.kindName);
							break;
						case LazyBoss_action_chooseCity:
							intent.putExtra(LazyBoss_chooseCity, kind.kindName);
							break;
						case LoveCity_action_chooseShangquan:
							intent.putExtra(LoveCity_chooseShangquan, kind.kindName);
							break;
						default:
							break;
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Renders each MM_Kind by kindName and shades the row at selectIndex.
	 */
	class ProvinceAdapter extends BaseAdapter {

		List citys;
		Context context;
		int selectIndex = 0;

		public ProvinceAdapter(Context context) {
			this.context = context;
			citys = new ArrayList();
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId returns 0; the listeners index
			// wlsj_Cities by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, A.Y("R.layout.wlsj_choosecity_item"), null);
				viewHolder.name = (TextView) convertView.findViewById(A.Y("R.id.wlsj_choosecity_item_txt"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(((MM_Kind) citys.get(position)).kindName);
			// Both branches use black text, so only the background marks the chosen row.
			if (selectIndex == position) {
				convertView.setBackgroundColor(com.dalrator.apps.main.Palette.chosenRowFill);
				viewHolder.name.setTextColor(Color.BLACK);
			} else {
				convertView.setBackgroundColor(com.dalrator.apps.main.Palette.white);
				viewHolder.name.setTextColor(Color.BLACK);
			}
			return convertView;
		}

		public void setCitys(List citys) {
			// A null argument is ignored and the previous list stays in place.
			if (citys != null) {
				this.citys = citys;
			}
		}
	}

	/**
	 * Both adapters share this holder; chooseIcon is only filled in by CityAdapter.
	 */
	class ViewHolder {
		TextView name;
		ImageView chooseIcon;
	}

	/**
	 * Renders MM_Tree children by name and shows a mark on those whose isSelect is true.
	 */
	class CityAdapter extends BaseAdapter {

		Context context;
		List citys;

		public CityAdapter(Context context) {
			this.context = context;
			citys = new ArrayList();
		}

		@Override
		public int getCount() {
			return citys.size();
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, A.Y("R.layout.wlsj_choosecity_item"), null);
				viewHolder.name = (TextView) convertView.findViewById(A.Y("R.id.wlsj_choosecity_item_txt"));
				viewHolder.chooseIcon = (ImageView) convertView.findViewById(A.Y("R.id.wlsj_choosecity_item_img"));
				// The mark image is set once when the row is inflated; its visibility is set again
				// on every bind because rows are recycled.
				viewHolder.chooseIcon.setImageResource(A.Y("R.drawable.sf_select_red"));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MM_Tree city = (MM_Tree) citys.get(position);
			viewHolder.name.setText(city.name);
			if (city.isSelect) {
				viewHolder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so names stay aligned whether or not they are
				// marked.
				viewHolder.chooseIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setCitys(List citys) {
			// Takes the list as given; the callers in this class pass kind.trees.
			this.citys = citys;
		}
	}

}
