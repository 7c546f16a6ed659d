/*
 * Shows a list of users linked to the account given by the "userId" extra: the accounts it follows
 * when the "TAG" extra equals "Seguindo" (ignoring case), and its followers otherwise. A
 * background task downloads the chosen list and also both the following and follower lists. It
 * marks each entry "unfallow" or "fallow" from its membership in those two lists, then fetches
 * each entry's display name from the Graph endpoint one at a time. When the task finishes, the
 * progress dialog closes and a new adapter binds the list. The banner ad is paused, resumed and
 * destroyed with the activity, and the image cache is cleared on low memory.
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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FallowerFalloingList extends Activity implements View.OnClickListener {
	ListView listView;
	SharedPreferences sharedPreference;
	String userId;
	 String fallowingService="";
	 String fallowerService="";
	 String tag="";
	 /**
	  * Replaced with a new list each time the task runs, filled on the background thread, and read
	  * by the adapter only after onPostExecute.
	  */
	 List<ItemFalloerFallowing> arrayOfListItemsFallowing;
	 private static final String faceBookGraphUserService="https://graph.facebook.com/";
  private AdView adView;
  private ImageLoader imageLoader;

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (imageLoader != null) {
      imageLoader.clearCache();
    }
  }

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fallower_fallowing_perfil);
    imageLoader = new ImageLoader(getApplicationContext());

    adView = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    // Load ads into Banner Ads
    adView.loadAd(adRequest);

		// Uses the parent activity as context, so this screen is expected to run inside a parent
		// activity; the progress dialog and the adapter use the same parent context.
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());

		Intent intent = getIntent();
		listView = (ListView)findViewById(R.id.listview);
		userId = intent.getStringExtra("userId");
		tag=intent.getStringExtra("TAG");
		 // The id is URL-encoded so that reserved characters cannot break the query string; both
		 // service URLs must be built before the task starts.
		 fallowingService="http://203.0.113.10/carnauol/following.php?userid="+Uri.encode(userId)+"&action=current";
		 fallowerService="http://203.0.113.10/carnauol/follower.php?userid="+Uri.encode(userId);
		TextView tv = (TextView)findViewById(R.id.text_amigose_text);
		// The same TAG value also decides in doInBackground which list is loaded, so the title and
		// the content stay paired.
		if (getIntent().hasExtra("TAG")) {
			String title = getIntent().getStringExtra("TAG");
			tv.setText(title);
			
		}
		Utils.setTitle(this, R.id.text_amigose_text,false);

		// With no network the task never starts, so no adapter is set and the list stays empty.
		if (Utils.isNetworkAvailable(this)) {
      new MyTaskFeedData().execute();
    } else {
			Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		}

    Utils.resetAd();
	}

	@Override
	public void onClick(View v){
	}

	public void setAdapterToListviewFallowerFallowing(){
		// Builds a new adapter on each call from the list the task just filled.
		RowAdapterFallowerFallowingList objAdapter=new RowAdapterFallowerFallowingList(getParent(), R.layout.lista_row, arrayOfListItemsFallowing,userId,imageLoader);
		listView.setAdapter(objAdapter);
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

	class MyTaskFeedData extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;
		 List<String> listFallowing=new ArrayList<String>();
		 List<String> listFallower=new ArrayList<String>();
		 boolean fallwoing=false;
		 boolean fallower=false;
		String listDataJson;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog=new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// Any TAG other than "Seguindo", including a missing one, loads the follower list.
			if ("Seguindo".equalsIgnoreCase(tag)) {
				listDataJson = Utils.getJSONString(fallowingService);
			}else {
			listDataJson = Utils.getJSONString(fallowerService);
			}
			System.out.println("Jsoninlist="+listDataJson);
			
			// Assigning a new list instead of clearing the old one leaves any list an earlier
			// adapter holds unchanged.
			arrayOfListItemsFallowing=null;
			arrayOfListItemsFallowing=new ArrayList<ItemFalloerFallowing>();
			
			
			try {
				
				// Both lists are needed whichever list is shown, because every row's state depends
				// on membership in each of them.
				String jsondataFallowing = Utils.getJSONString(fallowingService);
				String jsondataFallower = Utils.getJSONString(fallowerService);
				JSONArray jsonArrayFallowing = new JSONArray(jsondataFallowing);
				JSONArray jsonArrayFallower = new JSONArray(jsondataFallower);
				
				for (int i=0; i<jsonArrayFallowing.length(); i++) {
					JSONObject objJson = jsonArrayFallowing.getJSONObject(i);
					listFallowing.add(objJson.getString("userid"));
					
				}
				for (int i=0; i<jsonArrayFallower.length(); i++) {
					JSONObject objJson = jsonArrayFallower.getJSONObject(i);
					listFallower.add(objJson.getString("userid"));
					
				}
				
			} catch (Exception e) {
				// If either response fails to parse, the lists keep only the ids read so far, and
				// entries that are missing simply get no flag.
				e.printStackTrace();
			}
			
			
			try {
				JSONArray jsonArray = new JSONArray(listDataJson);
				
				for (int i=0; i<jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					ItemFalloerFallowing objItem=new ItemFalloerFallowing();
					objItem.setUserId(objJson.getString("userid"));
					objItem.setType(objJson.getString("type"));
					// These locals shadow the task's fields and are reset for each entry, so one
					// match cannot carry over to the next user.
					boolean fallower = false;
					boolean fallwoing = false;
					
					for(int ii=0; ii<listFallower.size(); ii++){
						if (objJson.getString("userid").equalsIgnoreCase(listFallower.get(ii))) {
							fallower=true; 
						}
					}
					for(int ii=0; ii<listFallowing.size(); ii++){
						if (objJson.getString("userid").equalsIgnoreCase(listFallowing.get(ii))) {
							fallwoing=true; 
						}
					}
					
					// For example, an id found in both lists or only in the following list gets
					// "unfallow", and an id found only in the follower list gets "fallow". An id
					// in neither list keeps whatever default the item has.
					if (fallower==true && fallwoing==true) {
						objItem.setFallowUnfallow("unfallow"); 
					}else if (fallower==true) {
						objItem.setFallowUnfallow("fallow"); 
					}else if (fallwoing==true) {
						objItem.setFallowUnfallow("unfallow"); 
					}
					
			arrayOfListItemsFallowing.add(objItem);
					
					
				}
			} catch (Exception e) {
				// A failure partway through keeps the items already added, so the list may be
				// shown in part.
				e.printStackTrace();
			}
			
			
		
			
			// Sends one blocking Graph request per item in sequence, so n entries cost n requests
			// before the dialog closes. A response that fails to parse leaves that item's name
			// unset.
			for (int i = 0; i < arrayOfListItemsFallowing.size(); i++) {
				String listDataJson = Utils.getJSONString(faceBookGraphUserService+arrayOfListItemsFallowing.get(i).getUserId());
				try {
					JSONObject mainJson=new JSONObject(listDataJson);
					String name=mainJson.getString("name");
					System.out.println("Name="+name);
					arrayOfListItemsFallowing.get(i).setUserName(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
			// Runs on the UI thread after all network work is done, so the adapter sees the
			// finished list with the names already set.
			pDialog.dismiss();
			System.out.println("Fallowing list"+listFallowing+"size="+listFallowing.size());
			System.out.println("Fallower list"+listFallower+"size="+listFallower.size());
			setAdapterToListviewFallowerFallowing();
		}
		
	}
	
}
