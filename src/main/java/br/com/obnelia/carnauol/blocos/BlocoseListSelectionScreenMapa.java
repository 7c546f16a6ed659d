/*
 * Shows the details of one bloco, chosen by the "id" Intent extra, and lets the user share it,
 * open its map, or mark it as "eu vou" with a calendar reminder. In onCreate, MyTaskPageData
 * fetches the bloco's JSON on a background thread, stores address, dates, time, name and info in
 * fields, and then fills the text views on the main thread. The share, reminder and local-database
 * steps all read those fields, so they only have real values once that load has finished. The "eu
 * vou" button takes one of two paths: with no stored user id it checks the local database and
 * shows the reminder dialog that also saves the bloco locally, and otherwise MyTaskPostEvVou
 * registers it on the server and shows the reminder dialog only when the server answers "200". The
 * chosen reminder becomes a lead time in minutes that setAlarmToCalender turns into a calendar
 * insert Intent.
 */
package br.com.obnelia.carnauol.blocos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.database.util.DataBaseOperationSupport;
import br.com.obnelia.carnauol.blocos.dialogs.CustomDialog;
import br.com.obnelia.carnauol.mapa.MapaScreenMonoBlocose;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlocoseListSelectionScreenMapa extends Activity implements View.OnClickListener{
	/**
	 * Base web service address: the URL-encoded bloco id is appended to it, both to fetch the
	 * details here and to build the URL handed to the map screen.
	 */
	private static final String webServiceGetMonoBlocose="http://203.0.113.10/carnauol/events_list_v.php?id=";
	
	/**
	 * Dialog ids for onCreateDialog: DIALOG_WITH_FB follows a server "200" answer,
	 * DIALOG_WITH_OUT_FB is the no-user path whose choice also writes the bloco into the local
	 * database.
	 */
	private final static int DIALOG_WITH_FB=100;
	private final static int DIALOG_WITH_OUT_FB=200;
	
	String idOfBlocose="";
	TextView tvAddress,tvDate,tvTime,tvInfo;
	ImageView imgViewShare,imgViewMap,imgViewEvVou;
	SharedPreferences sharedPrefrences;
	int totalChild;
	private AdView adView;
	/**
	 * realDate keeps the raw "date" string from the JSON for calendar parsing and the database
	 * insert, while date holds the converted form shown on screen.
	 */
	String address="",date="",time="",info="",name="",realDate="";
	
	/**
	 * Stays null when no "userid" preference exists, and that null is what sends onClick to the
	 * local-only path.
	 */
	String userId="";
	String myCity;
	
	double latitiude,longitude;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocose_list_selection_screen);
		 adView = (AdView) this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    // Start loading the ad.
		    adView.loadAd(adRequest);
		sharedPrefrences =  PreferenceManager.getDefaultSharedPreferences(this);
		// Read once here and later sent URL-encoded as the city parameter of the "eu vou" request.
		myCity=sharedPrefrences.getString("city", null);
		tvAddress=(TextView)findViewById(R.id.textView_address);
		tvDate=(TextView)findViewById(R.id.textView_date);
		tvTime=(TextView)findViewById(R.id.textView_time);
		tvInfo=(TextView)findViewById(R.id.textView_Info);
		imgViewShare =(ImageView)findViewById(R.id.imageView_topShare);
		imgViewMap= (ImageView)findViewById(R.id.imageView_como);
		imgViewEvVou= (ImageView)findViewById(R.id.imageView_euVou);
		
		imgViewShare.setOnClickListener(this);
		imgViewMap.setOnClickListener(this);
		imgViewEvVou.setOnClickListener(this);
		
		userId=sharedPrefrences.getString("userid", null);
				
		Utils.setTitle(BlocoseListSelectionScreenMapa.this, R.id.imageView_dethla_text, true);
		idOfBlocose=getIntent().getStringExtra("id");
		 
		// When no network is available, nothing is fetched, so the views keep their layout text
		// and every data field stays "".
		if(Utils.isNetworkAvailable(getParent())){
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
		case R.id.imageView_euVou:
			if(userId==null){
				callShowDialog();
			}else{
				new MyTaskPostEvVou().execute();	
			}
			break;
		}
	}

	/**
	 * call this to check for eu vou value inital step
	 */
	private void callShowDialog() {
			// Remains true unless this bloco's id is already in the local "eu vou" list, compared
			// case-insensitively.
			boolean addBlocose=true;
			 DataBaseOperationSupport db=new DataBaseOperationSupport(this);
				List<String > listID=db.getAllEVVOUIdFromEVVOUProfiles();
				System.out.println("All record="+listID);
	    	 
			for(int i=0;i<listID.size();i++){
				if(idOfBlocose.equalsIgnoreCase(listID.get(i))){
					addBlocose=false;
					break;
				}
			}
			if(addBlocose){
				// New bloco: the reminder list is shown, and picking an entry inserts the record
				// and sets the calendar event.
				showDialog(DIALOG_WITH_OUT_FB);
			}else{
				showAddAlreaddyDialog();
			}

	}

	private void showAddAlreaddyDialog() {
		System.out.println("inside show dialog");
		// Like the other dialogs here, it is built on the parent activity that hosts this screen
		// as a tab child.
		new AlertDialog.Builder( getParent() )
			.setTitle( R.string.euvouaddtitle )
			.setCancelable(false)
			.setMessage(R.string.result_500_already_added)
			.setPositiveButton( "OK" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			} )
			.create()
			.show();
	}

	/**
	 * calling map screen
	 */
	private void callMapScreen() {
		Intent childIntent = new Intent(getParent(), MapaScreenMonoBlocose.class);
		//passing url to make webservice call to receive data
		String finalUrl=webServiceGetMonoBlocose+URLEncoder.encode(idOfBlocose);
		childIntent.putExtra("finalUrl", finalUrl);
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		// The parent TabGroupActivity starts the map screen under the id "mapamonoblocosesmu",
		// passing the same detail URL so that screen can run its own request.
		parentActivity.startChildActivity("mapamonoblocosesmu", childIntent);
	}

	
	/**
	 * this is the main method which show Custom dialog on some click listener of Facebook and twiter
	 */
	private void callShareDialogue() {		
		// The text is read back from the views, so it contains what MyTaskPageData displayed
		// (formatted time, converted date) rather than the raw fields.
		String msg=name+"\n"+tvAddress.getText().toString()+"\n"+tvDate.getText().toString()+"\n"+tvTime.getText().toString()+"\n"+tvInfo.getText().toString();
		CustomDialog dialogue=new CustomDialog(getParent(), this,msg);
		// A shorter text for Twitter: hashtag, name and date, then a fixed closing line.
		String twitterMesage="#CarnaUOL"+"\n\n"+name+"\n"+tvDate.getText().toString()+"\n\n"+"events.example";
		dialogue.showAlertDialog(true, twitterMesage);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Return into activity **");
	}
	

	@Override
	protected void onResume() {
	    if (adView != null) {
	      adView.resume();
	    }
	    // Utils.showInsterstial is called on every resume, not only on the first display.
	    Utils.showInsterstial(BlocoseListSelectionScreenMapa.this);
	  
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
	 * Creates the reminder selection dialogs
	 */	
	@Override
	protected Dialog onCreateDialog(int id) {
		// With the legacy showDialog API, this runs once per id and the dialog it returns is
		// cached, so later showDialog calls for the same id reuse the same instance.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_WITH_FB:
				dialog = new AlertDialog.Builder( getParent() ).setItems( R.array.select_items_remainder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
														System.out.println("Not insertrd in db");
														// The server has already stored the bloco on this
														// path, so only the reminder is set and the local
														// database is not written.
														callSetAlarm(which);
					}
				} )
				.create();
				break;
		
			case DIALOG_WITH_OUT_FB:
				dialog = new AlertDialog.Builder( getParent() ).setItems( R.array.select_items_remainder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("Inserted in db");
						// Saving locally before the reminder means a later tap goes through
						// callShowDialog and finds the id, which shows the "already added" message
						// instead.
						DataBaseOperationSupport db=new DataBaseOperationSupport(BlocoseListSelectionScreenMapa.this);
						db.insertRecordInToEVVOU(realDate,idOfBlocose,address,date,time,info,name);
						callSetAlarm(which);
					}
				} )
				.create();
				break;
			
		}
		return dialog;
	}


	
	/**
	 * Set remainder according to user selection
	 * @param whichPos
	 */
	protected void callSetAlarm(int whichPos) {
		// Maps the list position to minutes before the start (0→0, 1→30, 2→60, 3→120), so whichPos
		// must be between 0 and 3.
		int []alarmTimeArray={0,30,60,120};		
		setAlarmToCalender(realDate,time,alarmTimeArray[whichPos]);
		// The success message is shown right after the calendar Intent is started, without waiting
		// for the calendar app's result.
		showAddDialogAfterWebResponse(getResources().getString(R.string.result_200_success));
		
	}

	private void showAddDialogAfterWebResponse(String msg) {
		System.out.println("inside show dialog");
		new AlertDialog.Builder( getParent() )
			.setTitle( R.string.title_euvou )
			.setCancelable(false)
			.setMessage(msg)
			.setPositiveButton( "OK" , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			} )
			.create()
			.show();
		
	}

	
	/**
	 * Opens the calendar app to add the event
	 * @param date
	 * @param time
	 * @param alarmTime
	 */
	void setAlarmToCalender(String date,String time,int alarmTime){
		// The date must be yyyy-MM-dd and the time HH:mm: "2015-02-14" and "16:00" parse, but any
		// other shape throws ParseException, which is only logged, so no calendar screen opens.
		String toParse = date + " "+time; 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date d = null;
		try {
			d = formatter.parse(toParse);
			
			Intent intent = new Intent(Intent.ACTION_INSERT);
		 	intent.setType("vnd.android.cursor.item/event");
		 	intent.putExtra("title",name);
			intent.putExtra("eventLocation", address);
		 	  Calendar calendarEvent = Calendar.getInstance();
		 	 calendarEvent.setTime(d);	
		 	 intent.putExtra("description", info);
			 // from the chosen time before the bloco to its start
			 intent.putExtra("allDay", false);
			 // The event runs from the lead time up to the bloco's start. For example, alarmTime
			 // 30 gives 30 × 60000 = 1,800,000 ms before the start, and the L suffix keeps the
			 // product in long arithmetic.
			 intent.putExtra("beginTime", calendarEvent.getTimeInMillis() - alarmTime * 60000L);
			 intent.putExtra("endTime", calendarEvent.getTimeInMillis());
			 startActivity(intent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
    }

	
	/**
	 *  
	 * After the click button on EUVOU
	 *
	 */
	class MyTaskPostEvVou extends AsyncTask<Void,Void,Void>{
		String listDataJson;
		/**
		 * Built when the task object is created on the click, so it captures the userId, id and
		 * city current at that moment; only the city is URL-encoded.
		 */
		String finalUrl="http://203.0.113.10/carnauol/add_my_favourites.php?userid="+userId+"&eventid="+idOfBlocose+"&action="+"add"+"&city="+URLEncoder.encode(myCity);
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			System.out.println("Final url for post euvou="+finalUrl);
		
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The network call runs off the main thread, and the reply is parsed in onPostExecute,
			// where dialogs can be shown.
			listDataJson=Utils.getJSONString(finalUrl);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("Result json="+listDataJson);
			try {
				// A reply that is not JSON, or one without a "result" key, raises JSONException,
				// which is only logged, so the user sees no dialog.
				JSONObject  mainJson=new JSONObject(listDataJson);
				 if(mainJson.getString("result")!=null){
					String res= mainJson.getString("result");
					// Server codes: "200" opens the reminder list, while 500 (already added), 502
					// (bloco already left), 400 (bad bloco) and 401 (unknown user) get fixed
					// messages, and any other value is shown as it arrives.
					if(res.equalsIgnoreCase("200"))
					{  
					     showDialog(DIALOG_WITH_FB);
						
					}else if(res.equalsIgnoreCase("500")){
						showAddDialogAfterWebResponse(getResources().getString(R.string.result_500_already_added));
					}else if(res.equalsIgnoreCase("502")){
						showAddDialogAfterWebResponse("Bloco já saiu.");
					}else if(res.equalsIgnoreCase("400")){
						showAddDialogAfterWebResponse(getResources().getString(R.string.result_400_block_is_incorrect));
					}else if(res.equalsIgnoreCase("401")){
						showAddDialogAfterWebResponse(getResources().getString(R.string.result_401_user_does_not_exist));
					}else{
						showAddDialogAfterWebResponse(res);
					}					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	class MyTaskPageData extends AsyncTask<Void,Void,Void>{
		String listDataJson;
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    pDialog=new ProgressDialog(getParent());
		    pDialog.setMessage(getResources().getString(R.string.plese_wait));
		    pDialog.setCancelable(true);
		    pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Both the fetch and the parsing run on the background thread; the fields written here
			// are read in onPostExecute after the task completes.
			listDataJson=Utils.getJSONString(webServiceGetMonoBlocose+URLEncoder.encode(idOfBlocose));
			System.out.println("fINAL url="+webServiceGetMonoBlocose+URLEncoder.encode(idOfBlocose));
			try {
				JSONArray  jsonArray=new JSONObject(listDataJson).getJSONArray("data");
				// Each array entry overwrites the same fields, so with several entries the last
				// one wins, and an empty array leaves them all "".
				for(int i=0;i<jsonArray.length();i++){
					JSONObject objJson=jsonArray.getJSONObject(i);
					
					address=objJson.getString("address");
					realDate=objJson.getString("date");
					date=UtilDate.getConvertedDate(objJson.getString("date"));
					time=objJson.getString("time");
					name=objJson.getString("name");
					info=objJson.getString("description");
					try {
						// The coordinates arrive as strings; if either fails to parse, both are
						// set to 0.0 and the other fields keep their parsed values.
						latitiude=Double.parseDouble(objJson.getString("latitude"));
						longitude=Double.parseDouble(objJson.getString("longitude"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						latitiude=0.0;
						longitude=0.0;
					}
					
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
			// the views are set here, on the main thread
			tvAddress.setText(address);
			tvDate.setText(date);
			// Only the displayed time is formatted; the raw time stays in the field for the
			// calendar parse.
			tvTime.setText(UtilDate.formatTime(time));
			tvInfo.setText(info);
			TextView tvTitle=(TextView)findViewById(R.id.tv_monoblocos_titlebar);
			tvTitle.setText(name);
			
		}
	}
	
	
 }
