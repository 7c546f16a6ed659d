/*
 * Fetches the events for the city stored in default shared preferences, filtered by the criterion
 * named in the launching intent's "TAG" extra, and shows them in a sectioned list. onCreate builds
 * the query URL into a static field and, if the network is up, starts MyTaskPageData. That task
 * downloads and parses the JSON off the UI thread into arrayOfListItems. Its onPostExecute then
 * either installs the adapters or shows an alert that closes the screen. Clicking a row starts
 * BlocoseListSelectionScreen through the parent tab group with that item's id.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.BlocoseListSelectionScreen;
import br.com.obnelia.carnauol.blocos.ItemBlocose;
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

public class ProcurBlocoseList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled by the background task in server order; onItemClick reads it by the clicked position.
	 */
	private List<ItemBlocose> arrayOfListItems;

	private String cityName = "";

	private static final String getCustomDateBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";

	/**
	 * Static, so it is shared by every instance and holds the URL built by the most recent
	 * onCreate; the task reads it when it runs.
	 */
	private static String finalUrl = "";

	private SectionListView listView;

	private SharedPreferences sharedPreference;

	private String tag = "";
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.procur_blocose_list);
		
		// Preferences are taken from the parent context; the "city" key read below has no default,
		// so it yields null when unset.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		adView = (AdView) this.findViewById(R.id.adView);		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		cityName = sharedPreference.getString("city", null);	
		Intent intent = this.getIntent();
		tag = intent.getStringExtra("TAG");
		// Tags match case-insensitively and each one appends a single form-encoded parameter after
		// the city. For example, "DATECALL" with date "10/02" gives the base, then the encoded
		// city, then "&date=10%2F02". Any other tag leaves finalUrl as it already was.
		if (tag.equalsIgnoreCase("DATECALL")) {
			String date = intent.getStringExtra("date");
			finalUrl = getCustomDateBlocoseService+URLEncoder.encode(cityName)
					+"&date="+URLEncoder.encode(date);

			System.out.println("Final today url=" + finalUrl);
		} else if (tag.equalsIgnoreCase("BAIRROCALL")) {
			// The remaining four tags read the "value" extra rather than "date".
			String value = intent.getStringExtra("value");
			finalUrl = getCustomDateBlocoseService+URLEncoder.encode(cityName)
					+"&searchneighbor="+URLEncoder.encode(value);
			System.out.println("Final today url=" + finalUrl);
		} else if (tag.equalsIgnoreCase("REGIOCALL")) {
			String value = intent.getStringExtra("value");
			finalUrl = getCustomDateBlocoseService+URLEncoder.encode(cityName)
					+"&searchbyregion="+URLEncoder.encode(value);
			System.out.println("Final today url=" + finalUrl);
		} else if (tag.equalsIgnoreCase("PERIDOCALL")) {
			String value = intent.getStringExtra("value");
			finalUrl = getCustomDateBlocoseService+URLEncoder.encode(cityName)
					+"&searchbytime="+URLEncoder.encode(value);
			System.out.println("Final today url=" + finalUrl);
		} else if (tag.equalsIgnoreCase("SEARCHCALL")) {
			String value = intent.getStringExtra("value");
			finalUrl = getCustomDateBlocoseService+URLEncoder.encode(cityName)
					+"&search="+URLEncoder.encode(value);
			System.out.println("Final today url=" + finalUrl);
		}
		Utils.setTitle(this, R.id.imageView_lista_blocose_text, true);
		listView = (SectionListView) findViewById(R.id.listview);
		// A fresh list is created before the task starts, so the task appends into an empty list.
		arrayOfListItems = new ArrayList<ItemBlocose>();

		// Without network no task runs, and the screen shows only a toast with an empty list.
		if (Utils.isNetworkAvailable(this)) {
			
			new MyTaskPageData().execute();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		}
		Utils.resetAd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent childIntent;

		childIntent = new Intent(getParent(), BlocoseListSelectionScreen.class);
		// The position indexes arrayOfListItems directly, and the item's id is the only extra
		// passed on.
		childIntent.putExtra("id", arrayOfListItems.get(position).getId());

		((TabGroupActivity) getParent()).startChildActivity(
				"procurblocossearchclick", childIntent);

	}

	/**
	 * Not cancelable, so OK is the only way out, and it finishes this activity as well as closing
	 * the dialog.
	 */
	private void showNoBlocosAlert(Activity activity, String message) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.AppTheme));
		alertDialog.setTitle("Alerta");
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ProcurBlocoseList.this.finish();
					}
				});
		alertDialog.show();
	}

	/**
	 * The fields are written in doInBackground and read in onPostExecute, which AsyncTask runs on
	 * the UI thread after the background work ends.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		private String listDataJson;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the parent context and cancelable, so back dismisses the dialog while the
			// download keeps running.
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("finalllllurl", "" + finalUrl);
			// The whole response is read as one string, which is expected to be an object with a
			// "data" array.
			listDataJson = Utils.getJSONString(finalUrl);
			Log.e("procur blocus list", ""+listDataJson);
			try {

				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse=" + listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");
				// Only entries whose "type" equals "EVENT" exactly become items. A missing key or
				// malformed JSON throws and ends the loop, but items added before the failure stay
				// in the list.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					if(objJson.getString("type").equals("EVENT")){
						ItemBlocose objItem = new ItemBlocose();
						objItem.setId(objJson.getString("id"));
						objItem.setName(objJson.getString("name"));
						// The date and time strings are reformatted by UtilDate before they are
						// stored on the item.
						String myDate = UtilDate.getConvertedDate(objJson.getString("date"));
						objItem.setLocaleDate(myDate);
						
						String froTime = UtilDate.formatTime(objJson.getString("time"));
						objItem.setTime(froTime);	
						objItem.setAddress(objJson.getString("address"));
						objItem.setDescription(objJson.getString("description"));	
						objItem.setRatingvalue(objJson.getString("ratingvalue"));
						objItem.setRatingcount(objJson.getString("ratingcount"));
						objItem.setDevice_ud_id(objJson.getString("device_ud_id"));
						objItem.setDevice_name(objJson.getString("device_name"));
						objItem.setTrack(objJson.getString("track"));
						arrayOfListItems.add(objItem);
						
					}
				}

			} catch (Exception e) {
				// Errors are only printed; onPostExecute decides what to show from the size of the
				// list alone.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// An empty list covers no events, a failed download and a parse failure on the first
			// entry alike; each shows the alert.
			if(arrayOfListItems.size() > 0){
				setAdapterToListview();
			}else{
				showNoBlocosAlert(getParent(), getApplicationContext()
						.getResources().getString(R.string.no_blocose));
			}
			

		}

	}

	public void setAdapterToListview() {

		// The same list object is handed to the adapter, together with the key that onItemClick
		// also uses for the child activity.
		StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(
				getParent(), R.id.tv_Name, arrayOfListItems, "procurblocossearchclick");
		SectionListAdapter sectionAdapter = new SectionListAdapter(
				getLayoutInflater(), arrayAdapter);
		if (sectionAdapter != null)
			listView.setAdapter(sectionAdapter);
	}
	@Override
	protected void onResume() {
		// Resume ad (in case if it has been paused)
		if (adView != null) {
			// Ad lifecycle calls are guarded by a null check, matching onPause and onDestroy.
			adView.resume();
		}
		Utils.showInsterstial(this);
		super.onResume();		
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
			// Pause the advertisement
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Destroy the ad
			adView.destroy();
		}
		super.onDestroy();
	}
}
