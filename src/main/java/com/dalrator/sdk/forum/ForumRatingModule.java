/*
 * Opens through code 10097. setAndStart reads the message from the static forumMessage, fills the
 * head view with its author, title, text and a grid of its pictures, and starts the rating list
 * for it. After a rating is sent, afterRate bumps the comment count on that same message object.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

/**
 * A forum message with its ratings: stars, comments and pictures given to it, and the form to
 * rate it. The lists set the message and its forum before they open it (10097).
 */
public class ForumRatingModule extends RateWithImageModule {

	/**
	 * Must be set before the module opens; it is read once in setAndStart.
	 */
	public static ForumMessage forumMessage;
	public static long currentForumId;

	private ForumMessage message;

	public ForumRatingModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		// Only the reference is copied, so this screen and the list that set forumMessage share
		// one object. A null forumMessage fails at message.getId() below.
		message = forumMessage;
		setTitle(A.Y("R.string.forum_rating_title"));
		// The ratings are keyed by the kind "forum" and the message id as text.
		showRating("forum", String.valueOf(message.getId()), true, null);
		View view = View.inflate(context, A.Y("R.layout.forum_rating_head"), head);
		// A message with no user shows an empty name.
		UserInfo user = message.getCurrentUser();
		((TextView) view.findViewById(A.Y("R.id.forum_rating_name"))).setText(user == null ? "" : user.getDisplayName());
		((TextView) view.findViewById(A.Y("R.id.forum_rating_title"))).setText(message.getTitle());
		((TextView) view.findViewById(A.Y("R.id.forum_rating_text"))).setText(message.getMessage());
		DalratorGridView grid = (DalratorGridView) view.findViewById(A.Y("R.id.forum_rating_pictures"));
		// Four cells fit the screen width. For example, a width of 1080 gives square cells of 270
		// pixels.
		int size = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		ForumPictureAdapter pictures = new ForumPictureAdapter(context);
		pictures.setImages(message.getImages());
		pictures.setImageItemSize(size, size);
		// The column width equals the cell width, so each cell fills its column.
		grid.setColumnWidth(size);
		grid.setAdapter(pictures);
	}

	/**
	 * The list the message came from shows one rating more.
	 */
	@Override
	protected void afterRate() {
		// This changes the object the opening list holds, so no reload is needed for the new count
		// to show.
		message.setNbComments(String.valueOf(message.getNbComments() + 1));
	}
}
