/*
 * Shows the friends of the account given by the "userId" extra, loaded from the friends endpoint.
 * That endpoint returns a JSON object holding a "data" array. Each friend gets the same follow
 * state as on the follower and following screens, from membership in both lists. The list is bound
 * as soon as it is parsed. After that, one task per friend asks the Graph endpoint for the first
 * and last name, using the access token of the connector's session. Each of those tasks writes the
 * name into the shared item and refreshes the single adapter.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsAmigoseScreen extends Activity implements
		View.OnClickListener {
	ListView listView;
	SharedPreferences sharedPreference;
	String userId;
	String fallowingService = "";
	String fallowerService = "";
	/**
	 * The URL-encoded user id is appended to this base when the task runs.
	 */
	private static String amigosListUrl = "http://203.0.113.10/carnauol/my_friends.php?userid=";
	private static final String faceBookGraphUserService = "https://graph.facebook.com/";
	private AdView adView;
	private ImageLoader imageLoader;
	/**
	 * These five permission names are passed together to the connector in onCreate.
	 */
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private static final String FACEBOOK_FRIENDS = "user_friends";
	private static final String FACEBOOK_READ_STREAMS = "read_stream";
	private static final String FACEBOOK_EMAIL = "email";
	private static final String FACEBOOK_PUBLIC = "public_profile";
	private FacebookConnector facebookConnector;
	private List<ItemFalloerFallowing> arrayOfListItemsFallowing;
	/**
	 * Created on the first bind and reused afterwards, so later updates only need a notification.
	 */
	RowAdapterFallowerFallowing objAdapter;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallower_fallowing_perfil);
		Log.e("Sushat","sk");
		// The connector's session later supplies the access token that each name request uses.
		facebookConnector = new FacebookConnector(getResources()
				.getString(R.string.face_book_aap_id), this, getApplicationContext(),
				new String[] { FACEBOOK_PERMISSION, FACEBOOK_FRIENDS,
						FACEBOOK_READ_STREAMS, FACEBOOK_EMAIL, FACEBOOK_PUBLIC });
		imageLoader = new ImageLoader(getApplicationContext());

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		Intent intent = getIntent();
		listView = (ListView) findViewById(R.id.listview);
		userId = intent.getStringExtra("userId");
		fallowingService = "http://203.0.113.10/carnauol/following.php?userid="
				+ Uri.encode(userId) + "&action=current";
		fallowerService = "http://203.0.113.10/carnauol/follower.php?userid="
				+ Uri.encode(userId);
		TextView tv = (TextView) findViewById(R.id.text_amigose_text);
		// The title is fixed here, unlike the follower screen, which takes it from an extra.
		tv.setText("Amigos");
		Utils.setTitle(this, R.id.text_amigose_text, false);
		if (Utils.isNetworkAvailable(this)) {
			new MyTaskFeedData().execute();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		}

		Utils.resetAd();
	}

	@Override
	public void onClick(View v) {
	}

	public void setAdapterToListviewFallowerFallowing() {
		// The adapter keeps the list reference it got at creation, so notifyDataSetChanged only
		// shows changes made to that same list object.
		if (objAdapter==null) {
			objAdapter = new RowAdapterFallowerFallowing(
					getParent(), R.layout.lista_row, arrayOfListItemsFallowing,
					userId, imageLoader);
			listView.setAdapter(objAdapter);
		}else {
			objAdapter.notifyDataSetChanged();
		}
			
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		Utils.showInsterstial(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	class MyTaskFeedData extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pDialog;
		private List<String> listFallowing = new ArrayList<>();
		private List<String> listFallower = new ArrayList<>();
		private String listDataJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			listDataJson = Utils.getJSONString(amigosListUrl+Uri.encode(userId));

			System.out.println("Json=" + listDataJson);
			
			// A new list object is built on every run rather than clearing the old one.
			arrayOfListItemsFallowing = null;
			arrayOfListItemsFallowing = new ArrayList<>();

			try {
				String jsondataFallowing = Utils.getJSONString(fallowingService);
				String jsondataFallower = Utils.getJSONString(fallowerService);
				JSONArray jsonArrayFallowing = new JSONArray(jsondataFallowing);
				JSONArray jsonArrayFallower = new JSONArray(jsondataFallower);

				for (int i = 0; i < jsonArrayFallowing.length(); i++) {
					JSONObject objJson = jsonArrayFallowing.getJSONObject(i);
					listFallowing.add(objJson.getString("userid"));
				}
				for (int i = 0; i < jsonArrayFallower.length(); i++) {
					JSONObject objJson = jsonArrayFallower.getJSONObject(i);
					listFallower.add(objJson.getString("userid"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Unlike the follower and following responses, which are top-level arrays, this
				// response must be an object with a "data" array, or parsing fails and the list
				// stays empty.
				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse="+listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {
					// The flags are reset for each friend, so a match never leaks into the next
					// entry.
					boolean fallower = false;
					boolean fallwoing = false;
					JSONObject objJson = jsonArray.getJSONObject(i);
					ItemFalloerFallowing objItem = new ItemFalloerFallowing();
					objItem.setUserId(objJson.getString("userid"));
					objItem.setType(objJson.getString("type"));

					for (int ii = 0; ii < listFallower.size(); ii++) {
						if (objJson.getString("userid").equalsIgnoreCase(
								listFallower.get(ii))) {
							fallower = true;
						}
					}
					for (int ii = 0; ii < listFallowing.size(); ii++) {
						if (objJson.getString("userid").equalsIgnoreCase(
								listFallowing.get(ii))) {
							fallwoing = true;
						}
					}

					// An id in both lists or only in the following list gets "unfallow", an id
					// only in the follower list gets "fallow", and an id in neither is left unset.
					if (fallower && fallwoing) {
						objItem.setFallowUnfallow("unfallow");
					} else if (fallower) {
						objItem.setFallowUnfallow("fallow");
					} else if (fallwoing) {
						objItem.setFallowUnfallow("unfallow");
					}

					arrayOfListItemsFallowing.add(objItem);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();

			// Names load after the dialog closes. Each task gets the same item object that the
			// list holds, so a name set in the background appears once the adapter is notified.
			for (int i = 0; i < arrayOfListItemsFallowing.size(); i++) {
				new LoadFbFeedData(arrayOfListItemsFallowing.get(i)).execute();
			}
			// The adapter is created here, after the name tasks are started. Their onPostExecute
			// calls are posted to the UI thread and cannot run before this method returns, so they
			// find the adapter in place.
			setAdapterToListviewFallowerFallowing();
		}

	}

	private class LoadFbFeedData extends AsyncTask<Void, Void, ItemFalloerFallowing> {

		ItemFalloerFallowing item;

		LoadFbFeedData(ItemFalloerFallowing item) {
			this.item = item;
		}

		@Override
		protected ItemFalloerFallowing doInBackground(Void... params) {
			// Requires the connector's session to hold an access token, which is appended to the
			// Graph request as a query parameter.
			Session session = facebookConnector.getFacebook().getSession();
			String accessToken = session.getAccessToken();
			String listDataJson = Utils.getJSONString(faceBookGraphUserService
					+ item.getUserId()
					+ "?access_token="
					+ accessToken);
			Log.e("url in FriendAmogiScreen async",faceBookGraphUserService
					+ item.getUserId());
			Log.e("listdatajson in FriendAmogiScreen async",listDataJson +"");
			try {
				JSONObject mainJson = new JSONObject(listDataJson);
				String first_name = mainJson.getString("first_name");
				String last_name = mainJson.getString("last_name");

				System.out.println("Name=" + first_name+last_name);
				
				 // For example, a first_name of "A" and a last_name of "B" give the name "A B".
				 item.setUserName(first_name + " " + last_name);
				return item;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any failure the item keeps no name, and the task returns null.
			return null;
		}

		@Override
		protected void onPostExecute(ItemFalloerFallowing result) {
			super.onPostExecute(result);
			// Refreshes all rows, whether or not this item got a name.
			if (objAdapter!=null) {
				objAdapter.notifyDataSetChanged();
			}
			
		}

	}
}
