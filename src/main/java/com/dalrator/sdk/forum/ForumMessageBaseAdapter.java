/*
 * Base list adapter for forum posts: it holds the message list, sizes derived from the screen
 * width, and the delete and rating actions. Its row methods return zero rows and null views, so a
 * plain instance displays nothing. setMessages stores the given list without copying, so deletions
 * here also change the caller's list. setForumId must be called before deleting so the request
 * targets the right forum, and the DeleteForumListener is notified after every delete.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

public class ForumMessageBaseAdapter extends BaseAdapter {
    Context context;
    List<ForumMessage> messages;
    int textSize = 0;
    /**
     * One hundredth of the screen width, for example 10 pixels on a 1080-pixel-wide screen.
     */
    int gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 100;

    /**
     * A seventh of the screen width; the constructor gives the icon params margins of an eighth of
     * this, for example 154 and 19 pixels at 1080 wide.
     */
    int userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;

    LinearLayout.LayoutParams userIconP;
    int cloum = 3;

    public ForumMessageBaseAdapter(Context context) {
        this.context = context;
        messages = new ArrayList();
        // Three less than the window title text size.
        textSize = DalratorConfSetting.window_title_txtsize - 3;
        userIconP = new LinearLayout.LayoutParams(userImgSize, userImgSize);
        int margins = userImgSize / 8;
        userIconP.setMargins(margins, margins, margins, margins);
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * False when either the logged-in user or the post's author is unknown; otherwise
     * theSameUserInfo compares the two.
     */
    public boolean isMySelfForum(ForumMessage forumMessage) {
        boolean mySelf = false;
        UserInfo loginUser = DalratorLoginAdapter.getUserInfoFromLocal();
        UserInfo ownerUser = forumMessage.getCurrentUser();
        if (loginUser != null && ownerUser != null) {
            return loginUser.theSameUserInfo(ownerUser);
        }
        return mySelf;
    }

    public View getView(int position, View converView, ViewGroup arg2) {
        return null;
    }

    public void notifyDatas() {
        notifyDataSetChanged();
    }

    /**
     * The restriction applies only in manager mode when currentAppIsHigpa holds. There, a teacher
     * may rate any post, others only their own, and nothing opens without a local user. In every
     * other case the rating screen opens. The post and forum id are handed over through
     * ForumRatingModule's static fields before the screen is shown.
     */
    protected void rateForum(ForumMessage forumMessage, long forumId) {
        boolean can2Jump = false;
        if (manager && CurrentApp.currentAppIsHigpa()) {
            UserInfo loginUser = DalratorLoginAdapter.getUserInfoFromLocal();
            if (loginUser != null) {
                if (loginUser.isHigpaTeacher()) {
                    can2Jump = true;
                } else {
                    if (isMySelfForum(forumMessage)) {
                        can2Jump = true;
                    }
                }
            }
        } else {
            can2Jump = true;
        }

        if (can2Jump) {
            ForumRatingModule.forumMessage = forumMessage;
            ForumRatingModule.currentForumId = forumId;
            MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo, context);
        }
    }

    public void setMessages(List<ForumMessage> messages) {
        this.messages = messages;
    }

    /**
     * After the user confirms, the delete request is sent and the post is removed locally right
     * away, without waiting for the request's result, whose callbacks are empty.
     */
    public void deleteMsg(final ForumMessage forumMessage) {
        if (forumMessage != null) {
            AyDialog.showSimpleMsg(context, "确认删除该贴吗？", new AyDialog.AyDialogListener() {
                public void afterClick() {
                    ForumTools.deleteForum(context, true, forumId, forumMessage, new BaseTask.ResponseListener() {
                        public void onFailed(String arg0) {
                        }

                        public void onSuccess(String arg0) {
                        }
                    });

                    // Removes only the first post with a matching id by value; the break matters
                    // because removal shifts later items and len is then stale.
                    int len = messages.size();
                    for (int i = 0; i < len; i++) {
                        ForumMessage message = messages.get(i);
                        if (message.getId() - forumMessage.getId() == 0) {
                            messages.remove(i);
                            break;
                        }
                    }

                    setMessages(messages);
                    notifyDatas();

                    // When the list becomes empty, onDeleteLast fires before onDeleteSuccess;
                    // onDeleteSuccess fires even if no id matched.
                    if (messages.size() == 0 && deleteForumListener != null) {
                        deleteForumListener.onDeleteLast();
                    }

                    if (deleteForumListener != null) {
                        deleteForumListener.onDeleteSuccess();
                    }
                }
            });
        }
    }

    long forumId;
    DeleteForumListener deleteForumListener;

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public void setDeleteForumListener(DeleteForumListener deleteForumListener) {
        this.deleteForumListener = deleteForumListener;
    }

    /**
     * Same request and local removal as deleteMsg but with no confirmation; ForumMDModule calls it
     * on resume for the post queued in deleteFromDetails.
     */
    public void deleteMsgWithOutDialog(ForumMessage forumMessage) {
        if (forumMessage != null) {
            ForumTools.deleteForum(context, true, forumId, forumMessage, new BaseTask.ResponseListener() {
                public void onFailed(String arg0) {
                }

                public void onSuccess(String arg0) {
                }
            });

            int len = messages.size();
            for (int i = 0; i < len; i++) {
                ForumMessage message = messages.get(i);
                if (message.getId() - forumMessage.getId() == 0) {
                    messages.remove(i);
                    break;
                }
            }

            setMessages(messages);
            notifyDatas();

            if (messages.size() == 0 && deleteForumListener != null) {
                deleteForumListener.onDeleteLast();
            }

            if (deleteForumListener != null) {
                deleteForumListener.onDeleteSuccess();
            }
        }
    }

    public interface DeleteForumListener {
        void onDeleteSuccess();

        void onDeleteLast();
    }

    /**
     * Does nothing in this class.
     */
    public void clear() {
    };

    /**
     * Set through setManagerForum; rateForum restricts access only when it is true.
     */
    boolean manager = false;
    public boolean userIconCanClick = true;

    public void setManagerForum(boolean manager) {
        this.manager = manager;
    }

    public void setUserIconCanClick(boolean userIconCanClick) {
        this.userIconCanClick = userIconCanClick;
    }

}
