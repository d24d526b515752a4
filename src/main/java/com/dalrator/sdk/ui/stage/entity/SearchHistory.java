/*
 * Keeps a search history of kind/keyword pairs as one JSON array string under a single preference
 * key. Reading parses that string with fastjson into SearchHistory objects. Saving reloads the
 * list, skips an entry whose kind and keywords both equal an existing one, inserts the new entry
 * at the front and rewrites the whole array. PreferenceUtil.init(context) is called before each
 * preference access.
 */
package com.dalrator.sdk.ui.stage.entity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

    private String searchKind = "";
    private String searchKeyWords = "";

    public String getSearchKind() {
        return searchKind;
    }

    public void setSearchKind(String searchKind) {
        this.searchKind = searchKind;
    }

    public String getSearchKeyWords() {
        return searchKeyWords;
    }

    public void setSearchKeyWords(String searchKeyWords) {
        this.searchKeyWords = searchKeyWords;
    }

    private final static String spTag_searchHis = "spTag_searchHis";

    public static void deleteAllHis(Context context) {
        PreferenceUtil.init(context);
        // An empty string is stored instead of removing the key; jsonToList reads it back as an
        // empty list.
        PreferenceUtil.commitString(spTag_searchHis, "");
    }

    public static List getSearchHistory(Context context) {
        PreferenceUtil.init(context);
        String jsonA = PreferenceUtil.getString(spTag_searchHis, "");
        AyLog.d("保存搜索历史", jsonA);
        List hisList = jsonToList(jsonA);
        return hisList;
    }

    /**
     * Reports a duplicate only when both kind and keywords are equal to those of a stored entry;
     * the same keywords under another kind count as new.
     */
    private static boolean isExist(Context context, SearchHistory searchHistory) {
        List hisList = getSearchHistory(context);
        for (SearchHistory hisBean : (List<SearchHistory>) hisList) {
            if (hisBean.getSearchKind().equals(searchHistory.getSearchKind())) {
                if (hisBean.getSearchKeyWords().equals(searchHistory.getSearchKeyWords())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List jsonToList(String jsonA) {
        List list = new ArrayList();
        // A null or empty stored value gives a fresh empty list without parsing, so callers can
        // add to the result.
        if (jsonA == null || "".equals(jsonA))
            return list;
        list = JSON.parseArray(jsonA, SearchHistory.class);
        return list;
    }

    public static void saveSearchHistory(Context context, SearchHistory searchHistory) {
        // A duplicate is ignored outright, so it keeps its old position rather than moving to the
        // front.
        if (isExist(context, searchHistory)) {
            return;
        }
        List hisList = getSearchHistory(context);
        // Index 0 keeps the history newest first.
        hisList.add(0, searchHistory);
        saveSearchHistoryList(context, hisList);
    }

    private static void saveSearchHistoryList(Context context, List hisList) {
        String jsonA = toJsonArray(hisList);
        PreferenceUtil.init(context);
        PreferenceUtil.commitString(spTag_searchHis, jsonA);
    }

    private static String toJsonArray(List hisList) {
        JSONArray jsonArray = new JSONArray();
        if (hisList == null) {
            return jsonArray.toString();
        }
        // Each entry is serialised with fastjson and then wrapped as an org.json JSONObject. An
        // entry that fails that conversion is left out after its stack trace is printed.
        for (SearchHistory hisBean : (List<SearchHistory>) hisList) {
            try {
                jsonArray.put(new JSONObject(JSON.toJSONString(hisBean)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

}
