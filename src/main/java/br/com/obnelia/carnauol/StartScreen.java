/*
 * Entry screen offering a Facebook login or a way past it to the city choice. With a valid session
 * and no stored "userid", it fetches the profile and saves name and id. It then registers the user
 * on a server over GET, fetches the Facebook friend list and POSTs it with the user id, and
 * finally opens SelectCityScreen. A valid session with a stored id goes straight there. Without a
 * session, the login button starts Facebook login and runs the same chain once authentication
 * succeeds. Each step starts the next from its completion callback, which fixes the order:
 * profile, register, friends, upload, city screen.
 */
package br.com.obnelia.carnauol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.blocos.facebook.SessionEvents;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.selravo.coder.request.maker.RequestBuilder;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartScreen extends Activity {

	private ImageView imgViewWithoutFb;

	private ProgressBar progress;

	private FacebookConnector facebookConnector;
	private static final String addUserFriendsWebService = "http://203.0.113.10/carnauol/add_user_friends.php";

	private static final String FACEBOOK_READ_STREAMS = "read_stream";
	/**
	 * Created on the main thread, so runnables posted to it run there, where the Toast can be
	 * shown.
	 */
	private final Handler mFacebookHandler = new Handler();

	private static final String FACEBOOK_PERMISSION = "read_stream";
	private static final String FACEBOOK_PUBLIC = "public_profile";
	private static final String FACEBOOK_FRIENDS = "user_friends";
	private static final String FACEBOOK_EMAIL = "email";

	private static final String TAG = "FacebookTag";
	private SharedPreferences sharedPreference;
	/**
	 * Filled from the profile in updateViewForUser and read later by both tasks; if no profile
	 * arrived, they stay empty and fullName stays null.
	 */
	private String userName = "";
	private String userId = "";
	private String fullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		
		ImageButton imgBtnFbLogin = (ImageButton) findViewById(R.id.imgBtn_FbLogin);
		facebookConnector = new FacebookConnector(getResources().getString(R.string.face_book_aap_id), this,
				getApplicationContext(), new String[] { FACEBOOK_PERMISSION, FACEBOOK_FRIENDS, FACEBOOK_READ_STREAMS, FACEBOOK_EMAIL, FACEBOOK_PUBLIC });

		
		imgBtnFbLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginIntoFaceBook();
			}
		});
		this.imgViewWithoutFb = (ImageView) findViewById(R.id.imageView_withoutfb);
		this.imgViewWithoutFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callSelectCityScreen();

			}
		});
		progress = (ProgressBar) findViewById(R.id.loging_progress);
		// Stays hidden until a server task starts.
		progress.setVisibility(View.INVISIBLE);
		// This local shadows the userId field; null means no profile has been saved yet.
		String userId = sharedPreference.getString("userid", null);
		// With a valid session but no saved id, the profile is fetched again and the full chain
		// runs. Without a valid session neither branch runs, and the screen waits for a button.
		if (facebookConnector.getFacebook().isSessionValid() && userId == null) {
			Request request = Request.newMeRequest(facebookConnector.getFacebook().getSession(),
	                new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							updateViewForUser(user);
						}
	                });
			request.executeAsync();
		} else if (facebookConnector.getFacebook().isSessionValid() && userId != null) {
			callSelectCityScreen();
		}
	}

	protected void loginIntoFaceBook() {
		System.out.println("Session value=" + facebookConnector.getFacebook().isSessionValid());
		// An already valid session goes to the city screen once the profile request returns,
		// without saving the profile or uploading friends.
		if ((facebookConnector.getFacebook().isSessionValid())) {

			Request request = Request.newMeRequest(facebookConnector.getFacebook().getSession(),
	                new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							callSelectCityScreen();
						}
	                });
			request.executeAsync();
		} else {
			// The listener is added before login() is called, so it is in place whenever the auth
			// result is reported. Success fetches the profile and runs the full registration
			// chain; failure only prints.
			SessionEvents.AuthListener authListner = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					System.out.println("inside fb2");

					Request request = Request.newMeRequest(facebookConnector.getFacebook().getSession(),
			                new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									updateViewForUser(user);
								}
			                });
					request.executeAsync();
				}

				@Override
				public void onAuthFail(String error) {
					System.out.println("inside fb3");
				}
			};
			System.out.println("inside fb4");
			SessionEvents.addAuthListener(authListner);
			facebookConnector.login();
		}
	}

	/**
	 * Posts a wall message on a new thread and hands the success toast back through
	 * mFacebookHandler; any failure is only logged, and then no toast shows.
	 */
	public void postMessageInThread() {
		Thread t = new Thread() {
			public void run() {
				try {
					facebookConnector.postMessageOnWall("Post via app" + System.currentTimeMillis());
					mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};
		t.start();
	}

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(StartScreen.this, "Face book updated", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Called from the profile callback. Saves "name" as first and last name joined by two spaces,
	 * so first "A" and last "B" give "A  B", saves "userid", then starts registration.
	 */
	public void updateViewForUser(GraphUser user) {
		System.out.println("User=" + user);
		// a failed profile request gives no user: the screen stays for another try
		if (user == null)
			return;
		userName = user.getFirstName();
		userId = user.getId();
		fullName = user.getFirstName()+"  "+ user.getLastName();
		sharedPreference.edit().putString("name", fullName).putString("userid", userId).commit();
		new MyTaskPageData().execute();
	}

	/**
	 * finish() takes this screen off the back stack, so going back from SelectCityScreen does not
	 * return here.
	 */
	public void callSelectCityScreen() {
		Intent intent = new Intent(StartScreen.this, SelectCityScreen.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Registers the user on the server. The URL is built when the task object is created, so it
	 * uses userId and userName as they are then, percent-encoded by Uri.encode.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {

		private String listDataJson;
		private String loginUrl = "http://203.0.113.10/carnauol/register.php?userid="
				+ Uri.encode(userId) + "&name=" + Uri.encode(userName);

		@Override
		protected void onPreExecute() {
			try {
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Any exception is swallowed, so a failed registration still goes on to the
				// friends request in onPostExecute.
				listDataJson = Utils.getJSONString(loginUrl);
				System.out.println("Login url new=" + loginUrl);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				progress.setVisibility(View.INVISIBLE);
				// Any error thrown while hiding the bar or starting the friends request is only
				// printed, and the chain stops there.
				requestFacebookFriends(facebookConnector.getFacebook().getSession());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void requestFacebookFriends(Session session) {
		Request.executeMyFriendsRequestAsync(session,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						GraphObject go  = response.getGraphObject();
						// a failed request has no graph object: the screen stays for another try
						if (go == null)
							return;
			            JSONObject jso = go.getInnerJSONObject();
			            try {
				            Log.d("data",jso.toString(0));	
						} catch (JSONException e) {
							e.printStackTrace();
						}
			            JSONArray arr = null;
						try {
							// The raw "data" array is read from the response JSON rather than from
							// the users list and passed on as JSON text; a missing key throws here
							// and stops the chain.
							arr = jso.getJSONArray("data");

				            String friendListObjectArray = arr.toString();
				            System.out.println("Frien--1-- list=" + friendListObjectArray);
				            new RegistrationClass(friendListObjectArray).execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}		        
					}
				});
	}
	
	/**
	 * Uploads the friend list, then always ends on the city screen, whether the upload worked or
	 * not.
	 */
	private class RegistrationClass extends AsyncTask<URL, String, String> {
		private String friendListObjectArray;
		String json;

		RegistrationClass(String friendListObjectArray) {
			this.friendListObjectArray = friendListObjectArray;
		}

		@Override
		protected void onPreExecute() {
			try {
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(URL... params) {
			String retText = "";
			try {
				URLEncoder.encode(friendListObjectArray, "UTF-8");
				// With no network the POST is skipped, but onPostExecute still saves and moves on.
				if (Utils.isNetworkAvailable(StartScreen.this)) {
					List<NameValuePair> params2 = new ArrayList<NameValuePair>();					
					params2.add(new BasicNameValuePair("userid", userId));
					params2.add(new BasicNameValuePair("friends", friendListObjectArray));
					// Sent as form fields "userid" and "friends" in a POST body.
					json = new RequestBuilder().request(addUserFriendsWebService, params2, RequestBuilder.IRequestType.POST);
					Log.e("user id=", " :-" + userId + " " + json);
				}
			} catch (Exception e) {
				
			}

			// Always returns an empty string; the server reply is kept only in json.
			return retText;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("_____________" + userName+ "---------------" + userId );
			// Saves the same name and id that updateViewForUser already stored.
			sharedPreference.edit().putString("name", fullName).putString("userid", userId).commit();
			progress.setVisibility(View.VISIBLE);
			callSelectCityScreen();
		}
	}
}
