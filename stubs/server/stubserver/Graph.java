/*
 * Stand-in for the Facebook Graph API (graph.facebook.com, http and https), which can't be had here: the subset
 * the app and the Facebook SDK stand-in call - sign-in token, /me, /me/friends, /{id}, /?ids=..., pictures,
 * feed posts, DELETE /me/permissions. Users and friendships come from the Store; tokens live as long as the JVM.
 */
package stubserver;

import static stubserver.Web.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Graph {

	static final String PICTURES = "https://graph.facebook.com/pictures/";

	/** access token -> user id */
	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	static void handle(Web w, Store s) throws IOException {
		String path = w.path.replaceFirst("^/v\\d+\\.\\d+", "");
		String method = w.p("method") != null ? w.p("method").toUpperCase() : w.method;
		if (path.equals("/oauth/access_token")) {
			signIn(w, s);
			return;
		}
		if (path.matches("/pictures/[^/]+\\.png")) {
			String id = path.substring("/pictures/".length(), path.length() - 4);
			w.png(100, 100, id, false);
			return;
		}
		String token = w.p("access_token");
		String tokenUser = token == null ? null : tokens.get(token);
		if (token != null && tokenUser == null) {
			error(w, 400, "Invalid OAuth access token.", "OAuthException", 190);
			return;
		}
		if (path.equals("/") || path.isEmpty()) {
			ids(w, s);
			return;
		}
		String[] seg = path.substring(1).split("/");
		String id = seg[0];
		if (id.equals("me")) {
			if (tokenUser == null) {
				error(w, 400, "An active access token must be used to query information about the current user.", "OAuthException", 2500);
				return;
			}
			id = tokenUser;
		}
		String edge = seg.length > 1 ? seg[1] : "";
		if (edge.equals("picture")) {
			w.redirect(PICTURES + id + ".png");
			return;
		}
		if (!s.users.containsKey(id)) {
			error(w, 404, "Unsupported get request. Object with ID '" + id + "' does not exist.", "GraphMethodException", 100);
			return;
		}
		switch (edge) {
		case "":
			w.json(200, user(s, id, w.p("fields")));
			break;
		case "friends":
			if (tokenUser == null) {
				error(w, 400, "An access token is required to request this resource.", "OAuthException", 104);
				break;
			}
			List<Object> data = new ArrayList<Object>();
			for (String f : Store.set(s.friends, id)) {
				data.add(obj("id", f, "name", s.name(f)));
			}
			w.json(200, obj("data", data));
			break;
		case "feed":
			if (method.equals("POST")) {
				post(w, s, id, tokenUser);
			} else {
				List<Object> posts = new ArrayList<Object>();
				for (Map<String, Object> p : s.posts) {
					if (id.equals(p.get("owner"))) {
						Map<String, Object> copy = new java.util.LinkedHashMap<String, Object>(p);
						copy.remove("owner");
						posts.add(copy);
					}
				}
				Collections.reverse(posts);
				w.json(200, obj("data", posts));
			}
			break;
		case "permissions":
			if (method.equals("DELETE") && token != null && id.equals(tokenUser)) {
				tokens.remove(token);
				w.send(200, "application/json; charset=UTF-8", "true".getBytes("UTF-8"));
			} else {
				error(w, 400, "Unsupported request.", "OAuthException", 100);
			}
			break;
		default:
			error(w, 400, "Unknown path components: /" + edge, "OAuthException", 2500);
		}
	}

	/** /oauth/access_token?client_id=..: signs in the data file's device owner with a new token. */
	private static void signIn(Web w, Store s) throws IOException {
		if (w.p("client_id") == null) {
			error(w, 400, "Missing client_id parameter.", "OAuthException", 101);
			return;
		}
		String token = "STUB" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s.owner);
		w.json(200, obj("access_token", token, "user_id", s.owner, "expires_in", 5184000));
	}

	/** /?ids=a,b[&fields=..]: an object keyed by the known ids. */
	private static void ids(Web w, Store s) throws IOException {
		Map<String, Object> answer = new java.util.LinkedHashMap<String, Object>();
		for (String id : (w.p("ids") == null ? "" : w.p("ids")).split(",")) {
			if (s.users.containsKey(id.trim())) {
				answer.put(id.trim(), user(s, id.trim(), w.p("fields")));
			}
		}
		if (answer.isEmpty()) {
			error(w, 404, "Unsupported get request.", "GraphMethodException", 100);
		} else {
			w.json(200, answer);
		}
	}

	/** id, name, first_name, last_name; with fields only those (and id), picture included. */
	static Map<String, Object> user(Store s, String id, String fields) {
		Map<String, Object> u = obj("id", id, "name", s.name(id), "first_name", s.first(id), "last_name", s.last(id),
				"picture", obj("data", obj("url", PICTURES + id + ".png", "is_silhouette", false)));
		if (fields == null) {
			u.remove("picture");
		} else {
			Set<String> keep = new HashSet<String>(Arrays.asList(fields.replace(" ", "").split(",")));
			u.keySet().removeIf(k -> !k.equals("id") && !keep.contains(k));
		}
		return u;
	}

	/** POST /{id}/feed: stored as a post on the feed of "to" (if given) or of id, from the token's user. */
	private static void post(Web w, Store s, String id, String tokenUser) throws IOException {
		if (tokenUser == null) {
			error(w, 400, "An active access token must be used to post.", "OAuthException", 2500);
			return;
		}
		String owner = w.trimmed("to").isEmpty() ? id : w.trimmed("to");
		String postId = owner + "_" + s.serial++;
		Map<String, Object> p = obj("id", postId, "from", obj("id", tokenUser, "name", s.name(tokenUser)),
				"to", obj("data", Arrays.asList(obj("id", owner, "name", s.name(owner)))));
		for (String k : new String[] { "message", "name", "caption", "description", "link" }) {
			p.put(k, w.p(k) == null ? "" : w.p(k));
		}
		p.put("created_time", java.time.LocalDateTime.now().format(Store.TS));
		p.put("owner", owner);
		s.posts.add(p);
		w.json(200, obj("id", postId));
	}

	private static void error(Web w, int status, String message, String type, int code) throws IOException {
		w.json(status, obj("error", obj("message", message, "type", type, "code", code)));
	}
}
