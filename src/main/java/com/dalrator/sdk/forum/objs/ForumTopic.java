/*
 * Turns one topic's JSON text into a ForumTopic. A missing id becomes 0, a missing title becomes
 * an empty string, and text that does not parse gives null.
 */
package com.dalrator.sdk.forum.objs;

import org.json.JSONObject;

/**
 * A topic of a forum, as a message list's "topics" gives it.
 */
public class ForumTopic {

	public long id;
	public String title;

	/**
	 * Null when the text is no topic JSON.
	 */
	public static ForumTopic getForumTopic(String json) {
		try {
			JSONObject o = new JSONObject(json);
			ForumTopic topic = new ForumTopic();
			topic.id = o.optLong("id");
			topic.title = o.optString("title", "");
			return topic;
		} catch (Exception e) {
			return null;
		}
	}
}
