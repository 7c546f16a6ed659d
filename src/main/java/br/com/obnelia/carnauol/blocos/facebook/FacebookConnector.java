package br.com.obnelia.carnauol.blocos.facebook;

import java.io.IOException;

import org.json.JSONException;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

/**
 * Every screen builds its own connector. The session is shared: when none is active, the
 * constructor opens the one cached by an earlier sign-in, so a fresh connector sees it.
 */
public class FacebookConnector {

	private final Facebook facebook;
	private final Activity activity;
	private final String[] permissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		this.activity = activity;
		this.permissions = permissions;
		if (Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(context);
		}
		this.facebook = new Facebook(appId);
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/** Signs in; the outcome reaches the SessionEvents auth listeners on the main thread. */
	public void login() {
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionEvents.onLoginSuccess();
			}

			public void onFacebookError(FacebookError error) {
				SessionEvents.onLoginError(error.getMessage());
			}

			public void onError(DialogError error) {
				SessionEvents.onLoginError(error.getMessage());
			}
		});
	}

	/** Posts msg to the signed-in user's wall. Blocks: call it off the main thread. */
	public void postMessageOnWall(String msg) throws IOException, JSONException {
		Bundle params = new Bundle();
		params.putString("message", msg);
		Util.parseJson(facebook.request("me/feed", params, "POST"));
	}
}
