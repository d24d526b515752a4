/*
 * Binds a list of forum messages to reusable rows, one layout per row. A row is either a compact
 * pinned header or a full entry with subtitle, author, date and an optional thumbnail. The choice
 * is made from the message's tagged count and the showAllSame flag. Child views are cached in a
 * ViewHolder kept as the row's tag. Inherited fields (messages, context, textSize, forumId) supply
 * the data and styling. A click on a row passes its message and the forum id to the inherited
 * rateForum.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ForumMessageLoveCityAdapter extends ForumMessageBaseAdapter {

    /**
     * When true, tagged messages are drawn like ordinary rows, with no pinned label and with their
     * details shown.
     */
    private boolean showAllSame = false;

    /**
     * Holds the row's child views found once at inflation and is stored as the row's tag, so
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView title;
        SpotliveImageView firstImg;
        TextView subtitle;
        TextView name;
        TextView date;

        TextView top;
    }

    /**
     * A single LayoutParams instance built in the constructor and set on every row's thumbnail.
     */
    private LinearLayout.LayoutParams imgP;

    public ForumMessageLoveCityAdapter(Context ctx) {
        super(ctx);

        // The thumbnail is a quarter of the screen wide with a 4:3 ratio; on a 1080-pixel screen
        // that is 270 by 202, since 270 * 3 / 4 truncates.
        int imgWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int imgHeight = imgWidth * 3 / 4;
        imgP = new LinearLayout.LayoutParams(imgWidth, imgHeight);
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

    /**
     * New rows are inflated and styled once, while recycled rows reuse their holder; the
     * per-message part below then sets every view's visibility.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    A.Y("R.layout.forum_lovecity_item"), null);

            holder.title = (TextView) convertView
                    .findViewById(A.Y("R.id.forum_lc_title"));
            holder.subtitle = (TextView) convertView
                    .findViewById(A.Y("R.id.forum_lc_subtitle"));
            holder.name = (TextView) convertView
                    .findViewById(A.Y("R.id.forum_lc_name"));
            holder.date = (TextView) convertView
                    .findViewById(A.Y("R.id.forum_lc_date"));
            holder.firstImg = (SpotliveImageView) convertView
                    .findViewById(A.Y("R.id.forum_lc_img"));
            holder.top = (TextView) convertView
                    .findViewById(A.Y("R.id.forum_lc_top"));

            holder.firstImg.setLayoutParams(imgP);
            holder.firstImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

            holder.title.setSingleLine();
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            holder.subtitle.setLines(2);
            holder.subtitle.setEllipsize(TextUtils.TruncateAt.END);

            // Sizes are relative to the inherited textSize; with 14 the pinned label is 14, the
            // title 15 and the other texts 13.
            holder.top.setTextSize(textSize);
            holder.title.setTextSize(textSize + 1);
            holder.subtitle.setTextSize(textSize - 1);
            holder.name.setTextSize(textSize - 1);
            holder.date.setTextSize(textSize - 1);

            holder.title.setTextColor(Color.BLACK);
            holder.subtitle.setTextColor(Palette.secondText);
            holder.name.setTextColor(Palette.secondText);
            holder.date.setTextColor(Palette.secondText);

            holder.top.setTextColor(DalratorConfSetting.app_title_color);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        ForumMessage msg = (ForumMessage) messages.get(position);
        // Tagged messages with showAllSame off show only the pinned label and the title, with the
        // label background taken from the configured title-bar colour.
        if (msg.getTagged() > 0 && !showAllSame) {
            holder.top.setVisibility(View.VISIBLE);
            holder.top.setText("置顶");
            holder.top.setBackgroundColor(DalratorConfSetting.app_title_layout_color);

            holder.subtitle.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.firstImg.setVisibility(View.GONE);
        } else {
            // Each view hidden in the pinned branch is made visible again here, because a recycled
            // row may last have shown a pinned message.
            holder.top.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);

            holder.subtitle.setText(msg.getMessage());
            UserInfo user = msg.getCurrentUser();
            // With no user the name is cleared, so a recycled row does not show the previous
            // author.
            if (user != null) {
                holder.name.setText(user.getShowName(true));
            } else {
                holder.name.setText("");
            }
            holder.date.setText(MousekeTools.getDateFromTime(msg.getCreated()));

            MerchantsImage firstImg = msg.getFirstImg();
            // With no first image the thumbnail is hidden, so it does not keep a previous row's
            // picture.
            if (firstImg == null) {
                holder.firstImg.setVisibility(View.GONE);
            } else {
                holder.firstImg.setVisibility(View.VISIBLE);
                MerchantsImage.showPimgthumb(firstImg, holder.firstImg);
            }
        }

        // The title is set for both pinned and ordinary rows.
        holder.title.setText(msg.getTitle());

        // A new listener is attached on each bind; it reads messages at the captured position when
        // clicked, not the message bound now.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble())
                    return;
                rateForum((ForumMessage) messages.get(position), forumId);
            }
        });

        return convertView;
    }

    public void setShowAllSame(boolean showAllSame) {
        this.showAllSame = showAllSame;
    }
}
