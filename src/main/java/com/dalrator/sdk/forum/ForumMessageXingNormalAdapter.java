/*
 * Binds forum messages into list rows. Each row shows the author's avatar and name, a creation
 * date, the title, optional body text and an image grid sized by how many images the message has,
 * plus dianzan, pingjia, share and delete actions. getView builds the views once per recycled row,
 * caches them in a DazibaoViewHolder, then rebinds them from messages at the given position on
 * every call. A dianzan click goes through ForumTools.dianZanForMessage, and its callbacks change
 * the message's star count and flag. They then refresh through notifyNoUpdateImg(false), whose
 * updateImg flag skips image reloading for that one refresh.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.dalrator.sdk.ui.module.dazibao.DazibaoViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.List;

public class ForumMessageXingNormalAdapter extends ForumMessageBaseAdapter {

    /**
     * Gates both the grid's setAdapter call and the avatar load in getView; it is false only
     * between a notifyNoUpdateImg(false) call and the reset it posts.
     */
    private boolean updateImg = true;
    /**
     * One LayoutParams instance built in the constructor and shared by the three action icons of
     * every row.
     */
    private LinearLayout.LayoutParams iconParams;

    public ForumMessageXingNormalAdapter(Context context) {
        super(context);
        // The icon side is one eleventh of the screen width with integer division, e.g. a 1080 px
        // screen gives 1080 / 11 = 98 px squares.
        int iconW = SpotliveTabBarRootActivity.getScreenWidth()
                / 11;
        iconParams = new LinearLayout.LayoutParams(iconW, iconW);

    }

    // Refreshes the list; with false the images are not reloaded during this refresh
    final void notifyNoUpdateImg(boolean updateImg) {
        this.updateImg = updateImg;
        // The flag is assigned before the notify, so the rebind that this call triggers sees the
        // value that was passed in.
        notifyDataSetChanged();
        // Restored once the rows are rebound (the layout that notifyDataSetChanged asked for holds
        // this message back), so that every other refresh reloads images as usual.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, such as the UI thread. The reset is unconditional, so a
                // call with true also ends with true.
                ForumMessageXingNormalAdapter.this.updateImg = true;
            }
        });
    }

    @Override
    public void clear() {
        super.clear();

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the message; getView and the click handlers read
        // messages directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DazibaoViewHolder holder;
        // This branch runs only for a fresh row. Anything set here (sizes, colours, clickability,
        // fixed visibility) stays on the recycled view, so per-message data must be rebound below
        // on every call.
        if (convertView == null) {
            holder = new DazibaoViewHolder();
            LinearLayout layout = (LinearLayout) View.inflate(context,
                    A.Y("R.layout.forum_normal_list"), null);
            layout.findViewById(A.Y("R.id.forum_normal_item_space"))
                    .setVisibility(View.VISIBLE);
            // userIconP, textSize and gridViewSpace are fields of the base adapter.
            holder.user_img = (SpotliveImageView) layout
                    .findViewById(A.Y("R.id.forum_normal_user_img"));
            holder.user_img.setLayoutParams(userIconP);
            holder.delete_img = (ImageView) layout.findViewById(A
                    .Y("R.id.forum_normal_delete_img"));
            holder.userName_txt = (TextView_Login) layout
                    .findViewById(A.Y("R.id.forum_normal_user_name"));
            holder.userName_txt.setTextSize(textSize);
            holder.userProvide_txt = (TextView_Login) layout
                    .findViewById(A.Y("R.id.forum_normal_user_privode"));
            // The date line is drawn two text-size units smaller than the user name.
            holder.userProvide_txt.setTextSize(textSize - 2);
            holder.title = (TextView_Login) layout
                    .findViewById(A.Y("R.id.forum_normal_item_title"));
            holder.description = (TextView_Login) layout
                    .findViewById(A.Y("R.id.forum_normal_item_txt"));
            holder.dalratorGridView = (DalratorGridView) layout
                    .findViewById(A.Y("R.id.forum_normal_item_gridview"));
            holder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
            holder.dalratorGridView.setVerticalSpacing(gridViewSpace);

            // Each row owns its own picture adapter; every bind feeds it the current message's
            // images.
            holder.forumPictureAdapter = new ForumPictureAdapter(context);
            holder.userName_txt.setTextColor(Palette.price);
            holder.title.setTextColor(Color.BLACK);

            holder.pingjia_img = (ImageView) layout
                    .findViewById(A.Y("R.id.dazibao_pingjia_img"));
            holder.pingjia_txt = (TextView_Login) layout
                    .findViewById(A.Y("R.id.dazibao_pingjia_txt"));
            // The pingjia and share labels are made clickable because each gets its own listener
            // further down.
            holder.pingjia_txt.setEnabled(true);
            holder.pingjia_txt.setClickable(true);
            holder.share_img = (ImageView) layout
                    .findViewById(A.Y("R.id.dazibao_share_img"));
            holder.share_txt = (TextView_Login) layout
                    .findViewById(A.Y("R.id.dazibao_share_txt"));
            holder.share_txt.setEnabled(true);
            holder.share_txt.setClickable(true);
            holder.dianzan_img = (ImageView) layout
                    .findViewById(A.Y("R.id.dazibao_dianzan_img"));
            holder.dianzan_txt = (TextView_Login) layout
                    .findViewById(A.Y("R.id.dazibao_dianzan_txt"));

            holder.share_img.setLayoutParams(iconParams);
            holder.pingjia_img.setLayoutParams(iconParams);
            holder.dianzan_img.setLayoutParams(iconParams);

            holder.dianzan_txt.setVisibility(View.VISIBLE);
            holder.share_txt.setVisibility(View.VISIBLE);
            holder.pingjia_txt.setVisibility(View.VISIBLE);
            // The holder is stored as the view's tag so that recycled rows skip the findViewById
            // lookups.
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (DazibaoViewHolder) convertView.getTag();
        }

        final ForumMessage msg = (ForumMessage) messages.get(position);

        int dianzan = msg.getTotalStars();
        // A zero count shows a fixed label in place of the number; 5 stars show "5".
        String str_dianzan = dianzan == 0 ? "赞" : "" + dianzan;
        holder.dianzan_txt.setText(str_dianzan);

        int pinglun = msg.getNbComments();
        String str_pingliun = pinglun == 0 ? "评论" : pinglun + "";
        holder.pingjia_txt.setText(str_pingliun);

        // Half the screen width, passed to MousekeTools as the size used to compute a single
        // image's display dimensions.
        int loadSize = SpotliveTabBarRootActivity.getScreenWidth() / 2;
        if (msg != null) {
            List<MerchantsImage> images = msg.getImages();
            // The padding is reapplied on every bind because the grid view is recycled along with
            // its row.
            holder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace,
                    gridViewSpace, gridViewSpace);
            if (images != null && images.size() != 0) {
                holder.dalratorGridView.setVisibility(View.VISIBLE);
                holder.forumPictureAdapter.setImages(images);
                int size = images.size();
                // A single image gets a one-column grid as wide as its computed display width plus
                // three spacings, and its item size takes both dimensions from displaySize.
                if (size == 1) {
                    BitmapDisplaySize displaySize = MousekeTools
                            .getBitmapDisplaySizeFromMerchantsImageAndHeight(
                                    loadSize, images.get(0));

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            displaySize.getWidth() + gridViewSpace * 3,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    holder.dalratorGridView.setLayoutParams(param);
                    holder.dalratorGridView.setColumnWidth(displaySize.getWidth());
                    holder.forumPictureAdapter.setImageItemSize(
                            displaySize.getWidth(),
                            displaySize.getHeight());

                } else if (size == 2) {
                    // Two images share the column width (screen − space × (cloum + 1)) / cloum.
                    // With a 1080 px screen, space 10 and cloum 3 that is (1080 − 40) / 3 = 346,
                    // and the grid is 346 × 2 + 30 = 722 px wide, square items.
                    int gridviewWidth = (SpotliveTabBarRootActivity
                            .getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum;

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            gridviewWidth * 2 + gridViewSpace * 3,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    holder.dalratorGridView.setLayoutParams(param);
                    holder.dalratorGridView.setColumnWidth(gridviewWidth);
                    holder.forumPictureAdapter.setImageItemSize(gridviewWidth,
                            gridviewWidth);
                } else if (size == 4) {
                    // Four images use the same sizing as two, so the grid is only wide enough for
                    // two columns of square items.
                    int gridviewWidth = (SpotliveTabBarRootActivity
                            .getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum;

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            gridviewWidth * 2 + gridViewSpace * 3,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    holder.dalratorGridView.setLayoutParams(param);
                    holder.dalratorGridView.setColumnWidth(gridviewWidth);
                    holder.forumPictureAdapter.setImageItemSize(gridviewWidth,
                            gridviewWidth);
                } else {
                    // Any other count (three, or five and more) fills the parent width, centred,
                    // with columns one pixel narrower than the computed width, e.g. 346 becomes
                    // 345.
                    int gridviewWidth = (SpotliveTabBarRootActivity
                            .getScreenWidth() - gridViewSpace * (cloum + 1))
                            / cloum - 1;

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.CENTER;

                    holder.dalratorGridView.setLayoutParams(param);
                    holder.dalratorGridView.setColumnWidth(gridviewWidth);
                    holder.forumPictureAdapter.setImageItemSize(gridviewWidth,
                            gridviewWidth);
                }
                // When updateImg is false the existing adapter stays on the grid, so the images
                // are not reloaded, even though setImages and the item size were updated above.
                if (updateImg)
                    holder.dalratorGridView.setAdapter(holder.forumPictureAdapter);

            } else {
                // Covers both a null image list and an empty one.
                holder.dalratorGridView.setVisibility(View.GONE);
            }
            holder.title.setText(msg.getTitle());
            String msgContent = msg.getMessage();

            // getMessage() must not return null here, since equals is called on it; an empty
            // string hides the description view.
            if (msgContent.equals("")) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(msgContent);
            }

            holder.userProvide_txt.setText(MousekeTools.getDateFromTime(msg
                    .getCreated()));

            UserInfo currentInfo = msg.getCurrentUser();
            // Without a current user, the avatar, the name and the date line are all hidden.
            if (currentInfo != null) {
                holder.user_img.setVisibility(View.VISIBLE);
                holder.userName_txt.setVisibility(View.VISIBLE);
                holder.userProvide_txt.setVisibility(View.VISIBLE);
                // The avatar is loaded only on normal refreshes; the name text is always rebound.
                if (updateImg)
                    currentInfo.showPersonImg(holder.user_img, true, true);
                holder.userName_txt.setText(currentInfo.getDisplayName());
            } else {
                holder.user_img.setVisibility(View.GONE);
                holder.userName_txt.setVisibility(View.GONE);
                holder.userProvide_txt.setVisibility(View.GONE);
            }

        }

        // Listeners are reattached on every bind because rows are recycled; each closure captures
        // this call's msg, position and holder.
        holder.user_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the double-click guard and the base class's userIconCanClick flag must
                // allow the click.
                if (!AvoidDoubleClick.clickAble())
                    return;
                if (!userIconCanClick)
                    return;

                // The forum id and the message's users are handed to PersonalSpaceModule through
                // static fields before displayNextUi is called.
                PersonalSpaceModule.forumId = forumId;
                PersonalSpaceModule.currentInfo = msg.getCurrentUser();
                PersonalSpaceModule.relatedUsers = msg.getUserInfos();
                MousekeTools.displayNextUi(null, null,
                        10112, "", null,
                        SpotLiveEngine.userInfo, context);
            }
        });

        // The icon is reset from isBeDianzan on every bind, so a recycled row never keeps the
        // previous message's state.
        if (((ForumMessage) messages.get(position)).isBeDianzan())
            holder.dianzan_img
                    .setImageResource(A.Y("R.drawable.dianzan_yes"));
        else {
            holder.dianzan_img.setImageResource(A.Y("R.drawable.dianzan_no"));
        }

        holder.dianzan_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                // The message is read from messages at click time, not taken from the msg captured
                // at bind time.
                ForumTools.dianZanForMessage(context,
                        (ForumMessage) messages.get(position),
                        forumId, new ForumTools.DianZanListener() {

                            @Override
                            public void onLocalModifyOk() {
                                // The icon is switched and animated on this row's holder at once,
                                // before the list refresh below rebinds the count text.
                                holder.dianzan_img
                                        .setImageResource(A.Y("R.drawable.dianzan_yes"));
                                holder.dianzan_img.startAnimation(AnimationUtils
                                        .loadAnimation(context,
                                                A.Y("R.anim.dianzan_anim")));
                                int stars = ((ForumMessage) messages.get(position))
                                        .getTotalStars();
                                // The model is updated first, so that the rebind triggered by
                                // notifyNoUpdateImg reads the new total and flag.
                                stars += 1;
                                ((ForumMessage) messages.get(position))
                                        .setTotalStars(stars);
                                ((ForumMessage) messages.get(position))
                                        .setiStarThis(true);
                                // Rebinds the rows so the count text updates, while grid adapters
                                // and avatars are left as they are.
                                notifyNoUpdateImg(false);
                            }

                            @Override
                            public void onLocalModifyCancel() {
                                holder.dianzan_img
                                        .setImageResource(A.Y("R.drawable.dianzan_no"));
                                holder.dianzan_img.startAnimation(AnimationUtils
                                        .loadAnimation(context,
                                                A.Y("R.anim.dianzan_anim")));
                                // The decremented total is clamped at zero: a count of 0 gives −1
                                // and is stored as 0.
                                int stars = ((ForumMessage) messages.get(position))
                                        .getTotalStars() - 1;
                                if (stars < 0)
                                    stars = 0;
                                ((ForumMessage) messages.get(position))
                                        .setTotalStars(stars);
                                ((ForumMessage) messages.get(position))
                                        .setiStarThis(false);
                                notifyNoUpdateImg(false);
                            }
                        });
            }
        });

        // The pingjia icon and its label both route to the base class's rateForum with the current
        // message and forumId.
        holder.pingjia_img.setImageResource(A.Y("R.drawable.rating_send"));

        holder.pingjia_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                rateForum((ForumMessage) messages.get(position), forumId);

            }
        });

        holder.pingjia_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                rateForum((ForumMessage) messages.get(position), forumId);

            }
        });

        // The share icon is reset on each bind; the icon and its label both open the share
        // activity with null extra arguments.
        holder.share_img
                .setImageResource(A.Y("R.drawable.dazibao_share_before"));

        holder.share_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                SpotLiveEngine.startShareActivity(
                        context, null, null);
            }
        });

        holder.share_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                SpotLiveEngine.startShareActivity(
                        context, null, null);
            }
        });

        // The share label is a fixed text, unlike the two count labels.
        holder.share_txt.setText("分享");

        // The delete icon is shown only for messages that isMySelfForum accepts; its click passes
        // the bound msg to deleteMsg.
        if (isMySelfForum(msg))
            holder.delete_img.setVisibility(View.VISIBLE);
        else
            holder.delete_img.setVisibility(View.GONE);
        holder.delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;

                deleteMsg(msg);

            }
        });

        // Returns either the newly inflated layout or the recycled view, now bound to this
        // position.
        return convertView;
    }

}
