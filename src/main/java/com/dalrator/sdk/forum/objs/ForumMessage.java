/*
 * Models one forum message and parses a server reply into a list of them. getForumMessages walks
 * the reply's "messages" array and copies each field that is present. It then links each message
 * to its entry in the top-level "topics" map by topic id, and to its author in the top-level
 * "user" map by user key. Every message also shares one list of all users from that same "user"
 * map, built by getForumUsers. insertSort reorders a parsed list by creation time, and counts
 * stored as text are read back as ints that fall to 0 when unparsable.
 */
package com.dalrator.sdk.forum.objs;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumMessage {

	private long commentedMessageId;

	private String created;

	private long id;

	private String message;

	private String modified;

	private String nbComments;

	private String timestamp;

	private String title;

	private long topicId;
	private String topicTitle;

	private String totalStars;

	private String user;

	private ForumTopic topic;

	private UserInfo userInfo;

	@SuppressWarnings({ "rawtypes" })
	private List images;

	private int tagged;

	private boolean iStarThis;

	@SuppressWarnings({ "rawtypes" })
	private List userInfos;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getForumMessages(String datas) {
		List list = new ArrayList();
		JSONObject obj = null;
		ForumMessage message;
		try {
			obj = new JSONObject(datas);
			// Built once; every message in the reply holds a reference to this same list.
			List users = getForumUsers(datas);
			if (obj.has("messages")) {
				JSONArray array = obj.getJSONArray("messages");
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject messageobj = array.getJSONObject(i);

					message = new ForumMessage();

					if (messageobj.has("commentedMessageId")) {
						// A commentedMessageId or id that isn't a number is skipped and the field
						// stays 0, while a non-numeric topicId below throws to the outer catch,
						// which returns only the messages already added.
						try {
							message.setCommentedMessageId(messageobj
									.getLong("commentedMessageId"));
						} catch (Exception e) {
						}
					}
					if (messageobj.has("created")) {
						message.setCreated(messageobj.getString("created"));
					}
					if (messageobj.has("id")) {
						try {
							message.setId(messageobj.getLong("id"));
						} catch (Exception e) {
						}
					}
					if (messageobj.has("images")) {
						List messageImages = MerchantsImage
								.getMerchantsImages(messageobj
										.getString("images"));
						message.setImages(messageImages);
					}
					if (messageobj.has("message")) {
						message.setMessage(messageobj.getString("message"));
					}
					if (messageobj.has("modified")) {
						message.setModified(messageobj.getString("modified"));
					}
					if (messageobj.has("nbComments")) {
						message.setNbComments(messageobj
								.getString("nbComments"));
					}
					if (messageobj.has("timestamp")) {
						message.setTimestamp(messageobj.getString("timestamp"));
					}
					if (messageobj.has("title")) {
						message.setTitle(messageobj.getString("title"));
					}
					if (messageobj.has("topicId")) {
						message.setTopicId(messageobj.getLong("topicId"));
					}
					if (messageobj.has("topicTitle")) {
						message.setTopicTitle(messageobj.getString("topicTitle"));
					}
					if (messageobj.has("totalStars")) {
						message.setTotalStars(messageobj.getString("totalStars"));
					}
					if (messageobj.has("user")) {
						message.setUser(messageobj.getString("user"));
					}
					// Missing keys give 0 and false.
					message.tagged = messageobj.optInt("tagged");
					message.iStarThis = messageobj.optBoolean("iStarThis");
					message.userInfos = users;
					if (obj.has("topics")) {
						// Topics are keyed by the topic id as a decimal string: topicId 42 looks
						// up "42", and a message without topicId looks up "0".
						JSONObject topicObject = new JSONObject(obj.getString("topics"));
						String topicId = message.getTopicId() + "";
						if (topicObject.has(topicId)) {
							ForumTopic topic = ForumTopic.getForumTopic(topicObject.getString(topicId));
							message.setTopic(topic);
						}
					}
					if (obj.has("user")) {
						// The same top-level "user" map that getForumUsers reads, here keyed by
						// the message's user field.
						JSONObject topicObject = new JSONObject(obj.getString("user"));
						String user = message.getUser();
						if (topicObject.has(user)) {
							UserInfo info = UserInfo.getUserInfo(topicObject.getString(user));
							message.setUserInfo(info);
						}
					}
					
					if (message != null) list.add(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * The users of a message list (its top-level "user"), in their order there.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getForumUsers(String datas) {
		List users = new ArrayList();
		try {
			// A reply without a "user" object, or with invalid JSON, gives an empty list; entries
			// for which getUserInfo returns null are dropped.
			JSONObject map = new JSONObject(datas).optJSONObject("user");
			JSONArray keys = map == null ? null : map.names();
			for (int i = 0; keys != null && i < keys.length(); i++) {
				UserInfo info = UserInfo.getUserInfo(map.getString(keys.getString(i)));
				if (info != null)
					users.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Sorts the messages in place by their creation time, the newest first when desc.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void insertSort(List messages, boolean desc) {
		// Insertion sort, so messages with equal times keep their relative order. For created
		// "100", "300", "200" with desc true: 300 shifts past 100 to the front, then 200 shifts
		// past 100 but stops behind 300, giving 300, 200, 100.
		for (int i = 1; i < messages.size(); i++) {
			ForumMessage current = (ForumMessage) messages.get(i);
			int j = i;
			while (j > 0 && (desc ? time((ForumMessage) messages.get(j - 1)) < time(current)
					: time((ForumMessage) messages.get(j - 1)) > time(current))) {
				messages.set(j, messages.get(j - 1));
				j--;
			}
			messages.set(j, current);
		}
	}

	private static long time(ForumMessage message) {
		try {
			// created must be a whole number in text; null or any other text counts as 0, so such
			// messages sort last when desc and first otherwise.
			return Long.parseLong(message.getCreated());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns the same author object as getUserInfo.
	 */
	public UserInfo getCurrentUser() {
		return userInfo;
	}

	@SuppressWarnings("rawtypes")
	public List getUserInfos() {
		return userInfos;
	}

	/**
	 * The first picture, null when the message has none.
	 */
	public MerchantsImage getFirstImg() {
		return images == null || images.isEmpty() ? null : (MerchantsImage) images.get(0);
	}

	/**
	 * Above 0 for a message the forum pins on top.
	 */
	public int getTagged() {
		return tagged;
	}

	/**
	 * Whether the logged-in user likes the message.
	 */
	public boolean isBeDianzan() {
		return iStarThis;
	}

	public void setiStarThis(boolean iStarThis) {
		this.iStarThis = iStarThis;
	}

	public long getCommentedMessageId() {
		return commentedMessageId;
	}

	public void setCommentedMessageId(long commentedMessageId) {
		this.commentedMessageId = commentedMessageId;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SuppressWarnings("rawtypes")
	public List getImages() {
		return images;
	}

	@SuppressWarnings("rawtypes")
	public void setImages(List images) {
		this.images = images;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * Kept as the reply's text and converted on each read through toInt.
	 */
	public int getNbComments() {
		return toInt(nbComments);
	}

	public void setNbComments(String nbComments) {
		this.nbComments = nbComments;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public int getTotalStars() {
		return toInt(totalStars);
	}

	public void setTotalStars(String totalStars) {
		this.totalStars = totalStars;
	}

	/**
	 * Stores the count as text so getTotalStars reads it back through toInt.
	 */
	public void setTotalStars(int totalStars) {
		this.totalStars = String.valueOf(totalStars);
	}

	/**
	 * Null or non-numeric text such as "12a" gives 0.
	 */
	private static int toInt(String count) {
		try {
			return Integer.parseInt(count);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public ForumTopic getTopic() {
		return topic;
	}

	public void setTopic(ForumTopic topic) {
		this.topic = topic;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
