// Stand-in for the app's server: each tenant's forums (messages with their pictures, likes and
// the follows between users) and the ratings given with stars, comments and pictures.
package com.dalrator.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Forum {
	static final int PAGE_SIZE = 10;
	private static final Comparator<JSONObject> NEWEST = Comparator
			.comparingLong((JSONObject m) -> -m.getLongValue("created")).thenComparingLong(m -> -m.getLongValue("id"));

	private final Accounts accounts;
	private final Map<String, Board> boards = new ConcurrentHashMap<>();
	// the tenants, whose catalogs hold the booths and products rated
	private final Function<String, Tenant> tenants;

	/** One tenant's forum members, follows, topics, messages, ratings and pictures. */
	private static final class Board {
		final Map<String, JSONObject> users = new LinkedHashMap<>();
		final Map<String, String> keyOfPhone = new HashMap<>();
		final Map<String, Set<String>> follows = new HashMap<>();
		final Map<Long, JSONObject> topics = new LinkedHashMap<>();
		final List<JSONObject> messages = new ArrayList<>();
		final List<JSONObject> ratings = new ArrayList<>();
		final Map<String, byte[]> pictures = new HashMap<>();
		long nextId = 1;
	}

	Forum(Function<String, Tenant> tenants, Accounts accounts) {
		this.tenants = tenants;
		this.accounts = accounts;
	}

	static boolean handles(String route) {
		return route.startsWith("/zapp/forum/") || route.startsWith("/zapp/rate") || route.equals("/zapp/image");
	}

	/** The tenant's users are its forum's members; "forum" in the seed holds the rest. */
	void addTenant(String key, JSONObject seed) {
		Board b = new Board();
		JSONObject f = seed.getJSONObject("forum") == null ? new JSONObject() : seed.getJSONObject("forum");
		for (Object list : new Object[] { seed.getJSONArray("users"), f.getJSONArray("users") })
			for (int i = 0; list != null && i < ((JSONArray) list).size(); i++) {
				JSONObject u = ((JSONArray) list).getJSONObject(i);
				JSONObject member = new JSONObject();
				for (String field : new String[] { "userId", "showName", "displayName", "imageId" })
					if (u.get(field) != null)
						member.put(field, u.get(field));
				member.put("huiyuanLevelName", u.getJSONArray("groups") == null ? new JSONArray() : u.getJSONArray("groups"));
				b.users.put(key(member), member);
				if (u.getString("phone") != null)
					b.keyOfPhone.put(u.getString("phone"), key(member));
			}
		JSONArray follows = f.getJSONArray("follows");
		for (int i = 0; follows != null && i < follows.size(); i++)
			following(b, follows.getJSONArray(i).getString(0)).add(follows.getJSONArray(i).getString(1));
		JSONArray topics = f.getJSONArray("topics");
		for (int i = 0; topics != null && i < topics.size(); i++)
			b.topics.put(topics.getJSONObject(i).getLongValue("id"), topics.getJSONObject(i));
		JSONArray messages = f.getJSONArray("messages");
		for (int i = 0; messages != null && i < messages.size(); i++) {
			JSONObject m = messages.getJSONObject(i);
			JSONArray stars = new JSONArray();
			stars.addAll(m.getJSONArray("stars") == null ? List.of() : m.getJSONArray("stars"));
			m.put("stars", stars);
			JSONArray images = new JSONArray();
			for (Object id : m.getJSONArray("images") == null ? List.of() : m.getJSONArray("images"))
				images.add(JSON.parseObject("{\"id\":\"" + id + "\"}"));
			m.put("images", images);
			b.messages.add(m);
			b.nextId = Math.max(b.nextId, m.getLongValue("id") + 1);
		}
		JSONArray ratings = f.getJSONArray("ratings");
		for (int i = 0; ratings != null && i < ratings.size(); i++)
			b.ratings.add(ratings.getJSONObject(i));
		boards.put(key, b);
	}

	/** The tenant's forum (members, messages, ratings, pictures) is that of the other tenant. */
	void share(String key, String of) {
		boards.put(key, boards.get(of));
	}

	// a member is known by the id of their picture, else by their user id
	private static String key(JSONObject user) {
		String image = user.getString("imageId");
		return image != null && !image.isEmpty() ? image : user.getString("userId");
	}

	private static Set<String> following(Board b, String who) {
		return b.follows.computeIfAbsent(who, k -> new LinkedHashSet<>());
	}

	// the member a request names by picture id or user id, else null
	private static String member(Board b, String who) {
		if (who == null)
			return null;
		for (Map.Entry<String, JSONObject> e : b.users.entrySet())
			if (e.getKey().equals(who) || who.equals(e.getValue().getString("userId")))
				return e.getKey();
		return null;
	}

	// ---- state for tests ----

	/** A tenant's stored messages, the newest first. */
	public synchronized List<JSONObject> messages(String appKey) {
		List<JSONObject> list = new ArrayList<>(boards.get(appKey).messages);
		list.sort(NEWEST);
		return list;
	}

	/** The members a member follows. */
	public synchronized Set<String> follows(String appKey, String who) {
		return new LinkedHashSet<>(following(boards.get(appKey), who));
	}

	/** The ratings given to one thing of a kind, oldest first. */
	public synchronized List<JSONObject> ratings(String appKey, String kind, String id) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : boards.get(appKey).ratings)
			if (kind.equals(r.getString("kind")) && id.equals(r.getString("id")))
				out.add(r);
		return out;
	}

	/** A picture posted with a message or a rating, null when there is none of the id. */
	public synchronized byte[] picture(String appKey, String id) {
		return boards.get(appKey).pictures.get(id);
	}

	// ---- HTTP ----

	synchronized void handle(HttpExchange ex, String route, String appKey, byte[] raw, Map<String, String> query)
			throws IOException {
		Board b = boards.get(appKey);
		if (b == null) {
			Accounts.reply(ex, 404, Accounts.err("err", 404));
			return;
		}
		if (route.equals("/zapp/image")) {
			byte[] picture = b.pictures.get(query.get("sid"));
			if (picture == null) {
				Accounts.reply(ex, 404, Accounts.err("err", 404));
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, picture.length);
			ex.getResponseBody().write(picture);
			return;
		}
		String phone = accounts.sessionPhone(ex, appKey);
		String viewer = phone == null ? null : b.keyOfPhone.get(phone);
		boolean multipart = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
		Map<String, Object> parts = multipart ? Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw) : Map.of();
		JSONObject req = Accounts.body(multipart ? (String) parts.getOrDefault("requestData", "") : new String(raw, StandardCharsets.UTF_8));
		switch (route) {
		case "/zapp/forum/messages":
			Accounts.reply(ex, 200, page(b, viewer, req, null));
			return;
		case "/zapp/forum/personal": {
			String who = member(b, req.getString("user"));
			if (who == null)
				Accounts.reply(ex, 404, Accounts.err("err", 404));
			else
				Accounts.reply(ex, 200, page(b, viewer, req, who));
			return;
		}
		case "/zapp/forum/followers": {
			String who = member(b, req.getString("who"));
			boolean mine = "iFollowThem".equals(req.getString("kind"));
			JSONArray out = new JSONArray();
			for (String key : b.users.keySet())
				if (who != null && (mine ? following(b, who).contains(key) : following(b, key).contains(who)))
					out.add(userView(b, key, viewer));
			JSONObject o = new JSONObject();
			o.put(mine ? "iFollowThem" : "theyFollowMe", out);
			Accounts.reply(ex, 200, o);
			return;
		}
		case "/zapp/rate/list":
			Accounts.reply(ex, 200, ratingList(b, req.getString("kind"), req.getString("id"), viewer));
			return;
		default:
		}
		if (viewer == null) {
			Accounts.reply(ex, 401, Accounts.err("errcode", "1"));
			return;
		}
		switch (route) {
		case "/zapp/forum/post":
			post(ex, b, viewer, req, (JSONArray) parts.get("files"));
			break;
		case "/zapp/forum/delete": {
			JSONObject m = message(b, req.getLongValue("messageId"));
			if (m == null)
				Accounts.reply(ex, 404, Accounts.err("err", 404));
			else if (!viewer.equals(m.getString("user")))
				Accounts.reply(ex, 403, Accounts.err("err", 403));
			else {
				b.messages.remove(m);
				Accounts.reply(ex, 200, Accounts.err("result", "ok"));
			}
			break;
		}
		case "/zapp/forum/star": {
			JSONObject m = message(b, req.getLongValue("messageId"));
			if (m == null) {
				Accounts.reply(ex, 404, Accounts.err("err", 404));
				break;
			}
			JSONArray stars = m.getJSONArray("stars");
			stars.remove(viewer);
			if (req.getBooleanValue("star"))
				stars.add(viewer);
			JSONObject o = Accounts.err("totalStars", stars.size());
			o.put("iStarThis", stars.contains(viewer));
			Accounts.reply(ex, 200, o);
			break;
		}
		case "/zapp/forum/follow": {
			String who = member(b, req.getString("user"));
			if (who == null || who.equals(viewer)) {
				Accounts.reply(ex, who == null ? 404 : 400, Accounts.err("err", who == null ? 404 : 400));
				break;
			}
			if (req.getBooleanValue("follow"))
				following(b, viewer).add(who);
			else
				following(b, viewer).remove(who);
			Accounts.reply(ex, 200, userView(b, who, viewer));
			break;
		}
		case "/zapp/rate":
			rate(ex, b, viewer, req, (JSONArray) parts.get("files"), tenants.apply(appKey));
			break;
		default:
			Accounts.reply(ex, 404, Accounts.err("err", 404));
		}
	}

	// a page of a forum's messages (of one member when who is given), the newest first, with the
	// topics and the members they name
	private static JSONObject page(Board b, String viewer, JSONObject req, String who) {
		long forumId = req.getLongValue("forumId");
		String topic = req.getString("topic") == null ? "" : req.getString("topic");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : b.messages)
			if (m.getLongValue("forumId") == forumId && (who == null || who.equals(m.getString("user")))
					&& (topic.isEmpty() || topic.equals(m.getString("topicId")) || topic.equals(topicTitle(b, m))))
				list.add(m);
		list.sort(NEWEST);
		JSONArray messages = new JSONArray();
		JSONObject users = new JSONObject(new LinkedHashMap<>()), topics = new JSONObject(new LinkedHashMap<>());
		if (who != null)
			users.put(who, userView(b, who, viewer, forumId));
		for (JSONObject m : Catalog.page(list, req, PAGE_SIZE)) {
			messages.add(messageView(b, m, viewer));
			users.put(m.getString("user"), userView(b, m.getString("user"), viewer, forumId));
			JSONObject t = b.topics.get(m.getLongValue("topicId"));
			if (t != null)
				topics.put(t.getString("id"), t);
		}
		JSONObject o = new JSONObject();
		o.put("messages", messages);
		o.put("topics", topics);
		o.put("user", users);
		return o;
	}

	private static String topicTitle(Board b, JSONObject m) {
		JSONObject t = b.topics.get(m.getLongValue("topicId"));
		return t == null ? null : t.getString("title");
	}

	private static JSONObject messageView(Board b, JSONObject m, String viewer) {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "id", "forumId", "images", "user" })
			o.put(f, m.get(f));
		o.put("topicId", m.getLongValue("topicId"));
		o.put("title", m.getString("title") == null ? "" : m.getString("title"));
		o.put("message", m.getString("message") == null ? "" : m.getString("message"));
		o.put("created", m.getString("created"));
		o.put("modified", m.getString("created"));
		o.put("tagged", m.getIntValue("tagged"));
		o.put("totalStars", String.valueOf(m.getJSONArray("stars").size()));
		o.put("iStarThis", viewer != null && m.getJSONArray("stars").contains(viewer));
		int comments = 0;
		for (JSONObject r : b.ratings)
			if ("forum".equals(r.getString("kind")) && m.getString("id").equals(r.getString("id")))
				comments++;
		o.put("nbComments", String.valueOf(comments));
		return o;
	}

	private static JSONObject userView(Board b, String key, String viewer) {
		return userView(b, key, viewer, -1);
	}

	// a member as the app reads a user, with their figures (posts in the forum, or in all when
	// forumId is -1) and whether the viewer follows them
	private static JSONObject userView(Board b, String key, String viewer, long forumId) {
		JSONObject u = b.users.get(key);
		JSONObject o = u == null ? new JSONObject() : JSON.parseObject(u.toJSONString());
		o.put("imageId", key);
		o.put("followerUserId", o.getString("userId"));
		o.put("iFollowHim", viewer != null && following(b, viewer).contains(key));
		int followers = 0, posts = 0;
		for (String who : b.users.keySet())
			if (following(b, who).contains(key))
				followers++;
		for (JSONObject m : b.messages)
			if (key.equals(m.getString("user")) && (forumId < 0 || m.getLongValue("forumId") == forumId))
				posts++;
		o.put("totalFollowers", followers);
		o.put("totalPosts", posts);
		o.put("totalUserFollowed", following(b, key).size());
		return o;
	}

	private static JSONObject message(Board b, long id) {
		for (JSONObject m : b.messages)
			if (m.getLongValue("id") == id)
				return m;
		return null;
	}

	// a new message, first of its forum; one with neither text nor picture is refused
	private void post(HttpExchange ex, Board b, String viewer, JSONObject req, JSONArray files) throws IOException {
		String text = req.getString("message") == null ? "" : req.getString("message").trim();
		if (text.isEmpty() && (files == null || files.isEmpty())) {
			Accounts.reply(ex, 400, Accounts.failure("内容不能为空"));
			return;
		}
		String topic = req.getString("topic") == null ? "" : req.getString("topic");
		long topicId = 0;
		for (JSONObject t : b.topics.values())
			if (topic.equals(t.getString("id")) || topic.equals(t.getString("title")))
				topicId = t.getLongValue("id");
		JSONObject m = new JSONObject();
		m.put("id", b.nextId++);
		m.put("forumId", req.getLongValue("forumId"));
		m.put("topicId", topicId);
		m.put("user", viewer);
		m.put("title", req.getString("title") == null ? "" : req.getString("title"));
		m.put("message", text);
		m.put("images", store(b, files));
		m.put("created", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("stars", new JSONArray());
		b.messages.add(m);
		JSONObject o = Accounts.err("result", "ok");
		o.put("id", m.get("id"));
		Accounts.reply(ex, 200, o);
	}

	// a rating of 1 to 5 stars of a message, a member, a booth or a product, stored with its pictures
	private void rate(HttpExchange ex, Board b, String viewer, JSONObject req, JSONArray files, Tenant t) throws IOException {
		String kind = req.getString("kind"), id = req.getString("id");
		int stars = req.getIntValue("stars");
		boolean known = "forum".equals(kind) ? id != null && message(b, Tenant.toLong(id, -1)) != null
				: "user".equals(kind) ? member(b, id) != null
				: "booth".equals(kind) ? t != null && t.catalog.booth(id) != null
				: "product".equals(kind) && t != null && t.catalog.boothOf(Tenant.toLong(id, -1)) != null;
		if (!known) {
			Accounts.reply(ex, 404, Accounts.err("err", 404));
			return;
		}
		if (stars < 1 || stars > 5) {
			Accounts.reply(ex, 400, Accounts.failure("请选择一到五星"));
			return;
		}
		JSONObject r = new JSONObject();
		r.put("kind", kind);
		r.put("id", "user".equals(kind) ? member(b, id) : id);
		r.put("user", viewer);
		r.put("stars", stars);
		r.put("comment", req.getString("message") == null ? "" : req.getString("message"));
		r.put("images", store(b, files));
		r.put("created", String.valueOf(System.currentTimeMillis() / 1000));
		b.ratings.add(r);
		Accounts.reply(ex, 200, ratingList(b, kind, r.getString("id"), viewer));
	}

	// the ratings of one thing, the newest first, with their average to one decimal
	private static JSONObject ratingList(Board b, String kind, String id, String viewer) {
		if ("user".equals(kind) && member(b, id) != null)
			id = member(b, id);
		JSONArray out = new JSONArray();
		int total = 0;
		for (int i = b.ratings.size() - 1; i >= 0; i--) {
			JSONObject r = b.ratings.get(i);
			if (!String.valueOf(kind).equals(r.getString("kind")) || !String.valueOf(id).equals(r.getString("id")))
				continue;
			JSONObject o = new JSONObject();
			o.put("user", userView(b, r.getString("user"), viewer));
			o.put("stars", r.getIntValue("stars"));
			o.put("comment", r.getString("comment"));
			o.put("images", r.getJSONArray("images") == null ? new JSONArray() : r.getJSONArray("images"));
			o.put("created", r.getString("created"));
			out.add(o);
			total += r.getIntValue("stars");
		}
		JSONObject o = new JSONObject();
		o.put("ratings", out);
		o.put("count", out.size());
		o.put("average", out.isEmpty() ? BigDecimal.ZERO
				: BigDecimal.valueOf(total).divide(BigDecimal.valueOf(out.size()), 1, RoundingMode.HALF_UP));
		return o;
	}

	/** Keeps uploaded pictures (Multipart's file parts) of a tenant, served by /zapp/image; their ids. */
	synchronized List<String> keep(String appKey, JSONArray files) {
		List<String> ids = new ArrayList<>();
		for (Object image : store(boards.get(appKey), files))
			ids.add(((JSONObject) image).getString("id"));
		return ids;
	}

	// keeps the uploaded pictures; their ids as a message's or rating's images
	private static JSONArray store(Board b, JSONArray files) {
		JSONArray images = new JSONArray();
		for (int i = 0; files != null && i < files.size(); i++) {
			String id = "fp" + (b.pictures.size() + 1);
			b.pictures.put(id, Base64.getDecoder().decode(files.getJSONObject(i).getString("data")));
			images.add(JSON.parseObject("{\"id\":\"" + id + "\"}"));
		}
		return images;
	}

}
