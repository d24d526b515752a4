/*
 * Shows a multi-select list of kind names and returns the chosen ones as a JSON array string. On
 * creation it reads the earlier choice from the launching intent as a semicolon-separated string
 * under the singlelist_checkbox key. It then builds one MM_Tree per entry of
 * MM_Kind.ChuchengClassifyData, marking those whose name appears in that string, and binds the
 * list to the adapter. Tapping a row flips its isSelect flag. The title bar's right button
 * collects the selected names in list order, puts them in the intent under "MM_chooseKind" and
 * finishes with RESULT_OK. The adapter and the activity share the one mm_trees list, so
 * initMMtrees must run before initOtherUi.
 */
package com.dalrator.sdk.ui.stage.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 单列select（checkbox）
 *
 */
public class SingleListCheckboxActivity extends DalratorActivity {

    /**
     * 跳转标识
     */
    public static final String singlelist_checkbox = "singlelist_checkbox";

    /**
     * When DalratorConfSetting.viewOnHomePage is set, the back icon is hidden. Otherwise it is
     * shown and its click closes the activity.
     */
    private void editLeftIcon(ImageView editImageView) {
        editImageView.setEnabled(true);
        editImageView.setClickable(true);
        if (DalratorConfSetting.viewOnHomePage) {
            editImageView.setVisibility(View.GONE);
        } else {
            editImageView.setVisibility(View.VISIBLE);
            // The car-style back image is used when CurrentApp reports either of these two apps;
            // every other app gets the plain back image.
            if (CurrentApp.currentAppIsYangche() || CurrentApp.currentAppIsWuliushijie())
                editImageView.setImageResource(A.Y("R.drawable.back_icon_car"));
            else
                editImageView.setImageResource(A.Y("R.drawable.back_icon"));
        }
        editImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, so a change made after setup still decides
                // whether the click closes the screen.
                if(!DalratorConfSetting.viewOnHomePage){
                    finish();
                }
            }
        });
    }

    /**
     * Caches the row's two views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    class ViewHolder {

        ImageView chooseIcon;
        TextView name;
    }

    /**
     * Renders each list element as a row with a name and a check icon. Every element must be an
     * MM_Tree or the cast in getView fails. The list is empty until setCitys supplies one.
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
            ViewHolder holder = null;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder is stored as the tag. Recycled rows reuse that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, A.Y("R.layout.wlsj_choosecity_item"), null);
                holder.name = (TextView) convertView.findViewById(A.Y("R.id.wlsj_choosecity_item_txt"));
                holder.chooseIcon = (ImageView) convertView.findViewById(A.Y("R.id.wlsj_choosecity_item_img"));
                // The check image is set once at inflate time; each bind only toggles its
                // visibility.
                holder.chooseIcon.setImageResource(A.Y("R.drawable.sf_select_red"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MM_Tree citiesBean = (MM_Tree) citys.get(position);
            holder.name.setText(citiesBean.name);
            if (citiesBean.isSelect == true) {
                holder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // or not a row is checked.
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Stores the given list reference itself, so changes made to that list show after
         * notifyDataSetChanged.
         */
        public void setCitys(List citys) {
            this.citys = citys;
        }

    }

    
    AyButton title_right_btn;
    TextView login_title;
    RelativeLayout login_title_layout;
    ImageView login_back;
    Intent intent;
    /**
     * Holds MM_Tree items and is shared with the adapter; the click handler and getKindArray read
     * and change the same objects.
     */
    List mm_trees;
    BaseListView listView;

    CityAdapter cityAdapter;
    
    String fromParent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(A.Y("R.layout.single_list_checkbox"));
        intent = getIntent();
        // getStringExtra returns null when the extra is absent, which hasChooseThis allows for.
        fromParent = intent.getStringExtra(singlelist_checkbox);
        initMMtrees();
        initTitleLayout();
        initOtherUi();

    }
    
    

    /**
     * Builds the items in the order of ChuchengClassifyData, whose entries are cast to String.
     * When that data is null, the list stays empty and the screen shows no rows.
     */
    private void initMMtrees() {
        mm_trees = new ArrayList();
        if(MM_Kind.ChuchengClassifyData == null){
            return;
        }
        int mmTreeSize = MM_Kind.ChuchengClassifyData.size();
        for(int i = 0; i < mmTreeSize; i ++){
            String kindString = (String) MM_Kind.ChuchengClassifyData.get(i);
            MM_Tree mm_Tree = new MM_Tree();
            mm_Tree.name = kindString;
            mm_Tree.isSelect = hasChooseThis(kindString);
            mm_trees.add(mm_Tree);
        }
        
    }

    /**
     * The match is exact and case-sensitive. For example, with fromParent "A;B" and kindString
     * "B", the split gives ["A","B"] and the method returns true. A null or empty fromParent
     * always gives false.
     */
    private boolean hasChooseThis(String kindString) {
        if(fromParent != null && !fromParent.equals("")){
            String[] kinds = fromParent.split(";");
            for(String s : kinds){
                if(s.equals(kindString)){
                    return true;
                }
            }
        }
        return false;
    }

    private void initOtherUi() {
        
        listView = (BaseListView) findViewById(A.Y("R.id.single_list_checkbox_view"));
        int leftLvLayParams = SpotliveTabBarRootActivity.getScreenWidth() / 3;
        LinearLayout.LayoutParams leftLvLayoutP = new LinearLayout.LayoutParams(leftLvLayParams, LinearLayout.LayoutParams.MATCH_PARENT);
        cityAdapter = new CityAdapter(this);
        cityAdapter.setCitys(mm_trees);
        listView.setAdapter(cityAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The clicked position indexes mm_trees directly, because the adapter draws that
                // same list.
                MM_Tree mm_Tree = (MM_Tree) mm_trees.get(position);
                if(mm_Tree.isSelect){
                    mm_Tree.isSelect = false;
                } else {
                    mm_Tree.isSelect = true;
                }
                // The adapter already holds this list. Calling notifyDataSetChanged is what
                // redraws the row's icon.
                cityAdapter.setCitys(mm_trees);
                cityAdapter.notifyDataSetChanged();
            }
        });
    }

    RelativeLayout.LayoutParams params_title_icon_left;

    private void initTitleLayout() {
        // The result uses integer arithmetic: a title_height of 100 gives a 70×70 icon, centred
        // vertically at the left edge.
        int left_margin = DalratorConfSetting.title_height * 7 / 10;
        params_title_icon_left = new RelativeLayout.LayoutParams(left_margin, left_margin);
        params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        login_title = (TextView) findViewById(A.Y("R.id.title_aylist"));
        login_title_layout = (RelativeLayout) findViewById(A.Y("R.id.window_title_layout"));
        login_title_layout.setBackgroundColor(DalratorConfSetting.app_title_layout_color);
        login_title.setTextColor(DalratorConfSetting.app_title_color);

        // The whole title bar is sized to the configured title_height and fills the width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DalratorConfSetting.title_height);

        login_back = (ImageView) login_title_layout.findViewById(A.Y("R.id.title_share"));
        editLeftIcon(login_back);
        login_back.setLayoutParams(params_title_icon_left);
        login_title_layout.setLayoutParams(params);
        login_title.setTextSize(DalratorConfSetting.window_title_txtsize);
        login_title.setSingleLine();
        
        title_right_btn = (AyButton) login_title_layout.findViewById(A.Y("R.id.title_right"));
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setText("确定");
        title_right_btn.setTranBgBtn(SingleListCheckboxActivity.this);
        title_right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early when AvoidDoubleClick.clickAble() is false, so a repeated tap does
                // not send a second result.
                if(!AvoidDoubleClick.clickAble()){
                    return;
                }
                // The launching intent is reused, so the result carries its original extras along
                // with the new selection.
                intent.putExtra("MM_chooseKind", getKindArray());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Keeps only selected names, in list order. For example, for ["X","Y","Z"] with X and Z
     * selected, it returns ["X","Z"]. With nothing selected it returns "[]".
     */
    final String getKindArray() {
        int size = mm_trees.size();
        List<String> kindReList = new ArrayList<String>();

        for (int m = 0; m < size; m++) {
            MM_Tree suubBean = (MM_Tree) mm_trees.get(m);
            if(suubBean.isSelect){
                kindReList.add(suubBean.name);
            }
        }
        JSONArray jsonArray = new JSONArray();

        for (String kindString : kindReList) {
            jsonArray.put(kindString);
        }
        return jsonArray.toString();
    }
}
