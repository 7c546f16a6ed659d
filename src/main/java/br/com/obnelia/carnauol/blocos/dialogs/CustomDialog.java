package br.com.obnelia.carnauol.blocos.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.blocos.facebook.SessionEvents;
import br.com.obnelia.carnauol.twitter.OAuthActivity;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

import java.util.LinkedList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CustomDialog {

	private static final String TAG = "FacebookTag";
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private Context context;
	private Activity activity;
	String[] arrays;
	private String msg = "msg";
	private final Handler mFacebookHandler  = new Handler();
	private static final String TAG_TWITTER = "TwiteerTag";
	/**
	 * Twitter consumerKey and consumerSecret.
	 */
	public static String consumerKey = "";
	public static String consumerSecret = "";

	/**
	 * The user's OAuth token and secret.
	 */
	private String mToken;
	private String mSecret;

	/**
	 * Below are preferences that will be shared for updates with Twitter app.
	 */
	private SharedPreferences mSettings;
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";

	/**
	 * Basic OAuth Consumer. It can work also as HttpClient for advanced data
	 * requesting using HttpPost or HttpGet.
	 */
	private OAuthConsumer mConsumer = null;

	/**
	 * Endpoint used for submitting a status update to Twitter for the current
	 * user.
	 */
	public static final String STATUSES_URL_STRING = "https://api.twitter.com/1.1/statuses/update.json";
	
	private String twitterMessage="";
	
	private FacebookConnector facebookConnector;

	public CustomDialog(Context context, Activity activity, String msg) {

		this.context = context;
		this.activity = activity;
		this.msg = msg;

		/*
		 * configure the facebook connector
		 */
		consumerKey = context.getResources().getString(R.string.consumerKey);
		consumerSecret = context.getResources().getString(R.string.consumerSecret);

		this.facebookConnector = new FacebookConnector(context.getResources()
				.getString(R.string.face_book_aap_id), activity.getParent(),
				context, new String[] { FACEBOOK_PERMISSION });
		/*
		 * Disable HTTP keep-alive to avoid side effects from the Apache
		 * HttpClient library.
		 */
		System.setProperty("http.keepAlive", "false");

		mSettings = PreferenceManager.getDefaultSharedPreferences(context);

		/*
		 * Create an OAuthConsumer instance that will be used later for
		 * signing the request before sending it for sharing.
		 */
		mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);

	}

	/************** Alert Dialog Code Start From Here *****************/

	/*
	 * Alert method.
	 */
	public void showAlertDialog(boolean isTwitter,String twitterMsg) {
		if (isTwitter) {
			this.twitterMessage=twitterMsg;
			arrays = new String[] { "E-mail", "Facebook", "Twitter", "Cancelar" };
		} else {
			arrays = new String[] { "E-mail", "Facebook", "Cancelar" };
		}
		AlertDialog alert = new AlertDialog.Builder(context)
				.setTitle("Compartilhar com:")
				.setItems(arrays, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionOnClick(dialog, which);
					}
				}).create();
		alert.show();
	}

	/*
	 * Alert custom click method.
	 */
	private void actionOnClick(DialogInterface dialog, int action) {
		if (arrays[action].equals("E-mail")) {
			callEmailIntent();
		} else if (arrays[action].equals("Facebook")) {
			
			callFbIntent();
			
		} else if (arrays[action].equals("Twitter")) {
			callTwitterIntent();
		} else
			dialog.dismiss();
	}

	private void callFbIntent() {
		
		if (facebookConnector.getFacebook()!=null && facebookConnector.getFacebook().isSessionValid()) {
			postFeedOnFBWall();
		
		} else {
			SessionEvents.AuthListener logInListener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					/*
					 * once login success post the msg
					 */
					postFeedOnFBWall();
				}

				@Override
				public void onAuthFail(String error) {

				}
			};
			SessionEvents.addAuthListener(logInListener);

			/*
			 * Login with facebook account
			 */
		
			
			facebookConnector.login();
			
				
			
		}

		

	}

	private void callEmailIntent() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CarnaUOL");
		emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/*
	 * This method post the message to facebook
	 */
	private void postMessage() {
		
		if (facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();
		} else {
			System.out.println("inside fb1");
			SessionEvents.AuthListener logInListener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					System.out.println("inside fb2");
					postMessageInThread();
				}

				@Override
				public void onAuthFail(String error) {
					System.out.println("inside fb3");
				}
			};
			System.out.println("inside fb4");
			SessionEvents.addAuthListener(logInListener);

			/*
			 * Login with facebook account
			 */
			facebookConnector.login();
		}

	}

	/*
	 * post message in a separate thread
	 */
	private void postMessageInThread() {
		Thread t = new Thread() {

			@Override
			public void run() {

				try {
					facebookConnector.postMessageOnWall(msg);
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
			Toast.makeText(context,context.getResources().getString(R.string.face_book_updated), Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * A function that render the Facebook Feed Dialog
	 * */
	private void postFeedOnFBWall() {
		
		Bundle params = new Bundle();
		params.putString("name", "CarnaUOL");
		params.putString("caption", "");
		params.putString("description", msg);
		params.putString("link", "http://blocos.example/2015/blocos-de-rua/");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity.getParent(),
				facebookConnector.getFacebook().getSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							Log.e("Facebok post", error.getMessage() + "");
						}
					}
				}).build();

		feedDialog.show();

	}
	
	/************** Alert Dialog Code Ends From Here *****************/

	/******************* Twitter Posting Code Starts From Here *******************/

	/**
	 * If the user is already logged in to Twitter, posts the status directly
	 * (truncated to 140 characters); otherwise starts OAuthActivity.
	 */

	private void callTwitterIntent() {

		// If user already logged in, post without showing OAuthActivity.
		if (mSettings.contains(USER_TOKEN) && mSettings.contains(USER_SECRET)) {
			Log.e("in if loop of twitter", "in if loop");
			mToken = mSettings.getString(USER_TOKEN, null);
			mSecret = mSettings.getString(USER_SECRET, null);
			String msg =twitterMessage;
			if (msg.length() >= 140) {
				msg = msg.substring(0, 140);
			}

			if (mToken != null && mSecret != null) {
				mConsumer.setTokenWithSecret(mToken, mSecret);
				new PostTask().execute(msg);
			}
		} else {
			Intent childIntent = new Intent(context, OAuthActivity.class);
			childIntent.putExtra("msg", twitterMessage);
			context.startActivity(childIntent);
		}
	}

	/**
	 * Post asynchronizable task. Uses CommonsHttpOauthConsumer to send an OAuth
	 * request using HttpPost and display the result of the request.
	 */
	class PostTask extends AsyncTask<String, Void, JSONObject> {

		DefaultHttpClient mClient = new DefaultHttpClient();
		ProgressDialog mDialog;

		/**
		 * Before running the async task, open a progress bar dialog for doing
		 * the job.
		 */
		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(context);
			mDialog.show();
		}

		/**
		 * Running the async task. In general all this method does is create an
		 * OAuth request using CommonsHttpOAuthConsumer and the value passed
		 * arguments[0]. We post that request and get the response in a JSONObject
		 * tree we finally return it.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject jso = null;

			try {
				HttpPost post = new HttpPost(STATUSES_URL_STRING);

				LinkedList<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
				out.add(new BasicNameValuePair("status", args[0]));

				post.setEntity(new UrlEncodedFormEntity(out, HTTP.UTF_8));

				post.setParams(getParams());
				mConsumer.sign(post);
				String response = mClient.execute(post,new BasicResponseHandler());
				Log.e("","response-"+response);
				jso = new JSONObject(response);
				makeNewUserStatusRecord(parseTimelineJSONObject(jso));
			} catch (Exception e) {
				Log.e(TAG_TWITTER, "Post Task Exception", e);
			}

			return jso;
		}

		/**
		 * Will be executed after background job has finished. Closes the
		 * progress dialog and the client and tells whether the status went out.
		 */
		@Override
		protected void onPostExecute(JSONObject jso) {
			mDialog.dismiss();
			mClient.getConnectionManager().shutdown();
			Toast.makeText(context,context.getResources().getString(jso != null ? R.string.twiteer_updated : R.string.twiteer_not_updated), Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Maps the status response to ContentValues; currently returns an empty
	 * set.
	 * 
	 * @param jsonObj
	 * @return
	 * @throws Exception
	 */
	private ContentValues parseTimelineJSONObject(JSONObject jsonObj)
			throws Exception {

		return new ContentValues();
	}

	// Set request params
	public HttpParams getParams() {
		// Setup HttpClient parameters
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUseExpectContinue(params, false);

		return params;
	}

	/**
	 * Hook for storing the posted status; currently does nothing.
	 * 
	 * @param cv
	 */
	private void makeNewUserStatusRecord(ContentValues cv) {

	}

}
