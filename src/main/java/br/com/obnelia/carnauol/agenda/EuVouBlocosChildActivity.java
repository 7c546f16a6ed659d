/*
 * Lists the user's saved blocos, choosing the source on each resume from the stored "userid": with
 * one, MyTaskPageData fetches the list from a web service; without one, the local database is
 * read. The localItem flag records which list backs the view, and onItemClick and
 * callShareDialogue both read it to pick that list. A tapped row opens
 * BlocoseListSelectionScreenEuVou in the parent TabGroupActivity with the item's id. The banner ad
 * follows the activity's resume, pause and destroy calls.
 */
package br.com.obnelia.carnauol.agenda;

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

public class EuVouBlocosChildActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	private static final String	getEuVouService ="http://203.0.113.10/carnauol/get_my_favourites.php?userid=";
	private SectionListView 	listView;
	private List<ItemBlocose> 	arrayOfListItems;
	private List<ItemBlocose>   arrayOfListItemsEuLocal;
	private ImageView 			imageShare;
	/**
	 * True when the list shown comes from the local database, false when it comes from the server.
	 */
	boolean localItem;
	private SharedPreferences sharedPreference;
	private String userId;
	private String myCity;

	/**
	 * Static, so every instance shares it; onResume sets it before starting the task, and
	 * doInBackground reads it.
	 */
	static String finalUrl="";

	private AdView adView ;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ev_vou_screen);

		 // Look up the AdView as a resource and load a request.
		 adView = (AdView) this.findViewById(R.id.adView);
	     AdRequest adRequest = new AdRequest.Builder()
	     	      .build();
	     adView.loadAd(adRequest);


		// userId and myCity are read only here, so a login stored while this activity lives is not
		// seen until it is created again.
		sharedPreference=PreferenceManager.getDefaultSharedPreferences(this.getParent());
		myCity=sharedPreference.getString("city", null);
		userId=sharedPreference.getString("userid", null);

		listView=(SectionListView)findViewById(R.id.listview);
		arrayOfListItems=new ArrayList<ItemBlocose>();

		imageShare=(ImageView)findViewById(R.id.imageView_topShare);
		Utils.setTitle(this, R.id.imageView_evvou_text,false);
		imageShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callShareDialogue();
			}
		});
		Utils.resetAd();
	}


	private void callShareDialogue(){
		String msg= "Minha agenda de Blocos de Carnaval: ";
		if(localItem){
			String prevDate="";
			// Names are grouped under a date line each time the date changes from the previous
			// item. Example: A and B on date X, then C on date Y give the header, then
			// "X\nA\n\nB\n\nY\nC\n\n". The first date follows the header on the same line, and a
			// date that comes back after a different one gets a second heading.
			if(arrayOfListItemsEuLocal!=null && arrayOfListItemsEuLocal.size()>0){
				for (int i = 0; i < arrayOfListItemsEuLocal.size(); i++) {
					ItemBlocose item=arrayOfListItemsEuLocal.get(i);
					if(!prevDate.equals(item.getLocaleDate())){
						prevDate=item.getLocaleDate();
						msg+=item.getLocaleDate()+"\n";
					}
					msg+=item.getName()+"\n\n";
				}
			}else{
				// An empty or null list returns without any dialog.
				return;
			}
		}else{
			String prevDate="";
			if(arrayOfListItems!=null && arrayOfListItems.size()>0){
				for(int i=0;i<arrayOfListItems.size();i++){
					ItemBlocose item=arrayOfListItems.get(i);
					if(!prevDate.equals(item.getLocaleDate())){
						prevDate=item.getLocaleDate();
						msg+=item.getLocaleDate()+"\n";
					}
					msg+=item.getName()+"\n\n";
				}
			}else{
				return;
			}
		}
		CustomDialog customView=new CustomDialog(getParent(),this,msg);
		customView.showAlertDialog(false,null);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent childIntent = new Intent(getParent(), BlocoseListSelectionScreenEuVou.class);
		if(localItem){
			// The list position is used as a direct index into whichever list localItem selects.
			childIntent.putExtra("id", arrayOfListItemsEuLocal.get(arg2).getId());
		}else{
			childIntent.putExtra("id", arrayOfListItems.get(arg2).getId());
		}
		((TabGroupActivity)getParent()).startChildActivity("monoblocosescreenn", childIntent);
	}


	public void setAdapterToListview(){
		// The adapter wraps arrayOfListItems as it is now; arrayOfListItems is replaced each time
		// a load finishes, so this runs again after every load.
		StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(getParent(),R.id.tv_Name,arrayOfListItems,"monoblocosescreennsseuvou");
		SectionListAdapter sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
		if (sectionAdapter != null) {
			listView.setAdapter(sectionAdapter);
		}
		localItem=false;
	}

	@Override
	public void onClick(View v) {
		}


	@Override
	protected void onResume() {
		//resume the ad
		if(adView!= null)
			adView.resume();

		//Set view with or witout login to FB
		boolean isFirstEuVou=PreferenceManager.getDefaultSharedPreferences(getParent()).getBoolean("isFirstEuVou", true);
		// The no-Facebook panel appears only on the first resume without a user id. The flag is
		// cleared at once, so later resumes hide the panel and show the share icon again.
		if(isFirstEuVou && userId ==null ){
			PreferenceManager.getDefaultSharedPreferences(getParent()).edit().putBoolean("isFirstEuVou", false).commit();
			findViewById(R.id.rel_evou_withour_fb).setVisibility(View.VISIBLE);
			imageShare.setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.rel_evou_withour_fb).setVisibility(View.GONE);
			imageShare.setVisibility(View.VISIBLE);
		}

		if(userId !=null ){
			// A fresh list on each resume; the task fills its own list and hands it over in
			// onPostExecute, so a load still pending from an earlier resume adds nothing here.
			arrayOfListItems=null;
			arrayOfListItems=new ArrayList<ItemBlocose>();

			 finalUrl = getEuVouService + userId+"&city="+URLEncoder.encode(myCity);
			 finalUrl = getEuVouService + userId;
			// Without a network the list stays as the last completed load left it, and only a
			// toast shows.
			if (Utils.isNetworkAvailable(EuVouBlocosChildActivity.this)) {
				new MyTaskPageData().execute();
			}else
				Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();

		}
		else
			setAdapterToLIstViewWithouFb();


		Utils.showInsterstial(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		//pause the ad
		if(adView!=null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		//destory add
		if(adView!=null)
			adView.destroy();
		super.onDestroy();
	}

	private void setAdapterToLIstViewWithouFb(){
		DataBaseOperationSupport db=new DataBaseOperationSupport(EuVouBlocosChildActivity.this);
		arrayOfListItemsEuLocal=null;

		// The database is reread on every resume without a user id. An empty result empties the
		// list; localItem becomes true, so sharing then returns early.
		arrayOfListItemsEuLocal=db.getAllRecordEVVOUData();
		// A null result keeps whatever adapter was set before, yet localItem still becomes true.
		if(arrayOfListItemsEuLocal !=null){
			StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(getParent(),R.id.tv_Name,arrayOfListItemsEuLocal,"monoblocosescreennsseuvou");
			SectionListAdapter sectionAdapter = new SectionListAdapter(getLayoutInflater(), arrayAdapter);
			if (sectionAdapter != null) {
				listView.setAdapter(sectionAdapter);
			}
		}
		localItem=true;
	}



	/**
	 * Unlike the detail screen, this task parses in doInBackground, into its own list, which
	 * becomes arrayOfListItems in onPostExecute.
	 */
	class MyTaskPageData extends AsyncTask<Void,Void,Void>{
		private ProgressDialog pDialog;
		private String listDataJson;
		/**
		 * Each task owns its list; a new task object is made on each resume, so results never mix
		 * between loads.
		 */
		private List<ItemBlocose> items=new ArrayList<ItemBlocose>();
		@Override
		protected void onPreExecute() {
			pDialog=new ProgressDialog(EuVouBlocosChildActivity.this.getParent());
			pDialog.setMessage(EuVouBlocosChildActivity.this.getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the shared static URL that onResume set just before execute().
			System.out.println("Final url for get Euvou="+finalUrl);
			listDataJson=Utils.getJSONString(finalUrl);
			try {
				// Any parse error, including a null reply or a missing key, ends the loop. The
				// items parsed before it are kept, so a third entry lacking "track" still leaves
				// the first two on screen.
				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse="+listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					ItemBlocose objItem=new ItemBlocose();
					objItem.setId(objJson.getString("id"));
					objItem.setName(objJson.getString("name"));
					objItem.setDate(objJson.getString("date"));
					// Both the raw date and its converted form are kept; the converted one drives
					// the date headings when sharing.
					String myDate=UtilDate.getConvertedDate(objJson.getString("date"));
					objItem.setLocaleDate(myDate);
					String time=UtilDate.formatTime(objJson.getString("time"));
					objItem.setTime(time);
					objItem.setAddress(objJson.getString("address"));
					objItem.setDescription(objJson.getString("description"));
					objItem.setRatingvalue(objJson.getString("ratingvalue"));
					objItem.setRatingcount(objJson.getString("ratingcount"));

					objItem.setDevice_ud_id(objJson.getString("device_ud_id"));
					objItem.setDevice_name(objJson.getString("device_name"));
					objItem.setTrack(objJson.getString("track"));

					items.add(objItem);
				}
			}	catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			// An empty or failed response empties the list.
			arrayOfListItems=items;
			setAdapterToListview();
		}
	}

}
