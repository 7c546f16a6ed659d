// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (not served by any registry).
// A session is just an access token handed out by the stub server's sign-in
// (GET https://graph.facebook.com/oauth/access_token, see com.facebook.android.Facebook.authorize).
// The open session's token is cached in the SharedPreferences file "fb_stub_session", as the real
// SDK caches its token, so a later start can open it again from the cache.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

	private static final String CACHE = "fb_stub_session";
	private static final String KEY_TOKEN = "access_token";

	private static volatile Session activeSession;

	private final Context context;
	private volatile String accessToken;

	private Session(Context context, String accessToken) {
		this.context = context.getApplicationContext();
		this.accessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a session for a token got by signing in, caches the token and makes the session active. */
	public static Session openActiveSessionWithAccessToken(Context context, String accessToken) {
		cache(context).edit().putString(KEY_TOKEN, accessToken).commit();
		Session session = new Session(context, accessToken);
		setActiveSession(session);
		return session;
	}

	/** Opens the cached session, if there is one, and makes it active; otherwise returns null. */
	public static Session openActiveSessionFromCache(Context context) {
		String token = cache(context).getString(KEY_TOKEN, null);
		if (token == null) {
			return null;
		}
		Session session = new Session(context, token);
		setActiveSession(session);
		return session;
	}

	public final boolean isOpened() {
		return accessToken != null;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public final void closeAndClearTokenInformation() {
		accessToken = null;
		cache(context).edit().clear().commit();
	}

	private static SharedPreferences cache(Context context) {
		return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
	}
}
