/*
 * Bundles the views of one post row in public fields, so an adapter can find them once and keep
 * them with the row. The picture grid is filled through forumPictureAdapter.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.widget.ImageView;

import com.dalrator.sdk.forum.ForumPictureAdapter;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

/**
 * The views of a post's row: the poster, the text, the pictures and the like, rate and share
 * actions.
 */
public class DazibaoViewHolder {
	public SpotliveImageView user_img;
	public TextView_Login userName_txt;
	public TextView_Login userProvide_txt;
	public TextView_Login title;
	public TextView_Login description;
	public DalratorGridView dalratorGridView;
	public ForumPictureAdapter forumPictureAdapter;
	public ImageView delete_img;
	/**
	 * Like, rate and share each pair an icon with the text beside it.
	 */
	public ImageView dianzan_img;
	public TextView_Login dianzan_txt;
	public ImageView pingjia_img;
	public TextView_Login pingjia_txt;
	public ImageView share_img;
	public TextView_Login share_txt;
}
