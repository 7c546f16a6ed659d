/*
 * Stand-in for Twitter (https://api.twitter.com), which can't be had here: OAuth 1.0a request_token, authorize
 * (approves at once for the data file's Twitter account and redirects to the app's callback), access_token,
 * 1.1/statuses/update.json and 1.1/statuses/user_timeline.json. Checks the consumer key, the token and the
 * HMAC-SHA1 signature of the Authorization header. Tokens live as long as the JVM; tweets are in the Store.
 */
package stubserver;

import static stubserver.Web.obj;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Twitter {

	static final String CONSUMER_KEY = "stub-consumer-key";
	static final String CONSUMER_SECRET = "stub-consumer-secret";
	static final String DEFAULT_CALLBACK = "bloa-app://twitt";

	/** request token -> {secret, callback, verifier} */
	static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** access token -> secret */
	static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

	static void handle(Web w, Store s) throws IOException {
		Map<String, String> oauth = oauthHeader(w);
		String token = oauth.get("oauth_token");
		switch (w.path) {
		case "/oauth/request_token":
			if (!signed(w, oauth, "")) {
				w.text(401, "Failed to validate oauth signature and token");
				return;
			}
			String callback = oauth.get("oauth_callback");
			// A missing or "oob" callback becomes the app's callback here, whereas Twitter answers
			// "oob" by showing a PIN rather than redirecting.
			String[] rt = { random(), callback == null || callback.equals("oob") ? DEFAULT_CALLBACK : callback, random() };
			String rtoken = random();
			requestTokens.put(rtoken, rt);
			w.text(200, "oauth_token=" + rtoken + "&oauth_token_secret=" + rt[0] + "&oauth_callback_confirmed=true");
			return;
		case "/oauth/authorize":
			String[] pending = w.p("oauth_token") == null ? null : requestTokens.get(w.p("oauth_token"));
			if (pending == null) {
				w.text(401, "Invalid request token.");
				return;
			}
			w.redirect(pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + w.p("oauth_token") + "&oauth_verifier=" + pending[2]);
			return;
		case "/oauth/access_token":
			String[] req = token == null ? null : requestTokens.get(token);
			if (req == null || !signed(w, oauth, req[0]) || !req[2].equals(oauth.get("oauth_verifier"))) {
				w.text(401, "Invalid request token or verifier.");
				return;
			}
			requestTokens.remove(token);
			String atoken = s.twitterUser.get("id") + "-" + random();
			String secret = random();
			accessTokens.put(atoken, secret);
			w.text(200, "oauth_token=" + atoken + "&oauth_token_secret=" + secret + "&user_id=" + s.twitterUser.get("id")
					+ "&screen_name=" + s.twitterUser.get("screen_name"));
			return;
		case "/1.1/statuses/update.json":
			if (!w.method.equals("POST")) {
				error(w, 404, 34, "Sorry, that page does not exist");
				return;
			}
			if (token == null || !accessTokens.containsKey(token)) {
				error(w, 401, 89, "Invalid or expired token");
				return;
			}
			if (!signed(w, oauth, accessTokens.get(token))) {
				error(w, 401, 32, "Could not authenticate you.");
				return;
			}
			// This stub has no length limit and no duplicate-status check, unlike Twitter, which
			// rejects both.
			String status = w.p("status");
			if (status == null || status.trim().isEmpty()) {
				error(w, 403, 170, "Missing required parameter: status");
				return;
			}
			long id = 500000000L + s.serial++;
			Map<String, Object> tweet = obj("id", id, "id_str", String.valueOf(id), "text", status,
					"created_at", java.time.LocalDateTime.now().format(Store.TS),
					"user", obj("id_str", s.twitterUser.get("id"), "screen_name", s.twitterUser.get("screen_name"), "name", s.twitterUser.get("name")));
			s.tweets.add(tweet);
			w.json(200, tweet);
			return;
		// This stub needs no token or signature and ignores count, screen_name and paging
		// parameters, always returning every stored tweet newest first; Twitter requires
		// authentication here.
		case "/1.1/statuses/user_timeline.json":
			List<Object> list = new ArrayList<Object>(s.tweets);
			Collections.reverse(list);
			w.json(200, list);
			return;
		default:
			error(w, 404, 34, "Sorry, that page does not exist");
		}
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void error(Web w, int status, int code, String message) throws IOException {
		w.json(status, obj("errors", java.util.Arrays.asList(obj("code", code, "message", message))));
	}

	/** The parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
	private static Map<String, String> oauthHeader(Web w) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String h = w.ex.getRequestHeaders().getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "OAuth ", 0, 6)) {
			return m;
		}
		for (String part : h.substring(6).split(",")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String v = part.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1);
			}
			m.put(part.substring(0, eq).trim(), Web.decode(v));
		}
		return m;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** OAuth 1.0a HMAC-SHA1 check: consumer key, then the signature over method, URL and all parameters. */
	private static boolean signed(Web w, Map<String, String> oauth, String tokenSecret) {
		// The timestamp and nonce are never checked, so a repeated request still passes, unlike
		// Twitter, which refuses stale timestamps and reused nonces.
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
			return false;
		}
		List<String[]> params = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : oauth.entrySet()) {
			if (!e.getKey().equals("realm") && !e.getKey().equals("oauth_signature")) {
				params.add(new String[] { enc(e.getKey()), enc(e.getValue()) });
			}
		}
		for (String[] p : w.pairs) {
			params.add(new String[] { enc(p[0]), enc(p[1]) });
		}
		params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder norm = new StringBuilder();
		for (String[] p : params) {
			norm.append(norm.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
		}
		String base = w.method + "&" + enc(w.scheme + "://" + w.host + w.path) + "&" + enc(norm.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String sig = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			return sig.equals(oauth.get("oauth_signature"));
		} catch (Exception e) {
			return false;
		}
	}
}
