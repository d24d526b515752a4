/*
 * Binds a list of forum messages to rows that show the poster's icon, name and date, an optional
 * title and text, a picture grid sized by how many images the message has, and vote and comment
 * counts. setMessages stores the caller's list and sorts it in place, and getView recycles rows
 * through a holder built once per inflated view, then rebinds each shown field on every call.
 * Tapping the vote label goes through ForumTools, whose callback adjusts the message's count and
 * flag and then calls notifyNoUpdateImg, so all rows redraw while the shared updateImg flag keeps
 * their images from reloading. Tapping the comment count hands the message and forum id to
 * ForumRatingModule through its static fields before the next screen opens. The delete icon
 * appears only when isMySelfForum returns true and passes the row's message to deleteMsg.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.dazibao.DazibaoPicturesAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageXingAdapter extends ForumMessageBaseAdapter {

    /**
     * Shared by every row and read in getView before the grid adapter is set and before the user
     * icon is loaded; it is true by default and false only between a notifyNoUpdateImg call and
     * its posted reset.
     */
    private boolean updateImg = true;

    /**
     * Redraws every row while image loading is off, then turns it back on. The flag is reset in a
     * posted message, which the layout that notifyDataSetChanged asks for holds back until the
     * rows are rebound, so those rows skip resetting the grid adapter and reloading the user icon.
     * This lets a vote refresh its counts without the images flickering.
     */
    final void notifyNoUpdateImg(boolean flag) {
        updateImg = flag;
        notifyDataSetChanged();
        // The no-argument Handler uses the calling thread's Looper, so this method must run on a
        // thread that has one, such as the UI thread that delivers the vote callbacks.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateImg = true;
            }
        });
    }

    private void sortDesc(List<ForumMessage> messages) {
        ForumMessage.insertSort(messages, true);
    }

    /**
     * The list is kept by reference, so sorting it here reorders the caller's list too. No
     * notifyDataSetChanged is sent from here, so the list shows the new messages only after a
     * later notify.
     */
    @Override
    public void setMessages(List<ForumMessage> messages2) {
        messages = messages2;
        sortDesc(messages);
    }

    public ForumMessageXingAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the row's child views so that findViewById runs only when a row is first inflated.
     * Each holder also owns one ForumPictureAdapter, which is reused every time the row is rebound
     * to another message.
     */
    static class DazibaoViewHolder {
        public SpotliveImageView user_img;
        public com.dalrator.sdk.ui.view.TextView_Login userName_txt;
        // 侧
        public com.dalrator.sdk.ui.view.TextView_Login userProvide_txt;

        // 头
        public com.dalrator.sdk.ui.view.TextView_Login title;
        // 区域
        public com.dalrator.sdk.ui.view.TextView_Login description;
        // 尾
        public TextView dianzan;
        public TextView rate;
        public com.dalrator.sdk.ui.view.DalratorGridView dalratorGridView;
        public DazibaoPicturesAdapter dazibaoPicturesAdapter;

        public TextView count;

        public RatingBar ratingBar;

        public ForumPictureAdapter forumPictureAdapter;
        public ImageView delete_img;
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

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        final DazibaoViewHolder holder;
        // Everything in this branch is the same for every row, so it is done once per inflated
        // view: lookups, text sizes, colours, grid spacing and placeholder labels. Binding below
        // overwrites the placeholders whenever the message is not null.
        if (convertView == null) {
            holder = new DazibaoViewHolder();
            convertView = (LinearLayout) View.inflate(context,
                    A.Y("R.layout.xing_forum_list_item"), null);
            convertView.findViewById(
                    A.Y("R.id.xing_forum_list_item_space"))
                    .setVisibility(View.VISIBLE);
            holder.user_img = (SpotliveImageView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_user_img"));
            holder.user_img.setLayoutParams(userIconP);

            holder.delete_img = (ImageView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_delete_img"));

            holder.userName_txt = (com.dalrator.sdk.ui.view.TextView_Login) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_user_name"));
            holder.userName_txt.setTextSize(textSize);
            holder.userProvide_txt = (com.dalrator.sdk.ui.view.TextView_Login) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_user_privode"));
            // The date line and the three counters use a size two below textSize, for example 12
            // when textSize is 14.
            holder.userProvide_txt.setTextSize(textSize - 2);
            holder.title = (com.dalrator.sdk.ui.view.TextView_Login) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_title"));
            holder.description = (com.dalrator.sdk.ui.view.TextView_Login) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_txt"));
            holder.dalratorGridView = (com.dalrator.sdk.ui.view.DalratorGridView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_gridview"));
            holder.count = (TextView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_count"));
            holder.dianzan = (TextView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_zan"));
            holder.rate = (TextView) convertView
                    .findViewById(A.Y("R.id.xing_forum_list_item_rate"));

            holder.count.setTextSize(textSize - 2);
            holder.dianzan.setTextSize(textSize - 2);
            holder.rate.setTextSize(textSize - 2);
            holder.userProvide_txt.setTextColor(Palette.secondText);
            holder.count.setTextColor(Palette.secondText);
            holder.dianzan.setTextColor(Palette.price);
            holder.rate.setTextColor(Palette.secondText);
            holder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
            holder.dalratorGridView.setVerticalSpacing(gridViewSpace);

            holder.forumPictureAdapter = new ForumPictureAdapter(context);

            holder.userName_txt.setTextColor(Palette.price);
            holder.title.setTextColor(0xff000000);
            holder.count.setText("得票数(0)");
            holder.rate.setText("评论(0)");
            holder.dianzan.setText("投一票");

            convertView.setTag(holder);
        } else {
            holder = (DazibaoViewHolder) convertView.getTag();
        }
        // Every field that binding shows or hides is set in both branches, because a recycled row
        // still carries the previous message's texts and visibility.
        final ForumMessage forumMessage = messages.get(position);
        // Half the screen width is the size passed in when a lone image is measured below.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / 2;


        if (forumMessage != null) {
            int totalStars = forumMessage.getTotalStars();
            holder.count.setText("得票数(" + totalStars + ")");

            int nbComments = forumMessage.getNbComments();
            holder.rate.setText("评论(" + nbComments + ")");

            if (forumMessage.isBeDianzan()) {
                holder.dianzan.setText("已投票");
            } else {
                holder.dianzan.setText("投一票");
            }

            List<MerchantsImage> imgList = forumMessage.getImages();
            // The padding equals the column spacing, so a grid of n columns needs n widths plus n
            // + 1 spacings, which is where the "* 3" in the two-column widths below comes from.
            holder.dalratorGridView
                    .setPadding(gridViewSpace, gridViewSpace, gridViewSpace,
                            gridViewSpace);
            if (imgList == null || imgList.size() == 0) {
                holder.dalratorGridView.setVisibility(View.GONE);
            } else {
                holder.dalratorGridView.setVisibility(View.VISIBLE);
                holder.forumPictureAdapter.setImages(imgList);
                LayoutParams tempParams;
                // A single image keeps the display size computed from the image and half the
                // screen width. The grid is made exactly one column wide, with a spacing on each
                // side plus one more.
                if (imgList.size() == 1) {
                    BitmapDisplaySize bitmapDisplaySize = MousekeTools
                            .getBitmapDisplaySizeFromMerchantsImageAndHeight(
                                    width, imgList.get(0));
                    tempParams = new LayoutParams(
                            bitmapDisplaySize.getWidth() + gridViewSpace * 3,
                            LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(tempParams);
                    holder.dalratorGridView.setColumnWidth(bitmapDisplaySize
                            .getWidth());
                    holder.forumPictureAdapter.setImageItemSize(
                            bitmapDisplaySize.getWidth(),
                            bitmapDisplaySize.getHeight());
                } else if (imgList.size() == 2) {
                    // Example: a screen 720 wide, gridViewSpace 10 and cloum 3 give (720 - 40) / 3
                    // = 226 per image, and a grid 226 * 2 + 30 = 482 wide, which holds two square
                    // cells per row.
                    int tempW = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum;
                    tempParams = new LayoutParams(tempW * 2 + gridViewSpace * 3,
                            LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(tempParams);
                    holder.dalratorGridView.setColumnWidth(tempW);
                    holder.forumPictureAdapter.setImageItemSize(tempW, tempW);
                } else if (imgList.size() == 4) {
                    int tempW = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum;
                    tempParams = new LayoutParams(tempW * 2 + gridViewSpace * 3,
                            LayoutParams.WRAP_CONTENT);
                    holder.dalratorGridView.setLayoutParams(tempParams);
                    holder.dalratorGridView.setColumnWidth(tempW);
                    holder.forumPictureAdapter.setImageItemSize(tempW, tempW);
                } else {
                    // Three images, or five or more, use a full-width centred grid, with cells one
                    // pixel narrower than in the two- and four-image cases, for example 225
                    // instead of 226.
                    int tempW = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum - 1;
                    tempParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    tempParams.gravity = Gravity.CENTER;
                    holder.dalratorGridView.setLayoutParams(tempParams);
                    holder.dalratorGridView.setColumnWidth(tempW);
                    holder.forumPictureAdapter.setImageItemSize(tempW, tempW);
                }
                // When updateImg is false, the grid keeps the adapter it already has, so a vote
                // refresh does not rebuild the picture cells.
                if (updateImg) holder.dalratorGridView
                        .setAdapter(holder.forumPictureAdapter);
            }
            // The title is trimmed before the empty test but the text is not, so a title of only
            // spaces is hidden while a text of only spaces is still shown.
            String messageTitle = forumMessage.getTitle().trim();

            String detail = forumMessage.getMessage();
            if (messageTitle.equals("")) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(messageTitle);
            }
            if (detail.equals("")) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(detail);
            }

            // The creation date goes into the line under the name and is hidden with it when the
            // message has no current user.
            holder.userProvide_txt.setText(MousekeTools
                    .getDateFromTime(forumMessage.getCreated()));

            // set user
            final UserInfo currentUser = forumMessage.getCurrentUser();
            if (currentUser != null) {
                holder.user_img.setVisibility(View.VISIBLE);
                holder.userName_txt.setVisibility(View.VISIBLE);
                holder.userProvide_txt.setVisibility(View.VISIBLE);
                // Like the grid adapter, the icon is reloaded only while updateImg is true; the
                // name is always rebound.
                if (updateImg) currentUser.showPersonImg(holder.user_img, true, true);
                holder.userName_txt.setText(currentUser.getDisplayName());
            } else {
                holder.user_img.setVisibility(View.GONE);
                holder.userName_txt.setVisibility(View.GONE);
                holder.userProvide_txt.setVisibility(View.GONE);
            }

        }
        // Listeners are replaced on every bind, so a recycled row never keeps the handler from its
        // earlier position. The vote and comment handlers look the message up by position when
        // they are tapped, not when the row was bound.
        holder.dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler in this row runs only when AvoidDoubleClick.clickAble() returns
                // true.
                if (AvoidDoubleClick.clickAble()) {
                    // 投票
                    ForumTools.dianZanForMessage(context,
                            messages.get(position), forumId,
                            new ForumTools.DianZanListener() {

                                @Override
                                public void onLocalModifyOk() {
                                    // The label is changed on this holder right away.
                                    // notifyNoUpdateImg then rebinds every row from the updated
                                    // message, without reloading images.
                                    holder.dianzan.setText("已投票");
                                    int totalStars = messages.get(position)
                                            .getTotalStars() + 1;
                                    messages.get(position).setTotalStars(
                                            totalStars);
                                    messages.get(position).setiStarThis(true);
                                    notifyNoUpdateImg(false);
                                }

                                @Override
                                public void onLocalModifyCancel() {
                                    holder.dianzan.setText("投一票");
                                    // The count is clamped at zero, so a cancel on a message
                                    // showing 0 votes gives 0 - 1 = -1, which is stored as 0.
                                    int totalStars = messages.get(position)
                                            .getTotalStars() - 1;
                                    totalStars = totalStars < 0 ? 0
                                            : totalStars;
                                    messages.get(position).setTotalStars(
                                            totalStars);
                                    messages.get(position).setiStarThis(false);
                                    notifyNoUpdateImg(false);
                                }
                            });
                }
            }
        });
        holder.rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // 跳转到新层
                    ForumRatingModule.forumMessage = messages.get(position);
                    ForumRatingModule.currentForumId = forumId;
                    MousekeTools.displayNextUi(null, null,
                            10097, "", null, SpotLiveEngine.userInfo,
                            context);
                }
            }
        });
        // Because the delete icon's visibility is set on every bind, a recycled row never shows it
        // for someone else's message.
        if (isMySelfForum(forumMessage)) {
            holder.delete_img.setVisibility(View.VISIBLE);
        } else {
            holder.delete_img.setVisibility(View.GONE);
        }
        holder.delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The message captured when the row was bound is deleted, not one looked up by
                    // position at tap time as in the other two handlers.
                    deleteMsg(forumMessage);
                }
            }
        });
        return convertView;
    }

}
