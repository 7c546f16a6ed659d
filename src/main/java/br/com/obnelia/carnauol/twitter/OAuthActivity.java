/*
 * Posts a status message, taken from the launch intent's "msg" extra, to Twitter after an OAuth
 * 1.0 sign-in done with the signpost library. onCreate builds the consumer and provider and starts
 * RetrieveRequestTokenTask, whose result goes to saveRequestInformation; that method posts at once
 * if user credentials are already stored, and otherwise the browser opens the authorize page. The
 * browser's callback reaches onNewIntent, which runs RetrieveAccessTokenTask; that task stores the
 * access pair and calls saveRequestInformation again, which now finds the pair and starts
 * PostTask. All steps share mConsumer's token state and the default SharedPreferences.
 */
package br.com.obnelia.carnauol.twitter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;

import java.util.LinkedList;

import junit.framework.Assert;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class OAuthActivity extends Activity {
	/**
	 * Default preferences: they hold the request pair across the browser round trip and keep the
	 * user pair across launches.
	 */
	SharedPreferences mSettings;
	OAuthProvider mProvider;
	OAuthConsumer mConsumer;
	/**
	 * User access token and secret, read back from mSettings in saveRequestInformation before they
	 * are set on mConsumer.
	 */
	private String mToken;
	private String mSecret;
	public static final Uri CALLBACK_URI = Uri
			.parse("bloa-app://twitt");

	/**
	 * Preference keys: the REQUEST_ pair lives only during authorization, and the USER_ pair keeps
	 * the access credentials.
	 */
	public static final String REQUEST_TOKEN = "request_token";
	public static final String REQUEST_SECRET = "request_secret";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_SECRET = "user_secret";
	public static final String TWITTER_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	public static final String TWITTER_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	/**
	 * Sent as the OAuth callback; onNewIntent expects the redirect to carry oauth_token and
	 * oauth_verifier query parameters.
	 */
	public static final String CALLBACK_URL = "bloa-app://twitt";
	public static final String STATUSES_URL_STRING = "https://api.twitter.com/1.1/statuses/update.json";

	/**
	 * Static, and overwritten from string resources on every onCreate before the consumer is
	 * built.
	 */
	public static String consumerKey = "";
	public static String consumerSecret = "";
	String msg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		consumerKey = getResources().getString(R.string.consumerKey);
		consumerSecret = getResources().getString(R.string.consumerSecret);
		msg = getIntent().getStringExtra("msg");
		// The consumer carries the current token pair through every step: the request token after
		// RetrieveRequestTokenTask, then the access token after RetrieveAccessTokenTask.
		mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);

		/*
		 * This url is for twitter, simply replace with whatever URL your
		 * service provider needs
		 */
		mProvider = new CommonsHttpOAuthProvider(TWITTER_REQUEST_TOKEN_URL,
				TWITTER_ACCESS_TOKEN_URL, TWITTER_AUTHORIZE_URL);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		// Any exception from starting the task is rethrown unchecked.
		try {

			new RetrieveRequestTokenTask().execute();
				
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Stores the request pair, removing a key when its value is null, then checks for saved user
	 * credentials; if both are present it signs with them, starts PostTask and finishes. It runs
	 * after the request token arrives and again, with nulls, after the access pair is saved, which
	 * is how a new authorization ends in a post.
	 */
	public void saveRequestInformation(String url,
			SharedPreferences settings, String token, String secret) {
		// null means revoke.
		SharedPreferences.Editor edit = settings.edit();
		if (token == null) {
			edit.remove(REQUEST_TOKEN);
		} else {
			edit.putString(REQUEST_TOKEN, token);
		}

		if (secret == null) {
			edit.remove(REQUEST_SECRET);
			Log.d("", "Clearing Request Secret");
		} else {
			edit.putString(REQUEST_SECRET, secret);
		}

		edit.commit();
		
	// Reads the activity's mSettings, not the settings argument.
	if(mSettings.contains(USER_TOKEN) && mSettings.contains(USER_SECRET))
	{
		
		mToken = mSettings.getString(USER_TOKEN, null);
		mSecret = mSettings.getString(USER_SECRET, null);
		System.out.println("successfully");
		if (mToken != null && mSecret != null) {
			mConsumer.setTokenWithSecret(mToken, mSecret);
			new PostTask().execute(msg);
			// finish() makes isFinishing() true, so RetrieveRequestTokenTask then skips opening
			// the browser.
			finish();
			
		}
		
	}
		
		  
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An intent without a data URI is ignored.
		Uri uri = intent.getData();
		if (uri != null) {
			String token = mSettings.getString(REQUEST_TOKEN, null);
			String secret = mSettings.getString(REQUEST_SECRET, null);

			// Fail if the request token was never saved.
			if (token == null || secret == null) {

				throw new IllegalStateException("We should have saved!");
			}

			// Without an oauth_token nothing more runs here and the activity is not finished.
			final String otoken = uri.getQueryParameter("oauth_token");
			String denied = null;
			if (otoken == null) {
				// A bit hackish trying to figure out an error condition...
				denied = uri.getQueryParameter("denied");
			}
			// assertEquals throws AssertionFailedError when the returned token differs from the
			// request token that mConsumer still holds.
			if (otoken != null) {
				// Also check one of the other params.
				Assert.assertEquals(otoken, mConsumer.getToken());
				final String verifier = uri.getQueryParameter("oauth_verifier");
				// The verifier and the request token inside mConsumer are the inputs to the
				// access-token exchange.
				new RetrieveAccessTokenTask().execute(verifier);
				
			}
		}
	}

	// Here's a utility function to clear and save a token/secret/userinfo.
	public static void saveAuthInformation(SharedPreferences settings,
			String token, String secret) {
		// null means revoke.
		final SharedPreferences.Editor edit = settings.edit();
		if (token == null) {
			edit.remove(USER_TOKEN);
		} else {
			edit.putString(USER_TOKEN, token);
		}

		if (secret == null) {
			edit.remove(USER_SECRET);
		} else {
			edit.putString(USER_SECRET, secret);
		}

		edit.commit();
	}

	
	private ContentValues parseTimelineJSONObject(JSONObject jso)
			throws Exception {
		ContentValues twitterTimeLineValues = new ContentValues();
		return twitterTimeLineValues;
	}

	/**
	 * Turns off Expect: 100-continue, so the signed POST sends its body with the headers instead
	 * of waiting for an interim 100 reply.
	 */
	public HttpParams getHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUseExpectContinue(params, false);
		return params;
	}

	/**
	 * Sends msg as the status form field to the update endpoint, signed by mConsumer, and shows a
	 * toast on failure. Each instance owns one HTTP client, which is shut down in onPostExecute.
	 */
	class PostTask extends
			AsyncTask<String, Void, JSONObject> {
		

		DefaultHttpClient mClient = new DefaultHttpClient();

		@Override
		protected void onPreExecute() {
			
		}

		
		@Override
		protected JSONObject doInBackground(String... twitterMessage) {
			JSONObject jso = null;
			try {
				HttpPost post = new HttpPost(
						STATUSES_URL_STRING);

				// Request parameters and other properties.
				LinkedList<BasicNameValuePair> out = new LinkedList<BasicNameValuePair>();
				out.add(new BasicNameValuePair("status", twitterMessage[0]));

				// The body is set before sign() so that signpost can include the form parameter in
				// the signature.
				post.setEntity(new UrlEncodedFormEntity(out, "UTF-8"));
				post.setParams(getHttpParams());
				// Adds the OAuth header using the access pair set in saveRequestInformation.
				mConsumer.sign(post);
				String response;

				// BasicResponseHandler throws on any status of 300 or above. The catch below
				// logs it, so jso is returned as null.
				response = mClient.execute(post, new BasicResponseHandler());

				// A reply that is not a JSON object throws here and leaves jso null.
				jso = new JSONObject(response);
				ContentValues cv = parseTimelineJSONObject(jso);
				makeNewUserStatusRecord(cv);

			} catch (Exception e) {
				Log.e("OAuthActivity", "Post Task Exception", e);
			}
			
			return jso;

		}


		@Override
		protected void onPostExecute(JSONObject jso) {
			// Releases the client's connections whether or not the post succeeded.
			mClient.getConnectionManager().shutdown();
			// Uses the application context because the activity has already called finish() by
			// now.
			if (jso == null)
				Toast.makeText(getApplicationContext(), R.string.twiteer_not_updated, Toast.LENGTH_LONG).show();
			else
				System.out.println("Posted in twitter");
		}
		

	}
	
	private void makeNewUserStatusRecord(ContentValues twitterTimeLineValues) {
	}

	/**
	 * Fetches a request token for CALLBACK_URL off the UI thread; the provider leaves the token
	 * pair in mConsumer and returns the authorize URL.
	 */
	private class RetrieveRequestTokenTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String url = null;

			try {
				url = mProvider.retrieveRequestToken(mConsumer,
						CALLBACK_URL);
			} catch (final Exception e) {

				System.out.println("The error message="+e.getMessage());
				// On failure the result is null, so onPostExecute neither saves nor opens
				// anything.
				finish();
			}

			return url;
		}

		@Override
		protected void onPostExecute(String url) {
			super.onPostExecute(url);

			if (url != null) {
				// Store the secret
				saveRequestInformation(url, mSettings,
						mConsumer.getToken(), mConsumer.getTokenSecret());

				// And tell the user to go authorize, unless stored credentials already posted
				if (!isFinishing())
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}
	}
	

	/**
	 * Trades the request token and the verifier for the access pair, which the provider puts into
	 * mConsumer; any exception yields false.
	 */
	private class RetrieveAccessTokenTask extends
			AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(final String... params) {
			try {

				mProvider.retrieveAccessToken(mConsumer, params[0]);

				return true;
			} catch (Exception e) {

				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				final String token, secret;
				token = mConsumer.getToken();
				secret = mConsumer.getTokenSecret();

				// Clear the request stuff, now that we have the real stuff.
				saveAuthInformation(mSettings, token, secret);
				// This must follow saveAuthInformation: it clears the request pair and, finding
				// the user pair just saved, starts PostTask.
				saveRequestInformation("", mSettings, null,
						null);

				OAuthActivity.this.finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.twiteer_not_updated, Toast.LENGTH_LONG).show();
				OAuthActivity.this.finish();
			}
		}
	}
}
