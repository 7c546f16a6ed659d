/*
 * Stand-in for the app's own backend (http://203.0.113.10/carnauol/..., /app/unfavourite.php and the marker
 * images on 203.0.113.10 and 203.0.113.20), which can't be had here.
 * Every answer is computed from the Store (stubs/server/data.txt plus what earlier requests changed) and the
 * request, in the shapes the app's callers parse.
 */
package stubserver;

import static stubserver.Web.obj;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Backend {

	static final String IMAGE_BASE = "http://203.0.113.10/carnauol";

	static void handle(Web w, Store s) throws IOException {
		if (w.path.equals("/app/unfavourite.php")) {
			w.json(200, unfavourite(w, s));
			return;
		}
		if (!w.path.startsWith("/carnauol/")) {
			w.text(404, "Not Found");
			return;
		}
		// "/carnauol" + image and "/carnauol/" + image both name /images/x.png
		String name = w.path.substring("/carnauol".length()).replaceFirst("^/+", "/");
		if (s.images.contains(name)) {
			boolean marker = name.startsWith("/images/bloco") || name.startsWith("/images/poi");
			w.png(marker ? 48 : 160, marker ? 48 : 100, name, marker);
			return;
		}
		Object answer;
		switch (name) {
		case "/register.php":
			answer = register(w, s);
			break;
		case "/add_user_friends.php":
			answer = addUserFriends(w, s);
			break;
		case "/events_list_v.php":
			answer = events(w, s);
			break;
		case "/rankings.php":
			answer = rankings(w, s);
			break;
		case "/add_my_favourites.php":
			answer = addFavourite(w, s);
			break;
		case "/get_my_favourites.php":
			answer = favourites(w, s);
			break;
		case "/my_friends.php":
			answer = myFriends(w, s);
			break;
		case "/feeds.php":
			answer = feeds(w, s);
			break;
		case "/get_feeds.php":
			answer = news(s);
			break;
		case "/follower.php":
			answer = people(w, s, s.followers(id(w)), "follower");
			break;
		case "/following.php":
			answer = following(w, s);
			break;
		case "/add_follower_following.php":
			answer = follow(w, s);
			break;
		case "/may_invite.php":
			answer = mayInvite(w, s);
			break;
		case "/find_more_people.php":
			answer = findMorePeople(w, s);
			break;
		default:
			w.text(404, "Not Found");
			return;
		}
		w.json(200, answer);
	}

	private static String id(Web w) {
		return w.trimmed("userid");
	}

	private static Map<String, Object> result(String code) {
		return obj("result", code);
	}

	/** register.php?userid&name: the user now uses the app. */
	private static Object register(Web w, Store s) {
		String id = id(w);
		if (id.isEmpty()) {
			return result("400");
		}
		Map<String, String> u = s.users.get(id);
		if (u == null) {
			u = new java.util.LinkedHashMap<String, String>();
			u.put("id", id);
			u.put("first", w.trimmed("name"));
			u.put("last", "");
			s.users.put(id, u);
		}
		u.put("app", "yes");
		return result("200");
	}

	/** add_user_friends.php (form userid, friends = the Graph /me/friends "data" array): records the friendships. */
	private static Object addUserFriends(Web w, Store s) {
		String id = id(w);
		if (id.isEmpty() || w.p("friends") == null) {
			return result("400");
		}
		int n = 0;
		for (Map<String, String> f : Web.flatObjects(w.p("friends"))) {
			String fid = f.get("id");
			if (fid == null || fid.equals(id)) {
				continue;
			}
			if (!s.users.containsKey(fid)) {
				String name = f.get("name") == null ? "" : f.get("name").trim();
				int sp = name.indexOf(' ');
				Map<String, String> u = new java.util.LinkedHashMap<String, String>();
				u.put("id", fid);
				u.put("first", sp < 0 ? name : name.substring(0, sp));
				u.put("last", sp < 0 ? "" : name.substring(sp + 1));
				u.put("app", "no");
				s.users.put(fid, u);
			}
			s.befriend(id, fid);
			n++;
		}
		return obj("result", "200", "friends", n);
	}

	/** events_list_v.php: by id, or a city's blocos filtered by date / search / searchneighbor / searchbyregion / searchbytime. */
	private static Object events(Web w, Store s) {
		List<Object> rows = new ArrayList<Object>();
		if (w.p("id") != null) {
			Map<String, String> b = s.blocos.get(w.p("id").trim());
			if (b != null) {
				rows.add(s.row(b, s.today.toString()));
			}
			return obj("data", rows);
		}
		String city = w.p("city");
		LocalDate date = w.p("date") == null ? null : Store.parseDate(w.p("date"));
		if (city == null || (w.p("date") != null && date == null)) {
			return obj("data", rows);
		}
		String search = w.p("search"), neighbour = w.p("searchneighbor"), region = w.p("searchbyregion"), time = w.p("searchbytime");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : s.ofCity(city, "EVENT")) {
			if (date != null && !b.get("date").equals(date.toString())) {
				continue;
			}
			if (search != null && !Store.fold(b.get("name")).contains(Store.fold(search)) && !Store.fold(b.get("description")).contains(Store.fold(search))) {
				continue;
			}
			if (neighbour != null && !Store.fold(b.get("bairro")).equals(Store.fold(neighbour))) {
				continue;
			}
			if (region != null && !Store.fold(b.get("region")).equals(Store.fold(region))) {
				continue;
			}
			if (time != null && !Store.period(b.get("time")).equals(Store.fold(time))) {
				continue;
			}
			found.add(b);
		}
		for (Map<String, String> b : Store.sorted(found)) {
			rows.add(s.row(b, null));
		}
		// a day with blocos also shows the city's points of interest (the map screens draw them)
		if (date != null && !found.isEmpty()) {
			for (Map<String, String> poi : s.ofCity(city, "POI")) {
				rows.add(s.row(poi, date.toString()));
			}
		}
		return obj("data", rows);
	}

	/** rankings.php?city: the city's blocos by hits, top 10; {"events":[...]} or, with agent=iphone, {"data":[...]}. */
	private static Object rankings(Web w, Store s) {
		List<Map<String, String>> list = Store.sorted(s.ofCity(w.p("city") == null ? "" : w.p("city"), "EVENT"));
		list.sort(Comparator.comparing((Map<String, String> b) -> -s.hits(b)));
		list = list.subList(0, Math.min(10, list.size()));
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> b = list.get(i);
			if ("iphone".equalsIgnoreCase(w.p("agent"))) {
				rows.add(s.row(b, null));
			} else {
				rows.add(obj("type", "EVENT", "id", String.valueOf(i + 1), "eventid", b.get("id"), "hits", String.valueOf(s.hits(b)),
						"eventname", b.get("name"), "eventdate", b.get("date")));
			}
		}
		return "iphone".equalsIgnoreCase(w.p("agent")) ? obj("data", rows) : obj("events", rows);
	}

	/** add_my_favourites.php: 200 added, 500 already added, 502 bloco already gone, 400 unknown bloco, 401 unknown user. */
	private static Object addFavourite(Web w, Store s) {
		String user = id(w);
		String event = w.trimmed("eventid");
		Map<String, String> b = s.blocos.get(event);
		if (!s.isAppUser(user)) {
			return result("401");
		}
		if (b == null || !"EVENT".equals(b.get("type"))) {
			return result("400");
		}
		if (LocalDate.parse(b.get("date")).isBefore(s.today)) {
			return result("502");
		}
		if (!Store.set(s.favs, user).add(event)) {
			return result("500");
		}
		s.log(user, "favourite", "bloco", event);
		return result("200");
	}

	/** get_my_favourites.php?userid[&city]: the user's blocos by date. */
	private static Object favourites(Web w, Store s) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Set<String> ids = s.favs.get(id(w));
		if (ids != null) {
			for (String e : ids) {
				Map<String, String> b = s.blocos.get(e);
				if (b != null && (w.p("city") == null || Store.fold(b.get("city")).equals(Store.fold(w.p("city"))))) {
					list.add(b);
				}
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> b : Store.sorted(list)) {
			rows.add(s.row(b, null));
		}
		return obj("data", rows);
	}

	/** unfavourite.php?userid&events: 200 removed (or was not there), 400 missing field, 401 unknown user. */
	private static Object unfavourite(Web w, Store s) {
		String user = id(w);
		String event = w.trimmed("events");
		if (user.isEmpty() || event.isEmpty()) {
			return result("400");
		}
		if (!s.isAppUser(user)) {
			return result("401");
		}
		if (Store.set(s.favs, user).remove(event)) {
			s.log(user, "unfavourite", "bloco", event);
		}
		return result("200");
	}

	/** The app users id is Facebook friends with, then the ones id follows who are not. */
	private static List<String> friendsOf(Store s, String id) {
		List<String> list = new ArrayList<String>();
		for (String f : Store.set(s.friends, id)) {
			if (s.isAppUser(f)) {
				list.add(f);
			}
		}
		for (String f : Store.set(s.follows, id)) {
			if (!list.contains(f)) {
				list.add(f);
			}
		}
		return list;
	}

	private static String type(Store s, String id, String other) {
		return Store.set(s.friends, id).contains(other) ? "facebook" : "app";
	}

	/** my_friends.php?userid: {"data":[{userid,name,type}]}, type "facebook" for Facebook friends, "app" for followed users. */
	private static Object myFriends(Web w, Store s) {
		String id = id(w);
		List<Object> rows = new ArrayList<Object>();
		for (String f : byName(s, friendsOf(s, id))) {
			rows.add(obj("userid", f, "name", s.name(f), "type", type(s, id, f)));
		}
		return obj("data", rows);
	}

	private static List<String> byName(Store s, List<String> ids) {
		List<String> list = new ArrayList<String>(ids);
		list.sort(Comparator.comparing((String u) -> s.name(u)));
		return list;
	}

	/** feeds.php?userid: top-level array of what the user's friends did, newest first; followingname only for known users. */
	private static Object feeds(Web w, Store s) {
		List<String> friends = friendsOf(s, id(w));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(s.feed);
		Collections.reverse(list);
		list.sort(Comparator.comparing((Map<String, String> f) -> f.get("ts")).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> f : list) {
			if (!friends.contains(f.get("user"))) {
				continue;
			}
			Map<String, String> b = f.get("bloco") == null ? null : s.blocos.get(f.get("bloco"));
			String following = f.get("following") == null ? "" : f.get("following");
			Map<String, Object> row = obj("userid", f.get("user"), "name", s.name(f.get("user")), "action", f.get("action"), "ts", f.get("ts"),
					"eventid", b == null ? "" : b.get("id"), "eventname", b == null ? "" : b.get("name"),
					"followingid", following, "followingname", s.name(following));
			// no name for a followed account that is gone
			if (!s.users.containsKey(following)) {
				row.remove("followingname");
			}
			rows.add(row);
		}
		return rows;
	}

	/** get_feeds.php: {"feeds":[...]} newest first, images as absolute URLs. */
	private static Object news(Store s) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(s.news);
		list.sort(Comparator.comparing((Map<String, String> n) -> n.get("date")).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> n : list) {
			rows.add(obj("id", n.get("id"), "title", n.get("title"), "description", n.get("description"), "date", n.get("date"),
					"thumb_image", IMAGE_BASE + n.get("thumb"), "detailed_image", IMAGE_BASE + n.get("image"), "author", n.get("author")));
		}
		return obj("feeds", rows);
	}

	/** With count: {key: n}; else a top-level array of {userid,name,type}. */
	private static Object people(Web w, Store s, List<String> ids, String key) {
		if (w.has("count")) {
			return obj(key, ids.size());
		}
		List<Object> rows = new ArrayList<Object>();
		for (String u : byName(s, ids)) {
			rows.add(obj("userid", u, "name", s.name(u), "type", type(s, id(w), u)));
		}
		return rows;
	}

	/** following.php: action=current lists/counts whom userid follows; action=unfollow stops following followingid. */
	private static Object following(Web w, Store s) {
		String action = w.p("action");
		if (action == null || action.equalsIgnoreCase("current")) {
			return people(w, s, new ArrayList<String>(Store.set(s.follows, id(w))), "following");
		}
		if (!action.equalsIgnoreCase("unfollow")) {
			return result("501");
		}
		// 200 done, 500 was not following, 400 unknown followingid, 401 no user, 402 unknown user
		String user = id(w), other = w.trimmed("followingid");
		if (user.isEmpty()) {
			return result("401");
		}
		if (!s.isAppUser(user)) {
			return result("402");
		}
		if (!s.users.containsKey(other)) {
			return result("400");
		}
		if (!Store.set(s.follows, user).remove(other)) {
			return result("500");
		}
		return result("200");
	}

	/** add_follower_following.php?userid&followingid&action=follow: 200 done, 500 already following,
	 *  501 action is not follow, 502 oneself, 400 unknown followingid, 401 unknown user. */
	private static Object follow(Web w, Store s) {
		String user = id(w), other = w.trimmed("followingid");
		if (!s.isAppUser(user)) {
			return result("401");
		}
		if (!"follow".equalsIgnoreCase(w.p("action"))) {
			return result("501");
		}
		if (!s.users.containsKey(other)) {
			return result("400");
		}
		if (other.equals(user)) {
			return result("502");
		}
		if (!Store.set(s.follows, user).add(other)) {
			return result("500");
		}
		s.log(user, "followed", "following", other);
		return result("200");
	}

	private static Object userArray(Store s, List<String> ids) {
		List<Object> rows = new ArrayList<Object>();
		for (String u : byName(s, ids)) {
			rows.add(obj("userid", u, "name", s.name(u)));
		}
		return rows;
	}

	/** may_invite.php?userid: the user's Facebook friends who don't use the app yet. */
	private static Object mayInvite(Web w, Store s) {
		List<String> ids = new ArrayList<String>();
		for (String f : Store.set(s.friends, id(w))) {
			if (!s.isAppUser(f)) {
				ids.add(f);
			}
		}
		return userArray(s, ids);
	}

	/** find_more_people.php?userid: app users the user does not follow (nor is). */
	private static Object findMorePeople(Web w, Store s) {
		String id = id(w);
		List<String> ids = new ArrayList<String>();
		for (String u : s.users.keySet()) {
			if (s.isAppUser(u) && !u.equals(id) && !Store.set(s.follows, id).contains(u)) {
				ids.add(u);
			}
		}
		return userArray(s, ids);
	}
}
