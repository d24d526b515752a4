/*
 * Picks the items a list module shows from the logged-in user's member level. initSelectItems
 * takes the item bound to the transaction and gets a level name: the first entry of
 * getHuiyuanLevelName, or "newUser" when that list is null. getItemIds then reads the item's
 * option7 as a JSON object that maps level names to arrays of item ids, and fills selectItemIDs
 * from it. setAndStart installs an ExplorerAdapter after the base setup.
 */
package com.dalrator.sdk.ui.module.dianlan;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.syncitem.BaseSyncItemListModule;
import com.dalrator.sdk.ui.view.adapter.ExplorerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowItemsByLevelModule extends BaseSyncItemListModule {

    public ShowItemsByLevelModule(Context context) {
        super(context);
    }

    @Override
    protected void initSelectItems() {
        item = MousekeTools.getItemWithTransaction(transaction);
        // With no login info, or an empty level list, getItemIds is not called and selectItemIDs
        // stays as it was.
        if (loginUserInfo != null) {
            List<String> newLevelName = loginUserInfo.getHuiyuanLevelName();
            if (newLevelName != null) {
                if (newLevelName.size() > 0) {
                    String levelName = newLevelName.get(0);
                    getItemIds(item, levelName);
                }
            } else {
                getItemIds(item, "newUser");
            }
        }

    }

    private void getItemIds(Item item, String levelName) {
        AyLog.d("会员级别", levelName);
        String option7 = item.getOption7();
        // When option7 is not JSON, nothing is parsed, and only the existing ids are logged.
        if (MousekeTools.isJsonString(option7)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(option7);
                if (jsonObject.has(levelName)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(levelName);
                    int length = jsonArray.length();
                    // Example: option7 {"gold":[12,15]} with level "gold" gives [12, 15]. A
                    // missing key or an empty array leaves the previous selectItemIDs untouched.
                    if (length > 0) {
                        selectItemIDs = new ArrayList<Long>();
                        for (int i = 0; i < length; i++) {
                            selectItemIDs.add(jsonArray.getLong(i));
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only printed. Because the list is created before the loop, a
                // bad element mid-array leaves a partly filled list.
                e.printStackTrace();
            }
        }
        if (selectItemIDs != null) {
            int size = selectItemIDs.size();
            for (int i = 0; i < size; i++) {
                AyLog.d("会员级别", selectItemIDs.get(i) + "\n");
            }
        }
    }

    @Override
    public void setAndStart(AyTransaction module) {
        super.setAndStart(module);
        setListAdapter(new ExplorerAdapter(context));
    }
}
