/*
 * Shows the details of one saved carnival bloco, picked by the "id" intent extra, inside a
 * TabGroupActivity host; getParent() is cast to TabGroupActivity, so it must run there. onCreate
 * starts MyTaskPageData when the network is up, and that task fills the text views and the name,
 * date, time and address fields from the "data" array of the web service reply. The share, map and
 * remove icons read that state, so they act on empty values until the task has finished. The
 * banner ad is resumed, paused and destroyed along with the activity.
 */
package br.com.obnelia.carnauol.agenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.dialogs.CustomDialogEuvou;
import br.com.obnelia.carnauol.mapa.MapaScreenMonoBlocose;
import br.com.obnelia.carnauol.util.CalendarEvent;
import br.com.obnelia.carnauol.util.CalendarUtility;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlocoseListSelectionScreenEuVou extends Activity implements View.OnClickListener{
	private TextView 	tvAddress;
	private TextView 	tvDate;
	private TextView 	tvTime;
	private TextView 	tvInfo;

	private ImageView 	imgViewEvVou;
	private ImageView 	imgViewShare;
	private ImageView 	imgViewMap;


	private SharedPreferences sharedPrefrences;
	private String 		idOfBlocose = "";

	private String 		name 		= "";
	private String 		address 	= "";
	private String 		date 		= "";
	private String 		time 		= "";
	private String 		info 		= "";
	private String      realDate    = "";
	/**
	 * The record id is URL-encoded and appended to this prefix, both for the detail request and
	 * for the URL handed to the map screen.
	 */
	private static final String webServiceGetMonoBlocose="http://203.0.113.10/carnauol/events_list_v.php?id=";

	private double latitiude;
	private double longitude;

	private String userId="";

	private AdView adView ;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.euvou_listselection);

		 // Look up the AdView as a resource and load a request.
		adView= (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    	      .build();
	    adView.loadAd(adRequest);


		sharedPrefrences=PreferenceManager.getDefaultSharedPreferences(BlocoseListSelectionScreenEuVou.this);
		tvAddress=(TextView)findViewById(R.id.textView_address);
		tvDate=(TextView)findViewById(R.id.textView_date);
		tvTime=(TextView)findViewById(R.id.textView_time);
		tvInfo=(TextView)findViewById(R.id.textView_Info);
		imgViewShare=(ImageView)findViewById(R.id.imageView_topShare);
		imgViewMap=(ImageView)findViewById(R.id.imageView_como);
		imgViewEvVou=(ImageView)findViewById(R.id.imageView_remove_euVou);

		imgViewShare.setOnClickListener(this);
		imgViewMap.setOnClickListener(this);
		imgViewEvVou.setOnClickListener(this);

		// Null when no user id was ever stored; the share and remove dialogs then get fbLogin
		// false.
		userId=sharedPrefrences.getString("userid", null);

		idOfBlocose=getIntent().getStringExtra("id");
		Utils.setTitle(this, R.id.imageView_dethla_text,false);
		// With no network no task runs, so the views keep their layout text and name stays empty.
		if (Utils.isNetworkAvailable(getParent())) {
			new MyTaskPageData().execute();
		}
		 Utils.resetAd();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_topShare:
			callShareDialogue();
			break;
		case R.id.imageView_como:
			callMapScreen();
			break;
		case R.id.imageView_remove_euVou:
		{
			//delete calendar
			int deleted;
			// Calendar events whose title equals the loaded name, ignoring case, are deleted, so
			// the same bloco saved twice loses every copy. Before the task sets name it is empty
			// and nothing is deleted. Event ids are passed through Integer.valueOf and must be
			// numeric strings.
			ArrayList<CalendarEvent> CalenderEventList = CalendarUtility.readCalendarEvent(BlocoseListSelectionScreenEuVou.this);

			for(int i=0; i< CalenderEventList.size(); i++){
				String eventname = CalenderEventList.get(i).getEvenName();
				if(name != null && name.length() > 0 && name.equalsIgnoreCase(eventname)){
					String eventId = CalenderEventList.get(i).getEventId();
					deleted =DeleteCalendarEntry(Integer.valueOf(eventId));
					Log.e("deleted", "" + deleted);
				}
			}
			// Runs whether or not any calendar event matched.
			callRemoveEuVou();
		}
		break;

		default:
			break;
		}
	}


	private void callRemoveEuVou(){
		boolean fbLogin=false;
		if(userId!=null){
			fbLogin=true;
		}
		CustomDialogEuvou dialogue=new CustomDialogEuvou(getParent(),this,"",idOfBlocose,fbLogin,userId,null);
		dialogue.callRemoveAgenda();
	}




	/**
	* delete event in calendar
	* */
	private int DeleteCalendarEntry(int entryID) {
		// Appends the id to the provider's events URI, so id 42 becomes .../events/42; delete
		// returns the number of rows removed, which is 0 when no such event exists.
		Uri eventUri = ContentUris.withAppendedId(getCalendarUriBase(), entryID);
		return getContentResolver().delete(eventUri, null, null);
	}

	private Uri getCalendarUriBase() {
		Uri eventUri;
		// older platforms use a different calendar provider authority
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			eventUri = Uri.parse("content://calendar/events");
		} else {
			eventUri = Uri.parse("content://com.android.calendar/events");
		}
		return eventUri;
	}



	private void callMapScreen(){
		Intent childIntent=new Intent(getParent(),MapaScreenMonoBlocose.class);

		// Same URL the detail task fetches, so the map screen is given the data source for this
		// one record.
		String finalUrl = webServiceGetMonoBlocose+ URLEncoder.encode(idOfBlocose);
		childIntent.putExtra("finalUrl", finalUrl);
		((TabGroupActivity)getParent()).startChildActivity("mapamonoblocoseeuvoull", childIntent);
	}


	private void callShareDialogue(){
		boolean fbLogin=false;
		if(userId!=null){
			fbLogin=true;
		}
		// The text comes from what the views show now, so a share before loading finishes carries
		// the layout's default text.
		String msg="Bloco de Carnaval: "+name+"\n"+tvDate.getText().toString() +"\n"+tvAddress.getText().toString()+"\n"+tvTime.getText().toString()+"\n"+tvInfo.getText().toString();
		// A shorter variant carrying only the hashtag, name and date, passed to the dialog
		// separately from the full message.
		String twitterMesage = "#CarnaUOL\n\n"+name+"\n" + tvDate.getText().toString()+"\n\nfolia.example";
		CustomDialogEuvou dialogue=new CustomDialogEuvou(getParent(),this, msg,idOfBlocose,fbLogin,userId,twitterMesage);
		dialogue.showAlertDialog();
	}

	@Override
	protected void onResume() {
		//resume the ad
		if(adView!= null)
			adView.resume();

		Utils.showInsterstial(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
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




	class MyTaskPageData extends AsyncTask<Void,Void,Void>{
		private ProgressDialog pDialog;
		private String listDataJson;
		@Override
		protected void onPreExecute() {
			// Built on the parent activity because this activity runs as a child inside the tab
			// group.
			pDialog=new ProgressDialog(BlocoseListSelectionScreenEuVou.this.getParent());
			pDialog.setMessage(BlocoseListSelectionScreenEuVou.this.getResources().getString(R.string.plese_wait));
			// Backing out only closes the dialog; the request keeps running and onPostExecute
			// still fills the views.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			listDataJson=Utils.getJSONString(webServiceGetMonoBlocose+URLEncoder.encode(idOfBlocose));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			try {
				// A null or malformed reply throws here and the catch below leaves every view and
				// field as it was.
				JSONObject mainJson = new JSONObject(listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");
				// Each element overwrites the same views and fields, so with several entries the
				// last one wins. A missing key stops the loop, and whatever was set before that
				// stays.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					tvAddress.setText(objJson.getString("address"));
					tvDate.setText(UtilDate.getConvertedDate(objJson.getString("date")));
					String froTime =UtilDate.formatTime(objJson.getString("time"));
					tvTime.setText(froTime);
					tvInfo.setText(objJson.getString("description"));
					address=objJson.getString("address");
					// realDate keeps the raw server date, while date holds the converted form
					// shown in tvDate. time stays raw although tvTime shows the formatted value.
					realDate=objJson.getString("date");
					date=UtilDate.getConvertedDate(objJson.getString("date"));
					time=objJson.getString("time");
					name=objJson.getString("name");
					info=objJson.getString("description");

					TextView tvTitle=(TextView)findViewById(R.id.tv_monoblocos_titlebar);
					// When the JSON name is null the title bar shows the description instead.
					tvTitle.setText(objJson.isNull("name")?info:objJson.getString("name"));

					try {
						// If either value fails to parse, both coordinates are reset to 0, so a
						// half-set pair never remains.
						latitiude=Double.parseDouble(objJson.getString("latitude"));
						longitude=Double.parseDouble(objJson.getString("longitude"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						latitiude=0;
						longitude=0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
