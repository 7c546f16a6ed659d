/*
 * Shows a ranking of events for the city saved in default shared preferences, inside a tab host
 * reached through getParent(). onCreate loads an ad and reads the city, and if the network is up
 * it starts MyTaskPageData. That task fetches JSON from the rankings URL off the UI thread, keeps
 * only entries of type EVENT and appends them to arrayOfListItems. onPostExecute then binds that
 * list to the ListView, or shows an alert that closes the screen when the list is empty. Tapping a
 * row or the map icon starts a child activity in the same TabGroupActivity, passing the event id,
 * or the ranking URL together with today's date.
 */
package br.com.obnelia.carnauol.blocos;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.mapa.MapaScreenAllBlocose;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopBlocoseScreen extends Activity implements AdapterView.OnItemClickListener {

	LinearLayout llInner;
	/**
	 * Base ranking URL. Callers append the URL-encoded city name, and the map request also appends
	 * an agent parameter.
	 */
	private static final String getTopBlocoseService = "http://203.0.113.10/carnauol/rankings.php?city=";
	ListView listView;
	private ImageView imageMap;
	/**
	 * Filled only by the background task and read by the adapter and the click handler once
	 * onPostExecute has run.
	 */
	List<ItemTopBlocose> arrayOfListItems;
	String cityName;
	/**
	 * objAdapter is created once the fetch succeeds, and sharedPreference is the parent's default
	 * preferences, where the city is stored.
	 */
	RowAdapterTopBlocose objAdapter;	SharedPreferences sharedPreference;
	private AdView adView;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_blocse);

		arrayOfListItems = new ArrayList<ItemTopBlocose>();

		// call AsynTask to perform network operation on separate thread

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		arrayOfListItems = new ArrayList<ItemTopBlocose>();
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// the city must be known before the background task builds its URL
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		 cityName=sharedPreference.getString("city", null);
		// With no network the task never runs, the list stays empty, and only a toast is shown; no
		// alert appears.
		if (Utils.isNetworkAvailable(TopBlocoseScreen.this)) {

			new MyTaskPageData().execute();
			} else {

			Toast.makeText(TopBlocoseScreen.this,
					getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();

		}
		 Utils.setTitle(this,R.id.imageView_top_blocose_text,true);
		 imageMap=(ImageView)findViewById(R.id.imageView_lista_blocose_mapa);
		    // Clicks are routed to onMapa, which is also callable with any View because the
		    // argument is ignored.
		    imageMap.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					onMapa(v);
					
				}
			});

	}
	/**
	 * The dialog cannot be cancelled, so OK is the only way to dismiss it, and OK also finishes
	 * this screen.
	 */
	private void showNoBlocosAlert(Activity activity,String message){
      	
      	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(
	                  new ContextThemeWrapper(activity, R.style.AppTheme));

	          // Setting Dialog Title
	          alertDialog.setTitle("Alerta");

	          // Setting Dialog Message
	          alertDialog.setMessage(message);

	          alertDialog.setCancelable(false);
	          // Setting "OK" Button, which closes the screen
	          alertDialog.setPositiveButton("OK",
	                  new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                	  
	                	  dialog.dismiss();

	    					finish();
	                  }

	          });
	          alertDialog.show();
		
		
	}
	@Override
	protected void onResume() {

		// adView is assigned in onCreate, and the null checks guard lifecycle calls made before
		// that assignment.
		if (adView != null) {
			adView.resume();
		}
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
	 * Returns today's date as year/month/day separated by slashes, in the device's default time
	 * zone; it is sent to the map screen as the "date" extra.
	 */
	private String getDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd");
		Date date = new Date();
		System.out.println("current date" +  dateFormat.format(date)); 
		String yourDate = dateFormat.format(date);
		return yourDate;
		
	}
	protected void onMapa(View v) {
		Intent childIntent = new Intent(getParent(),MapaScreenAllBlocose.class);
       // Unlike the list fetch, this URL carries "&agent=iphone", so the map screen receives a
       // different query than the one used for this list.
       String finalUrl=getTopBlocoseService+URLEncoder.encode(cityName)+"&agent=iphone";
        childIntent.putExtra("finalUrl",finalUrl);
       
      childIntent.putExtra("date",getDate());
        
		((TabGroupActivity) getParent())
		.startChildActivity("monoblocosescreentopblocosetop", childIntent);
          	
	}
	//set the result list to the adapter object
	public void setAdapterToListview() {

		objAdapter = new RowAdapterTopBlocose(getParent(),
				R.layout.top_blocose_row, arrayOfListItems);
		listView.setAdapter(objAdapter);

	}

	/**
	 * Runs the fetch and parse in doInBackground and touches views only in onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		String listDataJson;
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog uses the parent tab activity as its context, matching the other
			// dialogs and the adapter in this screen.
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// A failed fetch is swallowed here and listDataJson stays null, so the parse below
				// fails into the second catch and leaves the list empty.
				listDataJson = Utils.getJSONString(getTopBlocoseService+URLEncoder.encode(cityName));

			} catch (Exception e) {

			}
			 try {
				  
				 JSONObject mainJson = new JSONObject(listDataJson);
		            Log.e("topblocusjson",""+mainJson);
		            System.out.println("Blocse="+listDataJson);
		            
		            // The entries are read from the "events" array of the top-level object; a
		            // missing key throws and ends parsing with whatever items were already added.
		            final JSONArray jsonArray = mainJson.getJSONArray("events");
		            
		            for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject objJson = jsonArray.getJSONObject(i);
						String type=objJson.getString("type");
						
						// Entries whose type is anything other than EVENT are skipped but still
						// consume an index.
						if(type.equals("EVENT")){
						
						ItemTopBlocose objItem = new ItemTopBlocose();
						objItem.setId(objJson.getString("id"));
						objItem.setEvenid(objJson.getString("eventid"));
						objItem.setHits(objJson.getString("hits"));
						objItem.setEventname(objJson.getString("eventname"));
						objItem.setEventdate(objJson.getString("eventdate"));

						// The rank is the entry's position in the full JSON array plus one, so
						// skipped entries leave gaps. For example, if entry 1 is not an EVENT, the
						// EVENT entries at indexes 0 and 2 show as 1 and 3.
						String rowNo =String.valueOf(i+1);
						objItem.setRowNo(rowNo);
						arrayOfListItems.add(objItem);
						}
		            }
		            
		           
		  }catch(Exception e)	{
				
				e.printStackTrace();
			
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		
			// An empty list, whether from a failed fetch, a parse error or no EVENT entries, leads
			// to the closing alert instead of an empty list.
			if (arrayOfListItems.size() > 0) {
				
				setAdapterToListview();

			} else {
				showNoBlocosAlert(getParent(), getApplicationContext().getResources().getString(R.string.no_blocose_msg));
			}

		}

	}

	/**
	 * arg2 is the clicked row's position, which indexes arrayOfListItems directly because the
	 * adapter shows that list in the same order.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		System.out.println("Id of child=" + arrayOfListItems.get(arg2).getEvenid());
		// open the selected event's detail screen
		Intent childIntent = new Intent(getParent(),
				BlocoseListSelectionScreen.class);
		// pass the event id of the clicked item
		childIntent.putExtra("id", arrayOfListItems.get(arg2).getEvenid());
		((TabGroupActivity) getParent())
				.startChildActivity("monoblocosescreentopblocose", childIntent);
	}

}
