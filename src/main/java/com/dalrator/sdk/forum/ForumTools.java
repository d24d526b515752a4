/*
 * Sends the forum's requests with Task_Body_JsonEntity for JSON bodies, or with
 * UploadFilesAndMapTask for posts with pictures. Bodies are built by the body helper, which skips
 * null keys. follow and dianZanForMessage tell their listener before the request is sent; an empty
 * onSuccess keeps the change, and onFailed calls the opposite listener method to put the screen
 * back. The other methods pass the caller's ResponseListener straight to the task.
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum's requests: messages of a forum or of a user, posting, deleting, likes and follows.
 * Likes and follows change the screen first (onLocalModifyOk for the change asked, Cancel for its
 * reverse) and undo it when the server refuses.
 */
public class ForumTools {

	/**
	 * The app's own forum, for screens whose item names none.
	 */
	public static long appForumId = 1;

	/**
	 * dianZanForMessage calls these to show or remove a like on screen.
	 */
	public interface DianZanListener {
		void onLocalModifyOk();

		void onLocalModifyCancel();
	}

	/**
	 * follow and unFollow call these to show or remove a follow on screen.
	 */
	public interface FollowListener {
		void onLocalModifyOk();

		void onLocalModifyCancel();
	}

	/**
	 * The topic an item's forum shows, its option1; "" for all topics.
	 */
	public static String getFormTopic(Item item) {
		// Both a null item and an item with no option1 give "".
		return item == null || item.getOption1() == null ? "" : item.getOption1();
	}

	/**
	 * A page (from 1) of a forum's messages, the newest first.
	 */
	public static void toViewForums(Context context, long forumId, String topic, int page, boolean needDialog,
			BaseTask.ResponseListener listener) {
		// needDialog is inverted into hideDialog: passing true shows the dialog.
		JSONObject body = body("forumId", forumId, "topic", topic, "page", page);
		post(context, DalratorConfSetting.CR_Forum_Messages, body, !needDialog, listener);
	}

	/**
	 * A page of the messages a user posted in a forum, with the user's figures.
	 */
	public static void getPersonalMessages(Context context, long forumId, int page, boolean needDialog, String user,
			BaseTask.ResponseListener listener) {
		// The dialog flag is inverted here too. user names whose messages are asked for.
		JSONObject body = body("forumId", forumId, "page", page, "user", user);
		post(context, DalratorConfSetting.CR_Forum_Personal, body, !needDialog, listener);
	}

	public static void iFollowWho(Context context, String who, BaseTask.ResponseListener listener) {
		// The third key is null, so the body has only who and kind. kind chooses the direction of
		// the list, and whoFollowMe sends the other value.
		post(context, DalratorConfSetting.CR_Forum_Followers, body("who", who, "kind", "iFollowThem", null, null), false,
				listener);
	}

	public static void whoFollowMe(Context context, String who, BaseTask.ResponseListener listener) {
		post(context, DalratorConfSetting.CR_Forum_Followers, body("who", who, "kind", "theyFollowMe", null, null), false,
				listener);
	}

	public static void follow(Context context, long forumId, String user, FollowListener listener) {
		follow(context, forumId, user, true, listener);
	}

	public static void unFollow(Context context, long forumId, String user, FollowListener listener) {
		follow(context, forumId, user, false, listener);
	}

	private static void follow(Context context, long forumId, String user, boolean follow, final FollowListener listener) {
		// The screen shows the change before the request goes out, so it does not wait for the
		// server.
		listener.onLocalModifyOk();
		// The dialog is always hidden here, because the screen has already changed.
		post(context, DalratorConfSetting.CR_Forum_Follow, body("forumId", forumId, "user", user, "follow", follow), true,
				new BaseTask.ResponseListener() {
					// Success needs no work, since the screen already shows the change.
					@Override
					public void onSuccess(String content) {
					}

					@Override
					public void onFailed(String content) {
						// Undoes the change, because the follow side always called onLocalModifyOk
						// first.
						listener.onLocalModifyCancel();
					}
				});
	}

	/**
	 * Likes the message, or takes the like back when the user likes it already.
	 */
	public static void dianZanForMessage(Context context, ForumMessage message, long forumId,
			final DianZanListener listener) {
		// The request asks for the opposite of the current state. For example, a message the user
		// already liked gives star false, so onLocalModifyCancel runs now.
		final boolean star = !message.isBeDianzan();
		if (star)
			listener.onLocalModifyOk();
		else
			listener.onLocalModifyCancel();
		post(context, DalratorConfSetting.CR_Forum_Star, body("forumId", forumId, "messageId", message.getId(), "star", star),
				true, new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String content) {
					}

					@Override
					public void onFailed(String content) {
						// Calls the opposite of what ran before the request. For example, a failed
						// unlike (star false) calls onLocalModifyOk to show the like again.
						if (star)
							listener.onLocalModifyCancel();
						else
							listener.onLocalModifyOk();
					}
				});
	}

	/**
	 * Deletes one of the user's own messages.
	 */
	public static void deleteForum(Context context, boolean hideDialog, long forumId, ForumMessage message,
			BaseTask.ResponseListener listener) {
		// hideDialog is passed as given, unlike toViewForums, which inverts its flag.
		post(context, DalratorConfSetting.CR_Forum_Delete, body("forumId", forumId, "messageId", message.getId(), null, null),
				hideDialog, listener);
	}

	/**
	 * Posts a message with its pictures (files of the device) to a forum's topic.
	 */
	public static void postMessage(Context context, long forumId, String topic, String title, String message,
			List<String> pictures, BaseTask.ResponseListener listener) {
		// The body is turned into a string here, and upload parses it again to add the message.
		upload(context, DalratorConfSetting.CR_Forum_Post,
				body("forumId", forumId, "topic", topic, "title", title).toString(), message, pictures, listener);
	}

	/**
	 * Sends a multipart post: the request as requestData (with the text as "message" when given)
	 * and each picture as a file part.
	 */
	public static void upload(Context context, String url, String request, String message, List<String> pictures,
			BaseTask.ResponseListener listener) {
		// Holds the form fields of the multipart post. Only requestData is ever added.
		Map<String, String> fields = new HashMap<String, String>();
		try {
			// If request is not valid JSON, the error is printed and requestData is left out, but
			// the files are still sent.
			JSONObject requestData = new JSONObject(request);
			if (message != null)
				requestData.put("message", message);
			fields.put("requestData", requestData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<UploadFile> files = new ArrayList<UploadFile>();
		// A null pictures list sends no files. Parts are named picture0, picture1 and so on, in
		// list order.
		for (int i = 0; pictures != null && i < pictures.size(); i++)
			files.add(new UploadFile("picture" + i, pictures.get(i)));
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, url, files, fields);
		task.setResponseListener(listener);
		task.execute();
	}

	/**
	 * The URL, body, dialog flag and listener are all set on the task before execute.
	 */
	public static void post(Context context, String url, JSONObject body, boolean hideDialog, BaseTask.ResponseListener listener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(url, body);
		task.hideDialog(hideDialog);
		task.setResponseListener(listener);
		task.execute();
	}

	// a JSON object of up to three pairs; a null key is left out
	public static JSONObject body(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
		// k1 is always put, since only k2 and k3 are checked for null. With org.json, putting a
		// null value removes the key, so a null topic or user leaves that pair out of the body.
		JSONObject o = new JSONObject();
		try {
			o.put(k1, v1);
			if (k2 != null)
				o.put(k2, v2);
			if (k3 != null)
				o.put(k3, v3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
