/*
 * Builds a list layout once in onCreate and starts a sync task on the item named by the
 * transaction and parent ids in its arguments. onCreateView hands back that prebuilt layout, so
 * onCreate has to run before it. Tapping a row either warns that the user is already in that row's
 * place or opens it through MousekeTools.openSpot.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.levelhandler.OrmLevelHandler;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.task.SyncNextItemsTask;
import com.dalrator.sdk.ui.module.task.SyncNextLevelTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MMSearchFragment extends Fragment {

    private String typename;

    private LinearLayout mainLayout;// 主布局的根

    private int fragment_type;// 布局类型

    private String fragment_theme;// 主题

    List mDatas;

    MMItemAdapter itemAdapter;

    Long fragment_transactionId;

    private Long fragment_parentId;

    private Long fragment_spotLayout;

    RefreshListView mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // typename is empty when the fragment was created without arguments.
        typename = null != b ? b.getString("typename") : "";

        fragment_type = getArguments().getInt("fragment_type");

        fragment_theme = b.getString("fragment_theme");

        // Bundle.getLong returns 0 for a missing key, so an absent id becomes 0 here rather than
        // null.
        fragment_transactionId = b.getLong("fragment_transactionId");

        fragment_parentId = b.getLong("fragment_parentId");

        fragment_spotLayout = b.getLong("fragment_spotLayout");

        // Created before the layout is built; the click handler indexes into it by list position.
        mDatas = new ArrayList();
        initMainLayout();
        syncData(false);
    }

    int iconWidth;
    int layoutPad;

    private void initMainLayout() {

        mainLayout = (LinearLayout) View.inflate(getActivity(), ResourceLookup
                .getId("R.layout.mm_search_fragment"), null);

        mainView = (RefreshListView) mainLayout.findViewById(ResourceLookup
                .getId("R.id.mm_search_fragment_list"));

        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Item item = (Item) mDatas.get(position);
                // If the tapped item belongs to this fragment's transaction, a toast names the
                // item's transaction instead of opening it again.
                if (OrmLevelHandler.isBelone(fragment_transactionId, item)) {
                    MousekeTools.showToast("亲 ，您已经在此"
                            + OrmLevelHandler
                                    .getNameById(item.getTransactionId()));
                } else {
                    MousekeTools.openSpot(getActivity(), item);
                }
            }
        });

        // Sizes come from the screen width before the adapter that receives them is built: a
        // 1080-pixel screen gives 270 and 13.
        iconWidth = SpotliveTabBarRootActivity.getScreenWidth()
                / 4;
        layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

        itemAdapter = new MMItemAdapter(getActivity(),iconWidth, layoutPad);
        itemAdapter.asUserInfoIcon();
    }

    private SyncNextItemsTask sync;

    private void syncData(boolean isHideLoadingDialog) {
        // Resolves the item from the two ids taken from the arguments; the task is built on that
        // item.
        Long transactionId = fragment_transactionId;
        Long parentId = fragment_parentId;
        Item item = MousekeTools.getItemFromItemId(transactionId, parentId);
        SyncNextLevelTask task = new SyncNextLevelTask(getActivity(), item, 2);
        // onCreate passes false, so the task is not asked to hide its loading dialog.
        task.hideDialog(isHideLoadingDialog);
        task.setResponseListener(new SyncNextLevelTask.ItemsResponseListener() {

            @Override
            public void onResult(boolean success, RefreshListView.STATE state, String errorCode,
                    String txt, List datas) {
                // the search results are not shown in this fragment
            }
        });
        task.execute(new String[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the layout already built in onCreate instead of inflating one with the given
        // inflater.
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MousekeTools.stopAsyncTask(sync);
    }

}
