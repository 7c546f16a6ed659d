/*
 * Shows a user's friends either as a list or as an activity feed, switched by two image buttons
 * that share one ListView. The user id is read from default shared preferences at creation.
 * Without it, no data is fetched, and on the first visit a help panel is shown instead. Each mode
 * loads its rows with its own background task, which parses the server JSON and hands the result
 * to a row adapter kept in a field. Later switches reuse that adapter instead of fetching again.
 * Feed rows get their user names later through one Graph API request per row, and each request
 * refreshes the feed adapter when done. Dialogs, preferences and adapters use the parent tab
 * activity as context, so this screen runs inside a TabGroupActivity.
 */
package br.com.obnelia.carnauol.amigos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.StartScreen;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.facebook.FacebookConnector;
import br.com.obnelia.carnauol.mais.MaisPerfilScreen;
import br.com.obnelia.carnauol.mais.ProfileScreenFriends;
import br.com.obnelia.carnauol.webservices.Utils;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmigoseListaScreen extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * User id from the preferences key userid; while it is null, no list or feed task is started.
	 */
	private String id;
	private ImageView imgViewLista, imgViewFeed;
	private ListView listViewAmigose;
	private SharedPreferences sharedPreference;
	/**
	 * Friend rows from the last finished list task; onItemClick indexes it by row position.
	 */
	private List<ItemLista> arrayOfListItems;
	/**
	 * Feed rows; each feed task replaces this with a fresh list during its background work.
	 */
	private List<ItemFeeds> arrayOfFeedItems;
	/**
	 * Both adapters are kept across mode switches, so a non-empty result is shown again without a
	 * new request.
	 */
	private RowAdapterLista objAdapter;
	private RowAdapterFeeds objFeeds;
	/**
	 * True while list mode is shown; feed mode sets it false, so onItemClick does nothing for feed
	 * rows.
	 */
	private boolean myclickAble = false;
	private AdView adView;
	private ImageLoader imageLoader;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears the cache of the one ImageLoader that both row adapters draw from.
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	};

	private static final String FACEBOOK_READ_STREAMS = "read_stream";
	private static final String FACEBOOK_FRIENDS = "user_friends";
	private static final String FACEBOOK_EMAIL = "email";
	private static final String FACEBOOK_PUBLIC = "public_profile";
	private static final String FACEBOOK_PERMISSION = "read_stream";

	private FacebookConnector facebookConnector;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amigos_screen);
		facebookConnector = new FacebookConnector(getResources().getString(
				R.string.face_book_aap_id), this, getApplicationContext(),
				new String[] { FACEBOOK_PERMISSION, FACEBOOK_FRIENDS,
						FACEBOOK_READ_STREAMS, FACEBOOK_EMAIL, FACEBOOK_PUBLIC });

		imageLoader = new ImageLoader(getApplicationContext());
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Preferences come from the parent tab activity; onResume uses the same context for the
		// first-visit flag.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		id = sharedPreference.getString("userid", null);
		Log.e("id", "" + id);

		imgViewLista = (ImageView) findViewById(R.id.imageView_lista);
		imgViewFeed = (ImageView) findViewById(R.id.imageView_feeds);
		imgViewLista.setOnClickListener(this);
		imgViewFeed.setOnClickListener(this);

		listViewAmigose = (ListView) findViewById(R.id.listviewAmigose);
		listViewAmigose.setOnItemClickListener(this);
		myclickAble = true;

		Utils.setTitle(this, R.id.imageView_amigose_text, false);
		// The Facebook login button leaves this tab for the start screen.
		findViewById(R.id.imgBtn_amigos_fb_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callStartScreen();
					}
				});
		Utils.resetAd();
	}

	/**
	 * Sets the static exit flag on MaisPerfilScreen and starts StartScreen with
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing StartScreen. It then
	 * finishes both the tab parent and this screen.
	 */
	private void callStartScreen() {
		MaisPerfilScreen.exit = true;
		Intent intent = new Intent(getApplicationContext(), StartScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		if (getParent() != null) {
			getParent().finish();
		}
		finish();
	}

	@Override
	public void onClick(final View v) {
		// Each button swaps the two images to mark the chosen mode and sets the click mode. It
		// then shows the cached adapter if that has rows, or starts a fetch when a user id exists.
		// With no network, only a toast is shown and the list keeps its current adapter.
		switch (v.getId()) {
		case R.id.imageView_lista:
			imgViewLista.setImageResource(R.drawable.listabutton);
			imgViewFeed.setImageResource(R.drawable.feedbuttonselected);
			myclickAble = true;
			if (Utils.isNetworkAvailable(this)) {
				// An empty cached list counts as not loaded, so an empty result is fetched again
				// on the next switch.
				if (objAdapter != null && arrayOfListItems != null
						&& arrayOfListItems.size() > 0) {
					listViewAmigose.setAdapter(objAdapter);
				} else {
					if (id != null) {
						new MyTaskPageData().execute();
					}
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.imageView_feeds:
			imgViewLista.setImageResource(R.drawable.listabuttonselected);
			imgViewFeed.setImageResource(R.drawable.feedbutton);
			myclickAble = false;
			if (Utils.isNetworkAvailable(this)) {
				if (objFeeds != null && objFeeds.getCount() > 0) {
					listViewAmigose.setAdapter(objFeeds);
				} else {
					if (id != null) {
						new MyTaskFeedData().execute();
					}
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT)
						.show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Each finished list task gets a new adapter here, replacing the previous one rather than
	 * updating it.
	 */
	public void setAdapterToListview() {
		objAdapter = new RowAdapterLista(getParent(), R.layout.row_amigose,
				arrayOfListItems, imageLoader);
		listViewAmigose.setAdapter(objAdapter);

	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		final Typeface tf = Typeface
				.createFromAsset(getAssets(), "fonts/arial.ttf");
		final boolean isFirstAmigos = PreferenceManager.getDefaultSharedPreferences(
				getParent()).getBoolean("isFirstAmigos", true);
		// The help panel appears at most once. On the first resume with no user id, isFirstAmigos
		// is stored as false, so later resumes take the else branch and hide the panel even while
		// the id is still null.
		if (isFirstAmigos && id == null) {
			PreferenceManager.getDefaultSharedPreferences(getParent()).edit()
					.putBoolean("isFirstAmigos", false).commit();
			((TextView) findViewById(R.id.text_amigos_help1)).setTypeface(tf);
			((TextView) findViewById(R.id.text_amigos_help2)).setTypeface(tf);
			((TextView) findViewById(R.id.text_amigos_help3)).setTypeface(tf);
			findViewById(R.id.amigos_without_facebook).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.amigos_without_facebook).setVisibility(View.GONE);
			// Every resume with a user id and network fetches the friend list again.
			if (Utils.isNetworkAvailable(this)) {
				if (id != null) {
					new MyTaskPageData().execute();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT)
						.show();
			}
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

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void setAdapterToListviewFeeds() {
		// On the first feed load, a new adapter is bound to arrayOfFeedItems; later loads reuse
		// that adapter.
		if (objFeeds == null) {
			objFeeds = new RowAdapterFeeds(getParent(), R.layout.feeds_row,
					arrayOfFeedItems, imageLoader);
			listViewAmigose.setAdapter(objFeeds);
		} else {
			// the task filled a new list: the adapter takes its items and is shown again
			objFeeds.clear();
			objFeeds.addAll(arrayOfFeedItems);
			listViewAmigose.setAdapter(objFeeds);
		}

	}

	/**
	 * Fetches the friend list on a background thread. The server returns an object whose data
	 * array holds userid, name and type for each friend.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		private String listDataJson;
		private ProgressDialog pDialog;
		private List<ItemLista> items;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			listDataJson = Utils
					.getJSONString(listaWebService + id);
			// a list of its own, handed over in onPostExecute while the shown one stays
			items = new ArrayList<ItemLista>();
			Log.e("Json on amigoslistascreen", listDataJson);
			try {
				final JSONObject mainJson = new JSONObject(listDataJson);
				Log.e("Blocose on amigoslistascreen", listDataJson);
				final JSONArray jsonArray = mainJson.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject objJson = jsonArray.getJSONObject(i);
					final ItemLista objItem = new ItemLista();
					// optString returns an empty string for a missing key, so an incomplete entry
					// does not stop the loop.
					objItem.setUseid(objJson.optString("userid"));
					objItem.setName(objJson.optString("name"));
					objItem.setType(objJson.optString("type"));
					items.add(objItem);
				}

			} catch (final Exception e) {
				// Any failure ends parsing and keeps the friends read so far. For example, if the
				// third of five entries is not an object, items holds two.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// This runs on the UI thread, so the list swap and adapter rebuild happen between
			// ListView draws.
			arrayOfListItems = items;
			setAdapterToListview();
		}
	}

	/**
	 * Fetches the activity feed. The server returns a bare JSON array of events with userid,
	 * action, ts and per-action name fields, and the dialog cannot be cancelled while the task
	 * runs.
	 */
	private class MyTaskFeedData extends AsyncTask<Void, Void, Void> {
		private String listDataJson;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			listDataJson = Utils
					.getJSONString(feedWebService + id);
			arrayOfFeedItems = null;
			arrayOfFeedItems = new ArrayList<ItemFeeds>();
			try {
				final JSONArray jsonArray = new JSONArray(listDataJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject objJson = jsonArray.getJSONObject(i);
					final ItemFeeds objItem = new ItemFeeds();
					// getString throws for a missing key. An event without userid, action, ts or
					// the name field its action needs therefore ends the loop, and earlier events
					// are kept.
					objItem.setUserid(objJson.getString("userid"));
					objItem.setAction(objJson.getString("action"));
					objItem.setDate(objJson.getString("ts"));
					// The description depends on the action, compared ignoring case. For eventname
					// X, favourite gives Vai ao X, and unfavourite gives the nao string, a space
					// and X. followed gives Seguindo plus followingname when that is present and
					// not null, else Seguindo alone. Any other action leaves the description
					// unset.
					if (objJson.getString("action").equalsIgnoreCase("favourite")) {
						objItem.setDesc("Vai ao " + objJson.getString("eventname"));
					} else if (objJson.getString("action").equalsIgnoreCase("unfavourite")) {

						objItem.setDesc(getResources().getString(R.string.nao) + " "
								+ objJson.getString("eventname"));
					} else if (objJson.getString("action").equalsIgnoreCase("followed")) {
						if (!objJson.isNull("followingname")) {
							objItem.setDesc("Seguindo "
									+ objJson.getString("followingname"));
						} else {
							objItem.setDesc("Seguindo");
						}
					}
					arrayOfFeedItems.add(objItem);
				}

			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();

			// One Graph request per event starts before the adapter is set. Their onPostExecute
			// can only run after this method returns on the UI thread, so objFeeds exists by the
			// time they call notifyDataSetChanged.
			for (int i = 0; i < arrayOfFeedItems.size(); i++) {
				new LoadFbFeedData(arrayOfFeedItems.get(i)).execute();
			}
			setAdapterToListviewFeeds();
		}
	}

	// Fills in the feed item's user name from the Facebook Graph API
	private class LoadFbFeedData extends AsyncTask<Void, Void, ItemFeeds> {
		/**
		 * The same ItemFeeds object held in the feed list, so setting its user name changes what
		 * its row shows.
		 */
		ItemFeeds item;

		LoadFbFeedData(final ItemFeeds item) {
			this.item = item;
		}

		@Override
		protected ItemFeeds doInBackground(final Void... params) {
			// Sends the connector's current session access token in a Graph request for the
			// event's userid; the reply must contain first_name and last_name.
			final Session session = facebookConnector.getFacebook().getSession();
			final String accessToken = session.getAccessToken();
			final String listDataJson = Utils.getJSONString(faceBookGraphUserService
					+ item.getUserid() + "?access_token=" + accessToken);
			try {
				final JSONObject mainJson = new JSONObject(listDataJson);
				final String first_name = mainJson.getString("first_name");
				final String last_name = mainJson.getString("last_name");
				Log.e("", "Name=" + first_name + last_name);
				// First and last name are joined by a space; for example, Ana and Lima give Ana
				// Lima.
				item.setUserName(first_name + " " + last_name);
				return item;
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// null signals failure: the item keeps whatever user name it had, and its row shows
			// blank if it had none.
			return null;
		}

		@Override
		protected void onPostExecute(final ItemFeeds result) {
			super.onPostExecute(result);
			// Redraws all rows whether or not this lookup succeeded.
			if (objFeeds != null) {
				objFeeds.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long rowId) {
		// Only list mode handles clicks. The row's userid goes as extra userId to
		// ProfileScreenFriends, started as a tab-group child under friendprofilescreen.
		if (myclickAble) {
			final String userId = arrayOfListItems.get(position).getUseid();
			final Intent childIntent = new Intent(getParent(),
					ProfileScreenFriends.class);
			childIntent.putExtra("userId", userId);
			((TabGroupActivity) getParent()).startChildActivity(
					"friendprofilescreen", childIntent);
		}
	}

	/**
	 * The tasks append the user id to the end of these request URLs.
	 */
	private static final String feedWebService = "http://203.0.113.10/carnauol/feeds.php?userid=";
	private static final String listaWebService = "http://203.0.113.10/carnauol/my_friends.php?userid=";
	private static final String faceBookGraphUserService = "https://graph.facebook.com/";
}
