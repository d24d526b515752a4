/*
 * Binds forum messages to rows that show an author avatar and name, a date, an optional title and
 * text, and a grid of attached pictures. Each row has its own ForumPictureAdapter, created with
 * the row and kept in a DazibaoViewHolder. On each bind that adapter gets the message's images,
 * and the grid's width, column width and item size are chosen from the image count. Inherited
 * fields (messages, context, textSize, userIconP, gridViewSpace, cloum, forumId) supply data and
 * sizes. A click stores the message and forum id in static fields of ForumRatingModule and then
 * opens the next screen through MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageMDAdapter extends ForumMessageBaseAdapter {

    public ForumMessageMDAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        DazibaoViewHolder holder;
        // Only new rows are inflated and styled; the spacer is shown and both the delete icon and
        // the bottom layout are hidden, all fixed for the row's lifetime.
        if (convertView == null) {
            holder = new DazibaoViewHolder();

            LinearLayout item = (LinearLayout) View.inflate(context,
                    A.Y("R.layout.dazibao_listview_item"), null);
            convertView = item;
            convertView.findViewById(A.Y("R.id.dazibao_listview_item_space"))
                    .setVisibility(View.VISIBLE);

            holder.user_img = (SpotliveImageView) item
                    .findViewById(A.Y("R.id.dazibao_listview_user_img"));
            holder.user_img.setLayoutParams(userIconP);
            holder.delete_img = (ImageView) item
                    .findViewById(A.Y("R.id.dazibao_listview_delete_img"));
            holder.delete_img.setVisibility(View.GONE);
            holder.userName_txt = (TextView_Login) item
                    .findViewById(A.Y("R.id.dazibao_listview_user_name"));
            holder.userName_txt.setTextSize(textSize);

            holder.userProvide_txt = (TextView_Login) item
                    .findViewById(A.Y("R.id.dazibao_listview_user_privode"));
            holder.userProvide_txt.setTextSize(textSize - 2);

            holder.title = (TextView_Login) item
                    .findViewById(A.Y("R.id.dazibao_listview_item_title"));
            holder.description = (TextView_Login) item
                    .findViewById(A.Y("R.id.dazibao_listview_item_txt"));

            holder.dalratorGridView = (DalratorGridView) item
                    .findViewById(A.Y("R.id.dazibao_listview_item_gridview"));
            holder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
            holder.dalratorGridView.setVerticalSpacing(gridViewSpace);
            // The picture adapter lives with the row and is refilled on every bind rather than
            // recreated.
            holder.forumPictureAdapter = new ForumPictureAdapter(context);

            holder.userName_txt.setTextColor(Color.BLACK);
            holder.title.setTextColor(Color.BLACK);

            item.findViewById(A.Y("R.id.dazibao_bottom_layout")).setVisibility(View.GONE);

            item.setTag(holder);
        } else {
            holder = (DazibaoViewHolder) convertView.getTag();
        }

        ForumMessage msg = (ForumMessage) messages.get(position);
        // Half the screen width is only used to size the single-image case.
        int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;

        // A null entry leaves the row's views exactly as they were last bound; only the click
        // listener is replaced.
        if (null != msg) {

            List<MerchantsImage> imgs = msg.getImages();

            holder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace,
                    gridViewSpace, gridViewSpace);

            // A null or empty image list hides the grid, and the sizing below is then skipped.
            if (null == imgs || imgs.size() == 0) {
                holder.dalratorGridView.setVisibility(View.GONE);
            } else {
                holder.dalratorGridView.setVisibility(View.VISIBLE);
                holder.forumPictureAdapter.setImages(imgs);
                int size = imgs.size();
                // One image keeps its own proportions: the helper derives a display size from the
                // half-screen width and the image. The grid is that width plus three spacings,
                // with one column of exactly that width.
                if (size == 1) {
                    BitmapDisplaySize displaySize = MousekeTools
                            .getBitmapDisplaySizeFromMerchantsImageAndHeight(imgWidth,
                                    imgs.get(0));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            displaySize.getWidth() + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(lp);
                    holder.dalratorGridView.setColumnWidth(displaySize.getWidth());
                    holder.forumPictureAdapter.setImageItemSize(displaySize.getWidth(),
                            displaySize.getHeight());
                } else if (size == 2) {
                    // Two images share the column width w = (screen - space * (cloum + 1)) /
                    // cloum. With a 1080 screen, a spacing of 10 and cloum 3, w is (1080 - 40) / 3
                    // = 346 and the grid is 2 * 346 + 30 = 722 wide, so only two columns fit.
                    int w = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1))
                            / cloum;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            w * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(lp);
                    holder.dalratorGridView.setColumnWidth(w);
                    holder.forumPictureAdapter.setImageItemSize(w, w);
                } else if (size == 4) {
                    int w = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1))
                            / cloum;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            w * 2 + gridViewSpace * 3, LinearLayout.LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(lp);
                    holder.dalratorGridView.setColumnWidth(w);
                    holder.forumPictureAdapter.setImageItemSize(w, w);
                } else {
                    // Three or five and more images fill the parent width, centred, with w one
                    // pixel smaller; the earlier example gives 345 per square cell.
                    int w = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace
                            * (cloum + 1))
                            / cloum;
                    w -= 1;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    holder.dalratorGridView.setLayoutParams(lp);
                    holder.dalratorGridView.setColumnWidth(w);
                    holder.forumPictureAdapter.setImageItemSize(w, w);
                }

                // The adapter is set after its images and item size, so the grid lays out with the
                // new values.
                holder.dalratorGridView.setAdapter(holder.forumPictureAdapter);
            }

            // The title is trimmed, so a title of only spaces counts as empty and is hidden; the
            // text is not trimmed.
            String title = msg.getTitle().trim();
            String description = msg.getMessage();

            if (title.equals("")) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(title);
            }

            if (description.equals("")) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(description);
            }

            // The date goes into the view under the user name and is hidden with it when there is
            // no user.
            holder.userProvide_txt.setText(MousekeTools.getDateFromTime(msg.getCreated()));

            UserInfo user = msg.getCurrentUser();
            // The avatar, name and date are all shown together when a user is present and all
            // hidden together when not.
            if (null != user) {
                holder.user_img.setVisibility(View.VISIBLE);
                holder.userName_txt.setVisibility(View.VISIBLE);
                holder.userProvide_txt.setVisibility(View.VISIBLE);
                user.showPersonImg(holder.user_img);
                holder.userName_txt.setText(user.getDisplayName());
            } else {
                holder.user_img.setVisibility(View.GONE);
                holder.userName_txt.setVisibility(View.GONE);
                holder.userProvide_txt.setVisibility(View.GONE);
            }
        }

        // The listener takes messages.get(position) at click time, and the return leaves it doing
        // nothing when AvoidDoubleClick.clickAble() is false.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                // The message and forum id are handed on through static fields, written before the
                // next screen is requested; each click overwrites the previous values.
                ForumRatingModule.forumMessage = (ForumMessage) messages.get(position);
                ForumRatingModule.currentForumId = forumId;

                MousekeTools.displayNextUi(null, null,
                        10097,
                        "", null, SpotLiveEngine.userInfo, context);
            }
        });

        return convertView;
    }
}
