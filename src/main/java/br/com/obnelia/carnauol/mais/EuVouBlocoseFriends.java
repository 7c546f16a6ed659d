/*
 * Lists the blocos a user has marked "Eu vou", from one of two sources chosen on every resume.
 * With a "userID" intent extra, it fetches the user's favourites for the stored city from a web
 * service in a background task; otherwise it loads the locally saved entries from the database.
 * Both paths bind a StandardArrayAdapter wrapped in a SectionListAdapter. The localItem flag
 * records which list is on screen, so sharing and item clicks read the same one. The activity runs
 * inside a TabGroupActivity parent, which supplies the context for preferences, dialogs and child
 * screens.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.agenda.BlocoseListSelectionScreenEuVou;
import br.com.obnelia.carnauol.blocos.ItemBlocose;
import br.com.obnelia.carnauol.blocos.database.util.DataBaseOperationSupport;
import br.com.obnelia.carnauol.blocos.dialogs.CustomDialog;
import br.com.obnelia.carnauol.blocos.sectionlist.SectionListAdapter;
import br.com.obnelia.carnauol.blocos.sectionlist.SectionListView;
import br.com.obnelia.carnauol.blocos.sectionlist.StandardArrayAdapter;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EuVouBlocoseFriends extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private SectionListView listView;
	private ImageView imageShare;
	private SharedPreferences sharedPreference;
	private String myCity;
	private String userId;

	/**
	 * Remote favourites, replaced by the task's parsed list when it finishes.
	 */
	private List<ItemBlocose> arrayOfListItems;
	/**
	 * Entries read from the local database when no user id is available.
	 */
	private List<ItemBlocose> arrayOfListItemsEuLocal;

	private AdView adView;
	/**
	 * True while the database list is shown and false while the remote list is shown; set by the
	 * two adapter-binding methods.
	 */
	private boolean localItem;

	private static final String getEuVouService = "http://203.0.113.10/carnauol/get_my_favourites.php?userid=";
	/**
	 * Static, so it is shared by every instance; it is rebuilt in onResume before each fetch and
	 * read by the background task.
	 */
	private static String finalUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ev_vou_screen);

		// LOAD ADD BANNER
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getParent());
		myCity = sharedPreference.getString("city", null);

		// Null when the launching intent carries no "userID" extra, which sends onResume down the
		// local database path.
		userId = getIntent().getStringExtra("userID");

		// initialize our Section list view
		listView = (SectionListView) findViewById(R.id.listview);
		arrayOfListItems = new ArrayList<ItemBlocose>();

		imageShare = (ImageView) findViewById(R.id.imageView_topShare);
		Utils.setTitle(this, R.id.imageView_evvou_text, false);

		imageShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callShareDialogue();
			}
		});

		Utils.resetAd();
	}

	// For Sharing option
	private void callShareDialogue() {

		// Builds the text by appending a date line whenever an item's date differs from the
		// previous item's, then the name and a blank line. For example, A and B on day one and C
		// on day two give: header, day one, A, B, day two, C. A date that reappears after a
		// different one gets a second heading.
		String msg = "Minha agenda de Blocos de Carnaval: ";
		if (localItem) {

			String prevDate = "";
			ItemBlocose item;
			if (arrayOfListItemsEuLocal != null
					&& arrayOfListItemsEuLocal.size() > 0) {
				for (int i = 0; i < arrayOfListItemsEuLocal.size(); i++) {
					item = arrayOfListItemsEuLocal.get(i);

					if (!prevDate.equals(item.getLocaleDate())) {
						prevDate = item.getLocaleDate();
						msg = msg + item.getLocaleDate() + "\n";
					}

					msg = msg + item.getName() + "\n\n";
				}
			} else {
				// Nothing to share, so no dialog is shown for an empty or missing list.
				return;
			}

		} else {
			
			String prevDate = "";
			ItemBlocose item;
			
			if (arrayOfListItems != null && arrayOfListItems.size() > 0) {
				for (int i = 0; i < arrayOfListItems.size(); i++) {
					item = arrayOfListItems.get(i);

					if (!prevDate.equals(item.getLocaleDate())) {
						prevDate = item.getLocaleDate();
						msg = msg + item.getLocaleDate() + "\n";
					}

					msg = msg + item.getName() + "\n\n";
				}
			} else {
				return;
			}
		}

		CustomDialog customDialog = new CustomDialog(getParent(), this, msg);
		customDialog.showAlertDialog(false, null);

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		Intent childIntent = new Intent(getParent(),BlocoseListSelectionScreenEuVou.class);
		
		// arg2 indexes whichever list localItem marks as displayed; the child screen is the EuVou
		// detail screen in both cases.
		if (localItem) {
    		childIntent.putExtra("id", arrayOfListItemsEuLocal.get(arg2).getId());
    	}
    	else{
    		childIntent.putExtra("id", arrayOfListItems.get(arg2).getId());
    	}	
    	((TabGroupActivity) getParent()).startChildActivity("monoblocosescreenn", childIntent);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

	}

	public void setAdapterToListview() {

		StandardArrayAdapter arrayAdapter;

		// Set the adapter
		arrayAdapter = new StandardArrayAdapter(getParent(), R.id.tv_Name,
				arrayOfListItems, "monoblocosescreenneuvou");

		SectionListAdapter sectionAdapter = new SectionListAdapter(
				getLayoutInflater(), arrayAdapter);

		if (sectionAdapter != null)
			listView.setAdapter(sectionAdapter);
		
		// Marks the remote list as current for sharing and item clicks.
		localItem = false;
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}

		// Defaults to true, so the first resume without a user id shows the no-login notice and
		// hides the share button. The flag is then stored as false, and later resumes hide the
		// notice.
		boolean isFirstFBEuVou = PreferenceManager
				.getDefaultSharedPreferences(getParent()).getBoolean(
						"isFirstFBEuVou", true);

		if (isFirstFBEuVou && userId == null) {

			PreferenceManager.getDefaultSharedPreferences(getParent()).edit()
					.putBoolean("isFirstFBEuVou", false).commit();

			findViewById(R.id.rel_evou_withour_fb).setVisibility(View.VISIBLE);
			imageShare.setVisibility(View.GONE);

		} else {
			findViewById(R.id.rel_evou_withour_fb).setVisibility(View.GONE);
		}

		if (userId != null) {

			// The field gets a new empty list, but until the task finishes the bound adapter still
			// holds the previous list object.
			arrayOfListItems = null;
			arrayOfListItems = new ArrayList<ItemBlocose>();

			// The city is URL-encoded so spaces and accents survive in the query string.
			finalUrl = getEuVouService + userId + "&city="
					+ URLEncoder.encode(myCity);

			if (Utils.isNetworkAvailable(this)) {
				new MyTaskPageData().execute();
			} else {
				Toast.makeText(
						this,
						getResources().getString(R.string.network_not_available),
						Toast.LENGTH_SHORT).show();
			}
		}

		// this is for local Euvou blocos
		else {

			//Set data from data base to list view
			setAdapterToLIstViewWithouFb();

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

	/**
	 * Reloads the saved entries from the database on every resume and binds them under a tag that
	 * also ends in "euvou", so row taps open the EuVou detail screen. localItem is set last, so
	 * sharing and clicks use this list.
	 */
	private void setAdapterToLIstViewWithouFb() {

		StandardArrayAdapter arrayAdapter;
		DataBaseOperationSupport db=new DataBaseOperationSupport(this);
		arrayOfListItemsEuLocal = null;
		
		arrayOfListItemsEuLocal=db.getAllRecordEVVOUData();
		
		arrayAdapter = new StandardArrayAdapter(getParent(), R.id.tv_Name,
				arrayOfListItemsEuLocal, "monoblocosescreennsseuvou");
		SectionListAdapter sectionAdapter = new SectionListAdapter(
				getLayoutInflater(), arrayAdapter);
		if (sectionAdapter != null)
			listView.setAdapter(sectionAdapter);
		
		localItem=true;
	}

	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		String listDataJson;
		ProgressDialog pDialog;
		// filled off the UI thread, handed over in onPostExecute
		List<ItemBlocose> items = new ArrayList<ItemBlocose>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources()
					.getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected Void doInBackground(Void... params) {

			System.out.println("Final url for get Euvou=" + finalUrl);
			listDataJson = Utils.getJSONString(finalUrl);
			// Parsing happens here, off the UI thread, into the task's own list. A null or
			// malformed response throws and leaves items holding whatever was parsed before the
			// failure.
			try {

				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse=" + listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");

				// Parse the JSON response array by order
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);
					ItemBlocose objItem = new ItemBlocose();

					// Every listed key must be present; a missing one ends the loop for the
					// remaining entries.
					objItem.setId(objJson.getString("id"));
					objItem.setName(objJson.getString("name"));

					// Date
					String myDate = UtilDate.getConvertedDate(objJson
							.getString("date"));
					// The converted date is what the share text groups by.
					objItem.setLocaleDate(myDate);

					// Time
					String forTime = UtilDate
							.formatTime(objJson.getString("time"));
					objItem.setTime(forTime);

					objItem.setAddress(objJson.getString("address"));
					objItem.setDescription(objJson.getString("description"));

					// Rating Bar Related Data
					objItem.setRatingvalue(objJson.getString("ratingvalue"));
					objItem.setRatingcount(objJson.getString("ratingcount"));
					objItem.setDevice_ud_id(objJson.getString("device_ud_id"));
					objItem.setDevice_name(objJson.getString("device_name"));

					// Track
					objItem.setTrack(objJson.getString("track"));

					items.add(objItem);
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
			arrayOfListItems = items;
			// An empty or failed fetch leaves the list view with its previous adapter and leaves
			// localItem unchanged.
			if (arrayOfListItems.size() > 0)
				setAdapterToListview();
		}

	}

}
