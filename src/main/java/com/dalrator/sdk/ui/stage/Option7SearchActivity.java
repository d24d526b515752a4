/*
 * A search screen for the option7 lists, with a keyword box and its past keywords. onCreate builds
 * a bar with the box and two buttons, a history list and a clear button, then loads the history.
 * Every search, typed or taken from a history row, goes through search, which saves the keyword
 * and returns it to the caller.
 */
package com.dalrator.sdk.ui.stage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.stage.entity.SearchHistory;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen of the option7 lists: a keyword box over the search history. A search (typed,
 * or a history row) is kept in the history and handed back under keyword_key; leaving without one
 * hands back {"cancelTag":true}.
 */
public class Option7SearchActivity extends Activity {

	public static final String keyword_key = "search_keyword";
	/**
	 * The history store is filtered and saved under this kind, so only option7 keywords appear and
	 * get saved here.
	 */
	private static final String search_kind = "option7";

	private SearchEditViewMaker searchEdit;
	/**
	 * The adapter is backed by this list, so showHistory changes the list in place and then
	 * notifies the adapter.
	 */
	private final List<String> keywords = new ArrayList<String>();
	private ArrayAdapter<String> historyAdapter;
	/**
	 * Shown as the hint, and searched when the box is left empty.
	 */
	private String defaultKeyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultKeyWord = getIntent().getStringExtra("defaultSearchKeyWord");
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		searchEdit = new SearchEditViewMaker(this);
		if (defaultKeyWord != null && defaultKeyWord.length() > 0)
			searchEdit.setHintText(defaultKeyWord);
		bar.addView(searchEdit.getSearchLayout(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(button(A.Y("R.string.search"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the box by its id, which must exist inside the layout that
				// SearchEditViewMaker builds.
				String typed = ((EditText) findViewById(A.Y("R.id.search_edit_txt"))).getText().toString().trim();
				// An empty box falls back to the default keyword. If that is null or empty too,
				// search returns and the screen stays open.
				search(typed.length() == 0 ? defaultKeyWord : typed);
			}
		}));
		bar.addView(button(A.Y("R.string.cancel"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}));
		main.addView(bar);

		TextView title = new TextView(this);
		title.setText(A.Y("R.string.search_history"));
		title.setTextColor(Palette.secondText);
		title.setPadding(24, 16, 24, 16);
		main.addView(title);
		ListView history = new ListView(this);
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keywords);
		history.setAdapter(historyAdapter);
		history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(keywords.get(position));
			}
		});
		main.addView(history, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		main.addView(button(A.Y("R.string.search_history_clear"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is reloaded at once, so it shows what the store holds after the delete.
				SearchHistory.deleteAllHis(Option7SearchActivity.this);
				showHistory();
			}
		}));
		setContentView(main);
		showHistory();
	}

	private TextView button(int text, View.OnClickListener listener) {
		TextView button = new TextView(this);
		button.setText(text);
		button.setTextColor(Palette.themeColor());
		button.setPadding(24, 24, 24, 24);
		button.setOnClickListener(listener);
		return button;
	}

	final void showHistory() {
		keywords.clear();
		// The store's entries are taken in the order it returns them, and entries of other kinds
		// are left out.
		for (Object o : SearchHistory.getSearchHistory(this)) {
			SearchHistory history = (SearchHistory) o;
			if (search_kind.equals(history.getSearchKind()))
				keywords.add(history.getSearchKeyWords());
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * The keyword is saved to the history before the result is set and the screen finishes, so it
	 * is already in the list the next time this screen opens.
	 */
	final void search(String keyword) {
		if (keyword == null || keyword.length() == 0)
			return;
		SearchHistory history = new SearchHistory();
		history.setSearchKind(search_kind);
		history.setSearchKeyWords(keyword);
		SearchHistory.saveSearchHistory(this, history);
		setResult(RESULT_OK, new Intent().putExtra(keyword_key, keyword));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Both back and the cancel button end here, with RESULT_CANCELED and this JSON text under
		// keyword_key, so a caller must check the result code before treating the extra as a
		// keyword.
		setResult(RESULT_CANCELED, new Intent().putExtra(keyword_key, "{\"cancelTag\":true}"));
		finish();
	}
}
