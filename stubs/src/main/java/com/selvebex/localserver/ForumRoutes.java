/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mothers' forum (/lightforum/...): posts, comments, praises, reports and the messages they raise, kept in
 * memory and seeded from forum.json. A user is whoever the oauth_token names; an unknown token is error 87515.
 * Errors are {"error_type":code,"error":text} with the app's codes 87513 (empty) to 87517 (unknown).
 */
public class ForumRoutes {

	static final int ERROR_EMPTY = 87513, ERROR_INPUT = 87514, ERROR_AUTHORIZED = 87515, ERROR_SPAM = 87516,
			ERROR_UNKNOW = 87517;

	/** Where the forum's photos are served. */
	static final String IMAGE_PATH = "/lightforum/image/";

	static class User {
		long uid;
		String nickname;
		long notificationTime;
		String deviceToken;
	}

	static class Comment {
		int commentId, postId, replyTo;
		long uid, createTime;
		String body;
		Set<Long> praisers = new LinkedHashSet<Long>();
	}

	static class Post {
		int postId, type, recommend;
		long uid, createTime;
		String body, cityName, buttonName, image;
		List<String> images = new ArrayList<String>();
		Set<Long> praisers = new LinkedHashSet<Long>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Message {
		int id, type, postId;
		long toUid, fromUid, createTime;
	}

	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<Long, String> names = new HashMap<Long, String>();
	private static final List<Post> posts = new ArrayList<Post>();
	private static final List<Message> messages = new ArrayList<Message>();
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Reports received: {postId, commentId, uid}. */
	static final List<long[]> reports = new ArrayList<long[]>();
	private static int hotThreshold;
	private static int nextPostId, nextCommentId, nextMessageId, nextImageId;
	private static long nextUid = 1000;

	static void register() {
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("bad forum.json", e);
		}
		// WeChat sign-in for the forum: the one-time code from SendAuth becomes a forum token and a user name.
		route("/lightforum/wx_login", false, (r, u) -> {
			String code = r.param("code");
			if (code.isEmpty()) {
				return error(ERROR_EMPTY);
			}
			String token = "wx-" + code;
			User user = users.get(token);
			if (user == null) {
				user = putUser(token, nextUid++, "WeChat user " + code);
			}
			return Reply.json(new JSONObject().put("oauth_token", token).put("nickname", user.nickname)
					.put("uid", user.uid));
		});
		route("/lightforum/v2/timeline_all", true, (r, u) -> timeline(r, u, false, false));
		route("/lightforum/v2/timeline_hot", true, (r, u) -> timeline(r, u, true, false));
		route("/lightforum/v2.2/timeline_all", true, (r, u) -> timeline(r, u, false, true));
		route("/lightforum/v2.2/timeline_hot", true, (r, u) -> timeline(r, u, true, true));
		route("/lightforum/get_post", true, (r, u) -> {
			Post p = post(r.intParam("postId", 0));
			return Reply.json(p == null ? "[]" : new JSONArray().put(json(p, u, true)).toString());
		});
		route("/lightforum/get_post_by_auth", true, (r, u) -> {
			List<Post> mine = new ArrayList<Post>();
			for (Post p : byNewest()) {
				if (p.uid == u.uid) {
					mine.add(p);
				}
			}
			return page(mine, r.intParam("start", 0), r.intParam("size", 30), u, false);
		});
		route("/lightforum/create_post", true, (r, u) -> {
			String body = r.param("body").trim();
			if (body.isEmpty()) {
				return error(ERROR_EMPTY);
			}
			for (Post p : posts) {
				if (p.uid == u.uid && p.body.equals(body)) {
					return error(ERROR_SPAM);
				}
			}
			Post p = new Post();
			p.postId = ++nextPostId;
			p.uid = u.uid;
			p.body = body;
			p.cityName = r.param("cityName");
			p.createTime = now();
			for (int i = 0; r.params.containsKey("image" + i); i++) {
				String id = "post-" + (++nextImageId);
				images.put(id, Base64.getMimeDecoder().decode(r.param("image" + i)));
				p.images.add(id);
			}
			posts.add(p);
			return Reply.json(json(p, u, false));
		});
		route("/lightforum/get_comment", true, (r, u) -> {
			Post p = post(r.intParam("postId", 0));
			if (p == null) {
				return Reply.json("[]");
			}
			JSONArray list = new JSONArray();
			int start = r.intParam("start", 0), size = r.intParam("size", 30);
			for (int i = start; i < p.comments.size() && i < (long) start + size; i++) {
				list.put(json(p.comments.get(i), p, u));
			}
			return Reply.json(list.length() == 0 ? "[]" : list.toString());
		});
		route("/lightforum/create_comment", true, (r, u) -> {
			Post p = post(r.intParam("postId", 0));
			String body = r.param("commentbody").trim();
			if (body.isEmpty()) {
				return error(ERROR_EMPTY);
			}
			if (body.getBytes(StandardCharsets.UTF_8).length > 300) {
				return error(ERROR_INPUT);
			}
			if (p == null) {
				return error(ERROR_UNKNOW);
			}
			Comment to = comment(p, r.intParam("commentId", 0));
			if (!p.comments.isEmpty()) {
				Comment last = p.comments.get(p.comments.size() - 1);
				if (last.uid == u.uid && last.body.equals(body)) {
					return error(ERROR_SPAM);
				}
			}
			Comment c = new Comment();
			c.commentId = ++nextCommentId;
			c.postId = p.postId;
			c.uid = u.uid;
			c.body = body;
			c.createTime = now();
			c.replyTo = to == null ? 0 : to.commentId;
			p.comments.add(c);
			message(p.uid, u.uid, 2, p.postId);
			if (to != null) {
				message(to.uid, u.uid, 3, p.postId);
			}
			return Reply.json(new JSONObject().put("result", "ok").put("commentId", c.commentId));
		});
		route("/lightforum/create_praise", true, (r, u) -> praise(r, u, true));
		route("/lightforum/delete_praise", true, (r, u) -> praise(r, u, false));
		route("/lightforum/report_message", true, (r, u) -> {
			Post p = post(r.intParam("postId", 0));
			if (p == null) {
				return error(ERROR_UNKNOW);
			}
			reports.add(new long[] { p.postId, r.intParam("commentId", 0), u.uid });
			return Reply.json(new JSONObject().put("result", "ok"));
		});
		// Unread messages of the token's user; an unknown token has none (the home asks with whatever it holds).
		route("/lightforum/v2/get_message_count", false, (r, u) -> {
			int count = 0;
			for (Message m : messages) {
				if (u != null && m.toUid == u.uid && m.createTime > u.notificationTime) {
					count++;
				}
			}
			return Reply.json(new JSONObject().put("count", count));
		});
		route("/lightforum/update_notification_time", true, (r, u) -> {
			u.notificationTime = r.longParam("notificationTime", now());
			return Reply.json(new JSONObject().put("result", "ok"));
		});
		route("/lightforum/regist_device", true, (r, u) -> {
			if (r.param("device_token").isEmpty()) {
				return error(ERROR_EMPTY);
			}
			u.deviceToken = r.param("device_token");
			return Reply.json(new JSONObject().put("result", "ok"));
		});
		route("/lightforum/v2/get_message_line", true, (r, u) -> {
			List<Message> mine = new ArrayList<Message>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).toUid == u.uid) {
					mine.add(messages.get(i));
				}
			}
			JSONArray list = new JSONArray();
			int start = r.intParam("start", 0), size = r.intParam("size", 30);
			for (int i = start; i < mine.size() && i < (long) start + size; i++) {
				Message m = mine.get(i);
				Post p = post(m.postId);
				list.put(new JSONObject().put("messageListId", m.id).put("postId", m.postId).put("uid", m.fromUid)
						.put("type", m.type).put("praiseCount", p == null ? 0 : p.praisers.size())
						.put("commentCount", p == null ? 0 : p.comments.size()).put("createTime", m.createTime)
						.put("postbody", p == null ? "" : p.body));
			}
			return Reply.json(list.length() == 0 ? "[]" : list.toString());
		});
		LocalServer.route(IMAGE_PATH, r -> {
			String name = r.path.substring(IMAGE_PATH.length());
			byte[] image;
			synchronized (ForumRoutes.class) {
				image = images.get(name.replaceAll("\\.[a-z]+$", ""));
			}
			return image == null ? Reply.status(404, "no image " + name)
					: new Reply(200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
		});
		// The page a shared post links to.
		LocalServer.route("/pa/lightforum", r -> {
			Post p;
			synchronized (ForumRoutes.class) {
				p = post(r.intParam("postId", 0));
			}
			return p == null ? Reply.status(404, "no post") : Reply.html("<html><body><p>" + p.body + "</p></body></html>");
		});
	}

	/** An answer that needs the user the token names. */
	interface UserHandler {
		Reply handle(Request request, User user) throws Exception;
	}

	private static void route(String path, boolean needsUser, UserHandler handler) {
		LocalServer.route(path, r -> {
			synchronized (ForumRoutes.class) {
				User u = users.get(r.param("oauth_token"));
				if (needsUser && u == null) {
					return error(ERROR_AUTHORIZED);
				}
				return handler.handle(r, u);
			}
		});
	}

	/**
	 * Names a user by a token (the WeChat sign-in here, or the app account's sign-in for the newer forum list);
	 * the same uid keeps its name.
	 */
	public static synchronized User putUser(String token, long uid, String nickname) {
		User u = new User();
		u.uid = uid;
		u.nickname = nickname;
		users.put(token, u);
		names.put(uid, nickname);
		return u;
	}

	private static Reply timeline(Request r, User u, boolean hot, boolean v22) throws Exception {
		List<Post> list = byNewest();
		if (hot) {
			// topics (type 2) head the all timeline only
			list.removeIf(p -> p.type == 2);
			list.sort(Comparator.comparingInt((Post p) -> -(p.praisers.size() + p.comments.size())));
		}
		int start = r.intParam("start", 0), size = r.intParam("size", 30);
		int anchor = r.intParam("postId", 0);
		if (anchor > 0) {
			int at = -1;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).postId == anchor) {
					at = i;
				}
			}
			if (v22) {
				// the anchor is the last post loaded: go on after it
				list = at < 0 ? new ArrayList<Post>() : list.subList(at + 1, list.size());
				start = 0;
			} else if (!hot) {
				// the anchor is the first post of the first page: newer posts since then do not shift the page
				List<Post> older = new ArrayList<Post>();
				for (Post p : list) {
					if (p.postId <= anchor) {
						older.add(p);
					}
				}
				list = older;
			}
		}
		return page(list, start, size, u, v22);
	}

	private static Reply page(List<Post> list, int start, int size, User u, boolean v22) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < list.size() && i < (long) start + size; i++) {
			out.put(json(list.get(i), u, v22));
		}
		return Reply.json(out.length() == 0 ? "[]" : out.toString());
	}

	private static Reply praise(Request r, User u, boolean add) throws Exception {
		Post p = post(r.intParam("postId", 0));
		if (p == null) {
			return error(ERROR_UNKNOW);
		}
		Comment c = comment(p, r.intParam("commentId", 0));
		if (r.intParam("commentId", 0) != 0 && c == null) {
			return error(ERROR_UNKNOW);
		}
		Set<Long> praisers = c == null ? p.praisers : c.praisers;
		if (add ? !praisers.add(u.uid) : !praisers.remove(u.uid)) {
			return error(ERROR_SPAM);
		}
		if (add) {
			message(c == null ? p.uid : c.uid, u.uid, c == null ? 1 : 4, p.postId);
		}
		return Reply.json(new JSONObject().put("result", "ok").put("praiseCount", praisers.size()));
	}

	private static void message(long toUid, long fromUid, int type, int postId) {
		if (toUid == fromUid || toUid == 0) {
			return;
		}
		Message m = new Message();
		m.id = ++nextMessageId;
		m.toUid = toUid;
		m.fromUid = fromUid;
		m.type = type;
		m.postId = postId;
		m.createTime = now();
		messages.add(m);
	}

	private static JSONObject json(Post p, User u, boolean v22) throws Exception {
		JSONArray urls = new JSONArray();
		for (String id : p.images) {
			urls.put(imageUrl(id));
		}
		boolean commented = false;
		for (Comment c : p.comments) {
			commented |= c.uid == u.uid;
		}
		JSONObject o = new JSONObject().put("postId", p.postId).put("uid", p.uid).put("body", p.body)
				.put("cityName", p.cityName == null ? "" : p.cityName).put("createTime", String.valueOf(p.createTime))
				.put("deleteTime", "").put("deleted", 0).put("type", p.type)
				.put("praiseCount", p.praisers.size()).put("commentCount", p.comments.size())
				.put("isPraise", p.praisers.contains(u.uid) ? 1 : 0).put("isComment", commented ? 1 : 0)
				.put("isHot", p.praisers.size() + p.comments.size() >= hotThreshold ? 1 : 0)
				.put("isRecommend", p.recommend).put("buttonName", p.buttonName == null ? "" : p.buttonName);
		if (p.type == 2) {
			o.put("imageUrl", imageUrl(p.image)).put("image_url", imageUrl(p.image));
		} else {
			o.put("imageUrl", urls.toString());
		}
		if (v22) {
			o.put("htmlBody", "").put("adAgId", "").put("posId", "").put("posType", "").put("adStyle", "1");
		}
		return o;
	}

	private static JSONObject json(Comment c, Post p, User u) throws Exception {
		Comment to = comment(p, c.replyTo);
		return new JSONObject().put("postId", c.postId).put("commentId", c.commentId).put("uid", c.uid)
				.put("nickname", name(c.uid)).put("body", c.body).put("createTime", String.valueOf(c.createTime))
				.put("deleteTime", "").put("deleted", 0).put("isSelf", c.uid == u.uid ? 1 : 0)
				.put("praiseCount", c.praisers.size()).put("isPraised", c.praisers.contains(u.uid) ? 1 : 0)
				.put("isHot", c.praisers.size() >= hotThreshold ? 1 : 0)
				.put("commentedName", to == null ? JSONObject.NULL : name(to.uid))
				.put("commentedId", to == null ? 0 : to.commentId).put("commentedUid", to == null ? 0 : to.uid);
	}

	private static String imageUrl(String id) {
		return "http://api.forum.example" + IMAGE_PATH + id + ".png";
	}

	private static String name(long uid) {
		String n = names.get(uid);
		return n == null ? "Mother " + uid : n;
	}

	private static Post post(int postId) {
		for (Post p : posts) {
			if (p.postId == postId) {
				return p;
			}
		}
		return null;
	}

	private static Comment comment(Post p, int commentId) {
		for (Comment c : p.comments) {
			if (c.commentId == commentId) {
				return c;
			}
		}
		return null;
	}

	private static List<Post> byNewest() {
		List<Post> list = new ArrayList<Post>(posts);
		list.sort(Comparator.comparingInt((Post p) -> -p.postId));
		return list;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static Reply error(int code) throws Exception {
		return Reply.json(new JSONObject().put("error_type", code).put("error", "forum error " + code));
	}

	private static synchronized void load() throws Exception {
		JSONObject data = Data.load("forum.json");
		hotThreshold = data.getInt("hotThreshold");
		byte[] png = Base64.getDecoder().decode(data.getString("png"));
		// seeded users have seen their messages up to seedTime; a seeded message is read or arrived after it
		long seedTime = data.getLong("seedTime");
		JSONArray us = data.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			putUser(o.getString("token"), o.getLong("id"), o.getString("name")).notificationTime = seedTime;
		}
		JSONArray ms = data.getJSONArray("messages");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject o = ms.getJSONObject(i);
			Message m = new Message();
			m.id = o.getInt("id");
			m.toUid = o.getLong("toUser");
			m.fromUid = o.getLong("fromUser");
			m.postId = o.getInt("postId");
			m.type = o.getInt("type");
			m.createTime = o.getBoolean("read") ? seedTime - 60 : seedTime + 60;
			messages.add(m);
			nextMessageId = Math.max(nextMessageId, m.id);
		}
		JSONArray ps = data.getJSONArray("posts");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject o = ps.getJSONObject(i);
			Post p = new Post();
			p.postId = o.getInt("postId");
			p.uid = o.getLong("uid");
			p.type = o.getInt("type");
			p.body = o.getString("body");
			p.cityName = o.optString("cityName");
			p.createTime = o.getLong("createTime");
			p.recommend = o.optInt("recommend");
			p.image = o.optString("image", null);
			if (p.image != null) {
				images.put(p.image, png);
			}
			JSONArray im = o.optJSONArray("images");
			for (int k = 0; im != null && k < im.length(); k++) {
				p.images.add(im.getString(k));
				images.put(im.getString(k), png);
			}
			JSONArray pr = o.optJSONArray("praisers");
			for (int k = 0; pr != null && k < pr.length(); k++) {
				p.praisers.add(pr.getLong(k));
			}
			JSONArray cs = o.optJSONArray("comments");
			for (int k = 0; cs != null && k < cs.length(); k++) {
				JSONObject co = cs.getJSONObject(k);
				Comment c = new Comment();
				c.commentId = ++nextCommentId;
				c.postId = p.postId;
				c.uid = co.getLong("uid");
				c.body = co.getString("body");
				c.createTime = co.getLong("createTime");
				c.replyTo = co.optInt("replyTo") == 0 ? 0 : p.comments.get(co.optInt("replyTo") - 1).commentId;
				JSONArray cp = co.optJSONArray("praisers");
				for (int j = 0; cp != null && j < cp.length(); j++) {
					c.praisers.add(cp.getLong(j));
				}
				p.comments.add(c);
			}
			posts.add(p);
			nextPostId = Math.max(nextPostId, p.postId);
		}
	}
}
