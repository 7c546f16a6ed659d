/*
 * Shows the signed-in user's friends list. On creation it reads the stored user id, fetches a JSON
 * friends list from the web service in a background task, and binds the parsed entries to a
 * ListView through RowAdapterLista. It runs as a child of a parent activity, whose context is used
 * for preferences, the progress dialog and the adapter. A banner ad follows the activity's resume,
 * pause and destroy calls.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmigoseListaScreenPerfil extends Activity implements
		View.OnClickListener {

	ListView listView;
	
	List<ItemLista> arrayOfListItems;
	RowAdapterLista objAdapter;
	/**
	 * Shared with the adapter for lazy image loading; its cache is dropped in onLowMemory.
	 */
	ImageLoader imageLoader;// image loader//lazy loding

	private AdView adView;
	private static final String listaWebService = "http://203.0.113.10/carnauol/my_friends.php?userid=";
	String id;
	SharedPreferences sharedPreference;
	
	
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
		setContentView(R.layout.amigose_screen_perfil);
		imageLoader = new ImageLoader(getApplicationContext());

		// LOAD ADD BANNER
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		
		// A null id means no user is stored; the fetch is then skipped and the network toast is
		// shown instead.
		id=sharedPreference.getString("userid", null);
		
		listView = (ListView) findViewById(R.id.listview);
		Utils.setTitle(this, R.id.imageView_amigose_text, false);
		if (Utils.isNetworkAvailable(this)&&id!=null) {
			
			new MyTaskPageData().execute();	
				     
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

	/**
	 * Called only from onPostExecute after parsing, so arrayOfListItems is never null here; an
	 * empty list yields an empty list view.
	 */
	public void setAdapterToListview() {

		objAdapter = new RowAdapterLista(getParent(), R.layout.lista_row,
				arrayOfListItems, imageLoader);
		listView.setAdapter(objAdapter);
	}
	
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		String listDataJson;
		ProgressDialog pDialog;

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

			// Appends the user id to the service URL and runs off the UI thread; the raw response
			// is kept for onPostExecute to parse.
			listDataJson = Utils.getJSONString(listaWebService+id);
			Log.e("","Json="+listDataJson);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			arrayOfListItems=null;
			// A fresh list is built on each completion, so each new adapter gets its own result
			// list.
			arrayOfListItems = new ArrayList<ItemLista>();
			pDialog.dismiss();
			JSONObject mainJson;
			try {

				// A null or malformed response throws here and is caught below; entries parsed
				// before a failure stay in the list, and the adapter is still set, possibly empty.
				mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse=" + listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");

				// Parse the JSON response array by order
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);					
					ItemLista objItem = new ItemLista();

					// Each entry needs "userid", "name" and "type" keys; a missing one aborts the
					// remaining entries.
					objItem.setUseid(objJson.getString("userid"));
					objItem.setName(objJson.getString("name"));
					objItem.setType(objJson.getString("type"));
				
					arrayOfListItems.add(objItem);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			setAdapterToListview();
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

	@Override
	protected void onDestroy() {
	
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
