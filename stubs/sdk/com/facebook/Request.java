// Stand-in for com.facebook.Request of the Facebook Android SDK 3.x (not served by any registry).
// Only the /me and /me/friends requests the app makes: a GET to https://graph.facebook.com/<path>
// with the session's access_token on a background thread, the callback on the main thread.
// On error the user (or list) is null and the Response carries no graph object.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.android.Util;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;

	private Request(Session session, String graphPath, GraphUserCallback userCallback,
			GraphUserListCallback listCallback) {
		this.session = session;
		this.graphPath = graphPath;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, "me", callback, null);
	}

	/**
	 * In this stub the method returns nothing, while the SDK's executeMyFriendsRequestAsync
	 * returns a RequestAsyncTask.
	 */
	public static void executeMyFriendsRequestAsync(Session session, GraphUserListCallback callback) {
		new Request(session, "me/friends", null, callback).executeAsync();
	}

	/**
	 * Returns void here, unlike the SDK's executeAsync, which returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				GraphUser result = null;
				try {
					Bundle params = new Bundle();
					if (session != null && session.getAccessToken() != null) {
						params.putString("access_token", session.getAccessToken());
					}
					result = new GraphObjectImpl(Util.parseJson(Util.openUrl(Util.GRAPH_BASE_URL + graphPath,
							"GET", params)));
				} catch (Exception e) {
					Log.e("Request", "GET " + graphPath + " failed: " + e.getMessage());
				}
				final GraphUser graphObject = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(graphObject);
					}
				});
			}
		}.start();
	}

	private void deliver(GraphUser graphObject) {
		// On failure this stub's Response carries only a null graph object, while the SDK's
		// Response also describes the failure through getError().
		Response response = new Response(graphObject);
		if (userCallback != null) {
			userCallback.onCompleted(graphObject, response);
			return;
		}
		List<GraphUser> users = null;
		JSONArray data = graphObject == null ? null : graphObject.getInnerJSONObject().optJSONArray("data");
		if (data != null) {
			users = new ArrayList<GraphUser>();
			for (int i = 0; i < data.length(); i++) {
				users.add(new GraphObjectImpl(data.optJSONObject(i)));
			}
		}
		listCallback.onCompleted(users, response);
	}

	/** The returned JSON object, read as a GraphObject or GraphUser. */
	private static final class GraphObjectImpl implements GraphUser {

		private final JSONObject json;

		GraphObjectImpl(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		public String getId() {
			return json.optString("id", null);
		}

		public String getName() {
			return json.optString("name", null);
		}

		public String getFirstName() {
			return json.optString("first_name", null);
		}

		public String getLastName() {
			return json.optString("last_name", null);
		}

		@Override
		public String toString() {
			return "GraphObject{graphObjectClass=GraphUser, state=" + json + "}";
		}
	}
}
