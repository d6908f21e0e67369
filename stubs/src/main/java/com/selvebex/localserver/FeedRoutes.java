/* Part of the local server (stubs) that stands in for the app's servers on this machine; see LocalServer. */
package com.selvebex.localserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The article feed's paths (/adco/v3/...): categories, channels, a channel's feed by category and page,
 * articles and their pages, subscriptions to media, collections, comments, reports, search, unread counts,
 * and the discovery and search-home pages. Subscriptions and collections are kept per oauth_token.
 */
class FeedRoutes {

	static final JSONObject data = Data.load("feed.json");

	private static final String HOST = "http://api.service.example";

	/** token to subscribed media ids. */
	private static final Map<String, Set<Long>> rss = new HashMap<String, Set<Long>>();

	/** token + ":" + contentId to collection id. */
	private static final Map<String, Long> collects = new HashMap<String, Long>();

	private static final Map<Long, Integer> collectCounts = new HashMap<Long, Integer>();

	private static final Map<Long, List<JSONObject>> comments = new HashMap<Long, List<JSONObject>>();

	private static long nextId = 1;

	static void register() {
		LocalServer.route("/adco/v3/getCategoryList", r -> Reply.json(data.getJSONArray("categories")));
		// The articles' covers (/img/<id>.png) and the media logos (/media/<id>.png) that the feed names:
		// a solid square whose colour follows the id.
		LocalServer.route("/img/", FeedRoutes::picture);
		LocalServer.route("/media/", FeedRoutes::picture);
		LocalServer.route("/adco/v3/getChannelList", r -> Reply.json(data.getJSONArray("channels")));
		LocalServer.route("/adco/v3/getContentList", r -> {
			int channel = r.intParam("channelId", 1);
			int category = r.intParam("category", 0);
			Set<Long> subscribed = subscriptions(r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : articles()) {
				if (a.getInt("channel") == channel && (category == 0 || category == 1 && subscribed.contains(a.getLong("media"))
						|| a.getInt("category") == category)) {
					list.add(a);
				}
			}
			return Reply.json(page(r, list));
		});
		LocalServer.route("/adco/v3/getContent", r -> {
			JSONObject a = article(r.longParam("contentId", 0));
			return a == null ? error(87513, "no such content") : Reply.json(item(r, a));
		});
		LocalServer.route("/adco/v3/getContentExt", r -> {
			JSONObject a = article(r.longParam("contentId", 0));
			if (a == null) {
				return error(87513, "no such content");
			}
			JSONObject ext = new JSONObject();
			ext.put("isRss", subscriptions(r).contains(a.getLong("media")) ? 1 : 0);
			ext.put("collectCount", collectCount(a.getLong("id")));
			ext.put("commentCount", comments(a.getLong("id")).size());
			return Reply.json(ext);
		});
		LocalServer.route("/adco/v3/addRss", r -> setRss(r, true));
		LocalServer.route("/adco/v3/cancelRss", r -> setRss(r, false));
		LocalServer.route("/adco/v3/addCollect", r -> {
			long id = r.longParam("contentId", 0);
			if (article(id) == null) {
				return error(87513, "no such content");
			}
			synchronized (FeedRoutes.class) {
				String key = r.param("oauth_token") + ":" + id;
				if (!collects.containsKey(key)) {
					collects.put(key, nextId++);
					collectCounts.put(id, collectCount(id) + 1);
				}
				return Reply.json(new JSONObject().put("collectId", collects.get(key)).put("collectCount", collectCount(id)));
			}
		});
		LocalServer.route("/adco/v3/cancelCollect", r -> {
			long id = r.longParam("contentId", 0);
			synchronized (FeedRoutes.class) {
				if (collects.remove(r.param("oauth_token") + ":" + id) != null) {
					collectCounts.put(id, collectCount(id) - 1);
				}
				return Reply.json(new JSONObject().put("collectCount", collectCount(id)));
			}
		});
		LocalServer.route("/adco/v3/getMediaList", r -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.getJSONArray("media").length(); i++) {
				JSONObject m = new JSONObject(data.getJSONArray("media").getJSONObject(i).toString());
				m.put("logoUrl", "http://media.example/media/" + m.getLong("mediaId") + ".png");
				m.put("isRss", subscriptions(r).contains(m.getLong("mediaId")) ? 1 : 0);
				list.put(m);
			}
			return Reply.json(list);
		});
		LocalServer.route("/adco/v3/getMediaContentList", r -> {
			JSONObject media = media(r.longParam("mediaId", 0));
			if (media == null) {
				return error(87513, "no such media");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : articles()) {
				if (a.getLong("media") == media.getLong("mediaId")) {
					list.add(a);
				}
			}
			return Reply.json(new JSONObject().put("mediaId", media.getLong("mediaId")).put("name", media.getString("name"))
					.put("isRss", subscriptions(r).contains(media.getLong("mediaId")) ? 1 : 0).put("list", page(r, list)));
		});
		LocalServer.route("/adco/v3/getCommentList", r -> {
			List<JSONObject> list = comments(r.longParam("contentId", 0));
			int start = Math.max(0, r.intParam("start", 0));
			int end = Math.min(list.size(), start + Math.max(0, r.intParam("size", 20)));
			JSONArray page = new JSONArray();
			for (int i = start; i < end; i++) {
				page.put(list.get(i));
			}
			return Reply.json(page);
		});
		LocalServer.route("/adco/v3/addComment", r -> {
			long id = r.longParam("contentId", 0);
			if (article(id) == null) {
				return error(87513, "no such content");
			}
			if (r.param("content").trim().isEmpty()) {
				return error(87514, "empty comment");
			}
			List<JSONObject> list = comments(id);
			synchronized (list) {
				list.add(0, new JSONObject().put("commentId", nextId++).put("nickname", r.param("oauth_token").isEmpty() ? "游客"
						: "用户" + Math.abs(r.param("oauth_token").hashCode() % 1000)).put("content", r.param("content"))
						.put("time", System.currentTimeMillis() / 1000));
				return Reply.json(new JSONObject().put("commentCount", list.size()));
			}
		});
		LocalServer.route("/adco/v3/report", r -> Reply.json(new JSONObject().put("result", r.param("type").isEmpty() ? 0 : 1)));
		LocalServer.route("/adco/v3/getUnreadCount", r -> {
			int ymkk = 0;
			for (JSONObject a : articles()) {
				if (a.getInt("channel") == r.intParam("channelId", 1) && a.getLong("publishTime") > r.longParam("lastTime", 0)) {
					ymkk++;
				}
			}
			int discovery = 0;
			for (int i = 0; i < data.getJSONArray("discover").length(); i++) {
				if (data.getJSONArray("discover").getJSONObject(i).getLong("publishTime") > r.longParam("discoveryTime", 0)) {
					discovery++;
				}
			}
			return Reply.json(new JSONObject().put("ymkk", ymkk).put("discovery", discovery));
		});
		LocalServer.route("/adco/v3/search", r -> {
			String q = r.param("q").trim().toLowerCase();
			JSONObject result = new JSONObject();
			JSONArray media = new JSONArray();
			JSONArray contents = new JSONArray();
			JSONArray tools = new JSONArray();
			if (!q.isEmpty()) {
				for (int i = 0; i < data.getJSONArray("media").length(); i++) {
					JSONObject m = data.getJSONArray("media").getJSONObject(i);
					if (m.getString("name").toLowerCase().contains(q)) {
						media.put(new JSONObject(m.toString()).put("isRss", subscriptions(r).contains(m.getLong("mediaId")) ? 1 : 0));
					}
				}
				for (JSONObject a : articles()) {
					if (a.getString("title").toLowerCase().contains(q) || a.getString("description").toLowerCase().contains(q)) {
						contents.put(item(r, a));
					}
				}
				for (int i = 0; i < data.getJSONArray("tools").length(); i++) {
					if (data.getJSONArray("tools").getJSONObject(i).getString("name").toLowerCase().contains(q)) {
						tools.put(data.getJSONArray("tools").getJSONObject(i));
					}
				}
			}
			return Reply.json(result.put("media", media).put("contents", contents).put("tools", tools));
		});
		LocalServer.route("/adco/v3/article/", r -> {
			JSONObject a = article(r.longParam("id", -1));
			if (a == null) {
				return Reply.status(404, "no such article");
			}
			long id = a.getLong("id");
			long media = a.getLong("media");
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title><script>"
					+ "function setRss(n){document.getElementById('rss').innerHTML=n==1?'已订阅':'订阅';"
					+ "document.getElementById('rss').href='adding://adco/mediaRss?mediaId=" + media + "&setRss='+(n==1?0:1);}"
					+ "function setCommentCount(n){document.getElementById('cc').innerHTML=n;}</script></head><body>"
					+ "<h1>" + a.getString("title") + "</h1><p><a href=\"adding://adco/mediaOpen?mediaId=" + media + "\">"
					+ media(media).getString("name") + "</a> <a id=\"rss\" href=\"adding://adco/mediaRss?mediaId=" + media
					+ "&setRss=1\">订阅</a></p><p>" + a.getString("description") + "</p>"
					+ "<p><a href=\"adding://adco/contentComment?contentId=" + id + "\">评论 <span id=\"cc\">0</span></a> "
					+ "<a href=\"adding://adco/contentCollect\">收藏</a> <a href=\"adding://adco/contentShare\">分享</a></p>"
					+ "<p><a href=\"adding://adco/adTool?toolId=100005\">产检日历</a></p></body></html>");
		});
		LocalServer.route("/web/discover", r -> {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>发现</title></head><body><ul>");
			for (int i = 0; i < data.getJSONArray("discover").length(); i++) {
				JSONObject d = data.getJSONArray("discover").getJSONObject(i);
				page.append("<li><a href=\"").append(d.getString("link")).append("\">").append(d.getString("title")).append("</a></li>");
			}
			for (int i = 0; i < data.getJSONArray("tools").length(); i++) {
				JSONObject t = data.getJSONArray("tools").getJSONObject(i);
				page.append("<li><a href=\"adding://adco/adTool?toolId=").append(t.getInt("toolId")).append("\">")
						.append(t.getString("name")).append("</a></li>");
			}
			return Reply.html(page.append("</ul>").append(hotWords()).append("</body></html>").toString());
		});
		LocalServer.route("/web/searchHome", r -> Reply.html("<html><head><meta charset=\"utf-8\"><title>搜索</title></head><body>"
				+ hotWords() + "</body></html>"));
	}

	private static String hotWords() throws Exception {
		StringBuilder s = new StringBuilder("<p>");
		for (int i = 0; i < data.getJSONArray("hotWords").length(); i++) {
			String w = data.getJSONArray("hotWords").getString(i);
			s.append("<a href=\"adding://adco/search?q=").append(java.net.URLEncoder.encode(w, "UTF-8")).append("\">").append(w)
					.append("</a> ");
		}
		return s.append("</p>").toString();
	}

	private static Reply setRss(Request r, boolean add) throws Exception {
		JSONObject media = media(r.longParam("mediaId", 0));
		if (media == null) {
			return error(87513, "no such media");
		}
		Set<Long> set = subscriptions(r);
		synchronized (set) {
			if (add) {
				set.add(media.getLong("mediaId"));
			} else {
				set.remove(media.getLong("mediaId"));
			}
		}
		return Reply.json(new JSONObject().put("mediaId", media.getLong("mediaId")).put("isRss", add ? 1 : 0));
	}

	private static Reply error(int code, String message) throws Exception {
		return Reply.json(new JSONObject().put("error", message).put("error_type", code));
	}

	/** One page (start, size) of the articles, newest first, as feed items. */
	private static JSONArray page(Request r, List<JSONObject> list) throws Exception {
		Collections.sort(list, (a, b) -> Long.compare(b.optLong("publishTime"), a.optLong("publishTime")));
		int start = Math.max(0, r.intParam("start", 0));
		int end = Math.min(list.size(), start + Math.max(0, r.intParam("size", 15)));
		JSONArray page = new JSONArray();
		for (int i = start; i < end; i++) {
			page.put(item(r, list.get(i)));
		}
		return page;
	}

	/** An article as the app's feed item. */
	private static JSONObject item(Request r, JSONObject a) throws Exception {
		long id = a.getLong("id");
		boolean subscribed = subscriptions(r).contains(a.getLong("media"));
		JSONObject media = media(a.getLong("media"));
		JSONObject item = new JSONObject();
		item.put("type", 2).put("style", a.getJSONArray("images").length() > 0 ? 3 : 1).put("contentId", id);
		item.put("title", a.getString("title")).put("description", a.getString("description"));
		item.put("publishTime", a.getLong("publishTime")).put("images", a.getJSONArray("images"));
		item.put("mediaId", a.getLong("media")).put("mediaName", media.getString("name"));
		item.put("mediaLogoUrl", "http://media.example/media/" + a.getLong("media") + ".png");
		item.put("isRss", subscribed ? 1 : 0).put("source", r.intParam("category", 0) == 1 ? 2 : 1);
		item.put("nurl", HOST + "/adco/v3/article/?id=" + id).put("wurl", HOST + "/adco/v3/article/?id=" + id);
		item.put("wtitle", a.getString("title")).put("action", "adding://adco/content?contentId=" + id);
		item.put("commentCount", comments(id).size()).put("collectCount", collectCount(id));
		item.put("timeCost", 60 + a.getString("description").length() * 5);
		return item;
	}

	private static List<JSONObject> articles() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < data.getJSONArray("articles").length(); i++) {
			list.add(data.getJSONArray("articles").getJSONObject(i));
		}
		return list;
	}

	private static JSONObject article(long id) throws Exception {
		for (JSONObject a : articles()) {
			if (a.getLong("id") == id) {
				return a;
			}
		}
		return null;
	}

	private static Reply picture(Request r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
		return new Reply(200, "image/png", MusicRoutes.png((int) (0xC08040 + Long.parseLong(name) * 0x102030) & 0xFFFFFF));
	}

	private static JSONObject media(long id) throws Exception {
		for (int i = 0; i < data.getJSONArray("media").length(); i++) {
			if (data.getJSONArray("media").getJSONObject(i).getLong("mediaId") == id) {
				return data.getJSONArray("media").getJSONObject(i);
			}
		}
		return null;
	}

	private static synchronized Set<Long> subscriptions(Request r) {
		Set<Long> set = rss.get(r.param("oauth_token"));
		if (set == null) {
			set = Collections.synchronizedSet(new HashSet<Long>());
			rss.put(r.param("oauth_token"), set);
		}
		return set;
	}

	private static synchronized List<JSONObject> comments(long id) {
		List<JSONObject> list = comments.get(id);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<JSONObject>());
			comments.put(id, list);
		}
		return list;
	}

	private static synchronized int collectCount(long id) {
		Integer n = collectCounts.get(id);
		return n == null ? 0 : n;
	}
}
