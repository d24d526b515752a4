/*
 * A kinds picker built on the lazy-boss picker: the activity switches the picker into choose-kind
 * mode before the base builds it. The field group records the left-hand row last tapped, so a tap
 * on the right-hand list toggles the matching kind in MM_Kind.LZClassifyData. tick marks the kinds
 * the caller passes in, and finish turns the base's chosen-kind extra into a JSON array. With the
 * boolean extra "danxuan_tag", the screen becomes a one-tap list of service classes instead.
 */
package com.dalrator.sdk.ui.stage.miaomu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The kinds of goods a booth deals in: the goods categories' picker, where a tap ticks or unticks a
 * kind and "确定" gives back the ticked kinds' names as a JSON array under kinds_key. The kinds the
 * form shows (extra "MM_pingzhong", joined with "，") start ticked.
 */
public class MMChooseKindActivity extends LazyBossChooseKindActivity {

	public static final String kinds_key = "MM_chooseKind";

	/**
	 * Index of the category last tapped on the left; it starts at 0, which matches the first
	 * category on the right before any tap.
	 */
	int group = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put into the intent before super.onCreate so the base builds its choose-kind screen.
		getIntent().putExtra(LazyBoss_choose_action, LazyBoss_action_chooseKind);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(A.Y("R.id.title_aylist"))).setText("经营品种");
		findViewById(A.Y("R.id.title_right")).setVisibility(View.VISIBLE);
		if (getIntent().getBooleanExtra("danxuan_tag", false)) {
			chooseOneService();
			// Single-choice mode returns here, before the kinds are ticked and the list listeners
			// are wrapped.
			return;
		}
		tick(getIntent().getStringExtra("MM_pingzhong"));

		ListView groups = (ListView) findViewById(A.Y("R.id.wlsj_choose_province"));
		// The base's listener is kept and wrapped, so group is recorded before the base shows that
		// category's kinds; super.onCreate must already have set a listener.
		final AdapterView.OnItemClickListener showGroup = groups.getOnItemClickListener();
		groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				group = position;
				showGroup.onItemClick(parent, view, position, id);
			}
		});
		((ListView) findViewById(A.Y("R.id.wlsj_choose_city"))).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the kinds of category group, so group must still match the
				// category the right-hand list shows.
				MM_Tree kind = (MM_Tree) ((MM_Kind) MM_Kind.LZClassifyData.get(group)).trees.get(position);
				kind.isSelect = !kind.isSelect;
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * One of the tenant's service classes, given back as "name-id".
	 */
	private void chooseOneService() {
		final List<String> classes = SpotLiveEngine.ayfoCloud.serviceClasses;
		List<String> names = new ArrayList<String>();
		// Each class has the form "name-id" and only the part before the last '-' is shown, so
		// "Plumbing-12" shows "Plumbing" but gives back "Plumbing-12". An entry with no '-' makes
		// substring throw.
		for (String c : classes)
			names.add(c.substring(0, c.lastIndexOf('-')));
		findViewById(A.Y("R.id.wlsj_choose_city")).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(A.Y("R.id.wlsj_choose_province"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra(kinds_key, classes.get(position)));
				finish();
			}
		});
	}

	private void tick(String shown) {
		if (shown == null || shown.length() == 0)
			return;
		// Split on the full-width comma; every kind is set, not only ticked, so a kind not named
		// is unticked. Given "A，B", A and B end up ticked and all others unticked.
		List names = Arrays.asList(shown.split("，"));
		for (Object category : MM_Kind.LZClassifyData)
			for (Object tree : ((MM_Kind) category).trees)
				((MM_Tree) tree).isSelect = names.contains(((MM_Tree) tree).name);
	}

	/**
	 * Gives the choice back under kinds_key, always as a JSON array (a category without kinds comes
	 * back alone).
	 */
	@Override
	public void finish() {
		// Without this extra, no result is set here, so a result set earlier, such as the one from
		// chooseOneService, is kept.
		String chosen = getIntent().getStringExtra(LazyBoss_chooseKind);
		if (chosen != null) {
			JSONArray kinds;
			try {
				kinds = new JSONArray(chosen);
			} catch (JSONException e) {
				// Text that is not a JSON array is wrapped, so "Roses" comes back as ["Roses"].
				kinds = new JSONArray().put(chosen);
			}
			setResult(RESULT_OK, new Intent().putExtra(kinds_key, kinds.toString()));
		}
		super.finish();
	}
}
