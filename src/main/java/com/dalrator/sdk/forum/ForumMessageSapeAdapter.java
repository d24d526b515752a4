/*
 * Binds forum messages into list rows, each showing the author's avatar, name and creation time,
 * the message text, a grid of attached pictures, counters and buttons for dianzan, pingjia and
 * sharing, and a delete icon. getView builds a DazibaoViewHolder once per new row, then rebinds
 * every field and listener from messages on each call, so a recycled row does not keep another
 * message's state. The picture grid's layout depends on how many images a message has. Dianzan
 * clicks go through ForumTools and change the star count and flag on the message in place. They
 * then call notifyNoUpdateImg(false), so the rebind redraws counts while updateImg is false and
 * skips reloading images.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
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

public class ForumMessageSapeAdapter extends ForumMessageBaseAdapter {
	/**
	 * Read by getView: when false, rows keep their current picture adapter and avatar instead of
	 * reloading them. It is true except between notifyNoUpdateImg setting it false and the posted
	 * reset.
	 */
	private boolean updateImg = true;
	private LinearLayout.LayoutParams iconParams;

	public ForumMessageSapeAdapter(Context context) {
		super(context);
		// Each action icon is a square one eleventh of the screen width, e.g. 1080 / 11 = 98
		// pixels with integer division. It is computed once here because every row shares this one
		// params object.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 11;
		iconParams = new LinearLayout.LayoutParams(width, width);
	}

	/**
	 * Sets the image-refresh flag for the layout that notifyDataSetChanged asks for, then resets
	 * it to true in a message that this layout holds back until the rows are rebound. Passing
	 * false makes the rebuilt rows skip resetting the picture grid adapter and reloading the
	 * avatar, so a like toggle redraws counts without reloading images.
	 */
	final void notifyNoUpdateImg(boolean update) {
		updateImg = update;
		super.notifyDataSetChanged();
		// A Handler built with no arguments uses the calling thread's Looper, so the reset below
		// runs only after the current message finishes, not at once.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				updateImg = true;
			}
		});
	}

	public void clear() {
		super.clear();
	};

	/**
	 * The row count comes straight from messages, with no extra header or footer rows.
	 */
	public int getCount() {
		return messages.size();
	}

	/**
	 * Returns the position boxed, not the message; a caller that wants the ForumMessage must index
	 * messages itself.
	 */
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	/**
	 * Every row reports id 0, so ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final DazibaoViewHolder viewHolder;
		// Inflation and the one-time view setup run only for a new row; a recycled view brings its
		// holder back through the tag set below.
		if (view == null) {
			viewHolder = new DazibaoViewHolder();
			LinearLayout layout = (LinearLayout) View.inflate(context, A.Y("R.layout.forum_sape_item"), null);
			layout.findViewById(A.Y("R.id.forum_sape_item_space")).setVisibility(View.VISIBLE);
			viewHolder.user_img = (SpotliveImageView) layout.findViewById(A.Y("R.id.forum_sape_user_img"));
			viewHolder.user_img.setLayoutParams(userIconP);
			viewHolder.delete_img = (ImageView) layout.findViewById(A.Y("R.id.forum_sape_delete_img"));
			viewHolder.userName_txt = (TextView_Login) layout.findViewById(A.Y("R.id.forum_sape_user_name"));
			viewHolder.userName_txt.setTextSize(textSize);
			viewHolder.userProvide_txt = (TextView_Login) layout.findViewById(A.Y("R.id.forum_sape_user_privode"));
			viewHolder.userProvide_txt.setTextSize(textSize - 2);
			viewHolder.title = (TextView_Login) layout.findViewById(A.Y("R.id.forum_sape_item_title"));
			viewHolder.description = (TextView_Login) layout.findViewById(A.Y("R.id.forum_sape_item_txt"));

			viewHolder.dalratorGridView = (DalratorGridView) layout.findViewById(A.Y("R.id.forum_sape_item_gridview"));
			viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
			viewHolder.dalratorGridView.setVerticalSpacing(gridViewSpace);
			// Each row owns its own ForumPictureAdapter, kept in the holder and refilled with
			// images on every bind.
			viewHolder.forumPictureAdapter = new ForumPictureAdapter(context);
			viewHolder.userName_txt.setTextColor(Palette.themeColor());
			viewHolder.title.setTextColor(Palette.price);

			viewHolder.pingjia_img = (ImageView) layout.findViewById(A.Y("R.id.dazibao_pingjia_img"));
			viewHolder.pingjia_txt = (TextView_Login) layout.findViewById(A.Y("R.id.dazibao_pingjia_txt"));
			viewHolder.pingjia_txt.setEnabled(true);
			viewHolder.pingjia_txt.setClickable(true);

			viewHolder.share_img = (ImageView) layout.findViewById(A.Y("R.id.dazibao_share_img"));
			viewHolder.share_txt = (TextView_Login) layout.findViewById(A.Y("R.id.dazibao_share_txt"));
			viewHolder.share_txt.setEnabled(true);
			viewHolder.share_txt.setClickable(true);

			viewHolder.dianzan_img = (ImageView) layout.findViewById(A.Y("R.id.dazibao_dianzan_img"));
			viewHolder.dianzan_txt = (TextView_Login) layout.findViewById(A.Y("R.id.dazibao_dianzan_txt"));

			// All three action icons share iconParams, so they are sized alike.
			viewHolder.share_img.setLayoutParams(iconParams);
			viewHolder.pingjia_img.setLayoutParams(iconParams);
			viewHolder.dianzan_img.setLayoutParams(iconParams);

			viewHolder.dianzan_txt.setVisibility(View.VISIBLE);
			viewHolder.share_txt.setVisibility(View.VISIBLE);
			viewHolder.pingjia_txt.setVisibility(View.VISIBLE);

			// The tag is how the else branch finds the holder when this view is recycled.
			layout.setTag(viewHolder);
			view = layout;
		} else {
			viewHolder = (DazibaoViewHolder) view.getTag();
		}

		// position indexes messages directly, so it must be below getCount().
		final ForumMessage message = messages.get(position);

		// 点赞 显示本条信息的赞的数量
		int dianzanNumber = message.getTotalStars();
		// Concatenating with an empty string turns the int into text; setText with a bare int
		// would be read as a resource id.
		viewHolder.dianzan_txt.setText("" + dianzanNumber);
		// 评价显示 本条信息有多少评论
		int pinglunNumber = message.getNbComments();
		viewHolder.pingjia_txt.setText("" + pinglunNumber);

		// Half the screen width, e.g. 540 on a 1080-pixel screen, is passed with the single image
		// to MousekeTools to get that image's display size.
		int halfWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;

		if (message != null) {
			List<MerchantsImage> merchantsImages = message.getImages();
			viewHolder.dalratorGridView.setPadding(gridViewSpace, gridViewSpace, gridViewSpace, gridViewSpace);

			// A null list is treated the same as an empty one: the grid is hidden completely.
			if (merchantsImages == null || merchantsImages.size() == 0) {
				viewHolder.dalratorGridView.setVisibility(View.GONE);
			} else {
				viewHolder.dalratorGridView.setVisibility(View.VISIBLE);
				viewHolder.forumPictureAdapter.setImages(merchantsImages);

				// 根据图片数量去设置图片格式
				int imgNumber = merchantsImages.size();
				// 单个图片will take the height and width... of the original
				// image orientation
				if (imgNumber == 1) {
					// For one image the grid is as wide as the image's computed display width plus
					// 3 gridViewSpace, with one column of that width, so the picture keeps the
					// size the helper returned instead of a square cell.
					BitmapDisplaySize sizeBean = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndHeight(halfWidth,
							merchantsImages.get(0));
					LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(sizeBean.getWidth() + 3
							* gridViewSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutP);
					viewHolder.dalratorGridView.setColumnWidth(sizeBean.getWidth());
					viewHolder.forumPictureAdapter.setImageItemSize(sizeBean.getWidth(), sizeBean.getHeight());
				} else if (imgNumber == 2) {
					// =2的布局，显示一行两个图片，
					int columnWidth = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
							/ cloum;

					// Two images sit in one row of square cells. The screen width minus cloum + 1
					// gaps is split into cloum columns, and the grid is made only two columns wide
					// plus 3 gaps. For example, with a 1080 screen, gridViewSpace 10 and cloum 3:
					// (1080 - 40) / 3 = 346, so the grid is 346 * 2 + 30 = 722 wide.
					LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(columnWidth * 2 + 3
							* gridViewSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutP);
					viewHolder.dalratorGridView.setColumnWidth(columnWidth);
					viewHolder.forumPictureAdapter.setImageItemSize(columnWidth, columnWidth);

				} else if (imgNumber == 4) {
					// 4 个按正格显示
					int columnWidth = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
							/ cloum;

					// Four images use the same two-column width as two, so they wrap into a 2 by 2
					// square instead of filling cloum columns.
					LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(columnWidth * 2 + 3
							* gridViewSpace, LinearLayout.LayoutParams.WRAP_CONTENT);
					viewHolder.dalratorGridView.setLayoutParams(layoutP);
					viewHolder.dalratorGridView.setColumnWidth(columnWidth);
					viewHolder.forumPictureAdapter.setImageItemSize(columnWidth, columnWidth);

				} else {
					// 使gridView居中，列宽必须得 -1
					int columnWidth = (SpotliveTabBarRootActivity.getScreenWidth() - gridViewSpace * (cloum + 1))
							/ cloum - 1;

					// Three images, or five and more, fill the row width, centered, with cells one
					// pixel narrower than the computed column, e.g. 346 - 1 = 345 in the example
					// above.
					LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutP.gravity = Gravity.CENTER;
					viewHolder.dalratorGridView.setLayoutParams(layoutP);
					viewHolder.dalratorGridView.setColumnWidth(columnWidth);
					viewHolder.forumPictureAdapter.setImageItemSize(columnWidth, columnWidth);
				}

				// When updateImg is false the grid keeps its existing adapter, so images are not
				// reloaded, though the images and item size were still set on that adapter above.
				if (updateImg)
					viewHolder.dalratorGridView.setAdapter(viewHolder.forumPictureAdapter);
			}

			String description = message.getMessage();
			// title is hidden for every message; only the description text is shown.
			viewHolder.title.setVisibility(View.GONE);
			// An empty message body hides the description view instead of leaving a blank line.
			if (description.equals(""))
				viewHolder.description.setVisibility(View.GONE);
			else {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.description.setText(description);
			}

			// 获取创建时间来显示
			viewHolder.userProvide_txt.setText(MousekeTools.getDateFromTime(message.getCreated()));

			UserInfo user = message.getCurrentUser();
			// Without a user, the avatar, name and time are all hidden; the time text set above
			// stays invisible.
			if (user != null) {
				viewHolder.user_img.setVisibility(View.VISIBLE);
				viewHolder.userName_txt.setVisibility(View.VISIBLE);
				viewHolder.userProvide_txt.setVisibility(View.VISIBLE);
				// Avatar loading is skipped under notifyNoUpdateImg(false), which keeps the image
				// already in the view.
				if (updateImg)
					user.showPersonImg(viewHolder.user_img, true, true);
				viewHolder.userName_txt.setText(user.getDisplayName());
			} else {
				viewHolder.user_img.setVisibility(View.GONE);
				viewHolder.userName_txt.setVisibility(View.GONE);
				viewHolder.userProvide_txt.setVisibility(View.GONE);
			}

		}

		// Listeners are set again on every bind so they capture this call's message, position and
		// viewHolder; otherwise a recycled row would act on the message it showed before.
		viewHolder.user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both the shared click throttle and userIconCanClick must allow the click. The
				// static fields on PersonalSpaceModule are filled before displayNextUi, so they
				// hold this message's author and related users when that call runs.
				if (AvoidDoubleClick.clickAble() && userIconCanClick) {
					// 头像点击 跳转到 用户详情页
					PersonalSpaceModule.forumId = forumId;
					PersonalSpaceModule.currentInfo = message.getCurrentUser();
					PersonalSpaceModule.relatedUsers = message.getUserInfos();
					MousekeTools.displayNextUi(null, null, 10112, "", null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});

		// 点赞功能，根据是否赞过显示图标，点击触发点赞行为
		if (messages.get(position).isBeDianzan()) {
			// The icon follows isBeDianzan on each bind, so a recycled row does not keep the
			// previous message's icon.
			viewHolder.dianzan_img.setImageResource(A.Y("R.drawable.dianzan_yes"));
		} else {
			viewHolder.dianzan_img.setImageResource(A.Y("R.drawable.dianzan_no"));
		}

		viewHolder.dianzan_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// ForumTools reports the local outcome through one of the two callbacks below.
					// Each callback updates the count and flag on the message itself, then rebinds
					// without reloading images.
					ForumTools.dianZanForMessage(context, messages.get(position), forumId, new ForumTools.DianZanListener() {

						@Override
						public void onLocalModifyOk() {
							viewHolder.dianzan_img.setImageResource(A.Y("R.drawable.dianzan_yes"));
							viewHolder.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context,
									A.Y("R.anim.dianzan_anim")));
							// The count is read from the message, raised and stored back, e.g. 7
							// becomes 8, so the next rebind shows the new number.
							int newDianzanNumber = messages.get(position).getTotalStars();
							newDianzanNumber++;
							messages.get(position).setTotalStars(newDianzanNumber);
							messages.get(position).setiStarThis(true);
							notifyNoUpdateImg(false);
						}

						@Override
						public void onLocalModifyCancel() {
							viewHolder.dianzan_img.setImageResource(A.Y("R.drawable.dianzan_no"));
							viewHolder.dianzan_img.startAnimation(AnimationUtils.loadAnimation(context,
									A.Y("R.anim.dianzan_anim")));
							int newDianzanNumber = messages.get(position).getTotalStars();
							newDianzanNumber--;
							// The clamp keeps the count from going negative: 0 would become -1 and
							// is reset to 0.
							if (newDianzanNumber < 0) {
								newDianzanNumber = 0;
							}
							messages.get(position).setTotalStars(newDianzanNumber);
							messages.get(position).setiStarThis(false);
							notifyNoUpdateImg(false);
						}
					});
				}
			}
		});

		viewHolder.pingjia_img.setImageResource(A.Y("R.drawable.rating_send"));
		viewHolder.pingjia_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The icon and the count text take identical steps, storing this message and
					// forumId in static fields on ForumRatingModule before displayNextUi runs.
					ForumRatingModule.forumMessage = messages.get(position);
					ForumRatingModule.currentForumId = forumId;
					MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo,
							context);
				}
			}
		});

		viewHolder.pingjia_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					ForumRatingModule.forumMessage = messages.get(position);
					ForumRatingModule.currentForumId = forumId;
					MousekeTools.displayNextUi(null, null, 10097, "", null, SpotLiveEngine.userInfo,
							context);
				}
			}
		});

		viewHolder.share_img.setImageResource(A.Y("R.drawable.dazibao_share_before"));

		viewHolder.share_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Both share views call startShareActivity with null for the last two
					// arguments, so nothing from this message is passed.
					SpotLiveEngine.startShareActivity(context, null, null);
				}
			}
		});

		viewHolder.share_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					SpotLiveEngine.startShareActivity(context, null, null);
				}
			}
		});

		viewHolder.share_txt.setText("分享");

		// The delete icon shows only when isMySelfForum accepts the message; its listener is still
		// attached, but a view set to GONE receives no clicks.
		if (isMySelfForum(message)) {
			viewHolder.delete_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.delete_img.setVisibility(View.GONE);
		}

		viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// deleteMsg receives the message captured for this bind, not a position.
					deleteMsg(message);
				}
			}
		});

		return view;
	}

}
