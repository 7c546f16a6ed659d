/*
 * Shows the details of one carnival bloco, fetched by the id in the launching intent, and lets the
 * user share it, open it on a map, or mark it as attended with a calendar reminder. onCreate
 * starts MyTaskPageData, whose onPostExecute fills the text views and the address, realDate, date,
 * time, info and name fields. The share text, the local database record and the calendar event all
 * read those fields, so they assume the page data has already loaded. The euVou button branches on
 * the saved user id. Without one, the bloco is stored locally and the reminder dialog opens; with
 * one, MyTaskPostEvVou asks the server first and opens the reminder dialog only on result "200".
 * Dialogs and child screens are built on getParent(), so the activity expects to run inside a
 * TabGroupActivity.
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

public class BlocoseListSelectionScreen extends Activity implements
		View.OnClickListener {

	/**
	 * Set from the intent extra "id" in onCreate. It is URL-encoded into the page and map URLs,
	 * inserted unencoded into the favourites URL, and compared case-insensitively with locally
	 * stored ids.
	 */
	String idOfBlocose = "";
	/**
	 * The bloco id is appended URL-encoded to this base, both to load this page and to build the
	 * URL handed to the map screen.
	 */
	private static final String webServiceGetMonoBlocose = "http://203.0.113.10/carnauol/events_list_v.php?id=";

	private AdView adView;

	TextView tvAddress, tvDate, tvTime, tvInfo;

	ImageView imgViewShare, imgViewMap, imgViewEvVou;

	double latitiude, longitude;

	/**
	 * Copies of the loaded bloco fields, empty until MyTaskPageData finishes. date holds the
	 * converted display form, while address, time, info and name keep the raw service values.
	 */
	private String address = "", date = "", time = "", info = "", name = "";

	/**
	 * Reminder dialog used after the server accepts a logged-in user's request; it sets the
	 * reminder without writing to the local database.
	 */
	private static final int DIALOG_WITH_FB = 100;

	/**
	 * Reminder dialog for users without a user id; choosing any item also inserts the bloco into
	 * the local database.
	 */
	private static final int DIALOG_WITH_OUT_FB = 200;

	/**
	 * The date string exactly as the service returns it. Together with time it must parse as
	 * "yyyy-MM-dd HH:mm", or no calendar event is created.
	 */
	private String realDate = "";

	int totalChild;

	String userId = "";

	SharedPreferences sharedPrefrences;

	/**
	 * Read from the "city" preference and may be null if it was never saved; it is URL-encoded
	 * into the favourites URL.
	 */
	String myCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocose_list_selection_screen);

		// code start for ad mob
		adView = (com.google.android.gms.ads.AdView) this
				.findViewById(br.com.obnelia.carnauol.R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		sharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this);
        myCity = sharedPrefrences.getString("city",null);
		
		
		tvAddress = (TextView) findViewById(br.com.obnelia.carnauol.R.id.textView_address);
		tvDate = (TextView) findViewById(br.com.obnelia.carnauol.R.id.textView_date);
		tvTime = (TextView) findViewById(br.com.obnelia.carnauol.R.id.textView_time);
		tvInfo = (TextView) findViewById(br.com.obnelia.carnauol.R.id.textView_Info);

		imgViewShare = (ImageView) findViewById(br.com.obnelia.carnauol.R.id.imageView_topShare);
		imgViewMap = (ImageView) findViewById(br.com.obnelia.carnauol.R.id.imageView_como);
		imgViewEvVou = (ImageView) findViewById(br.com.obnelia.carnauol.R.id.imageView_euVou);

		imgViewShare.setOnClickListener(this);
		imgViewMap.setOnClickListener(this);
		imgViewEvVou.setOnClickListener(this);
		
		/*
		 * The user id is null when the user is not logged in.
		 */
		userId=sharedPrefrences.getString("userid",null);

		// get the id of monoblocose

		Intent intent = getIntent();

		Utils.setTitle(this, br.com.obnelia.carnauol.R.id.imageView_dethla_text,
				true);

		idOfBlocose = intent.getStringExtra("id");

		// The page loads only when a network is available. Otherwise the views keep their layout
		// contents and the data fields stay empty.
		if (Utils.isNetworkAvailable(getParent())) {
			new MyTaskPageData().execute();
		}

		Utils.resetAd();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case br.com.obnelia.carnauol.R.id.imageView_topShare:

			callShareDialogue();

			break;

		case br.com.obnelia.carnauol.R.id.imageView_euVou:


			if (userId == null) {

				callShowDialog();

			} else {
				new MyTaskPostEvVou().execute();
			}

			break;

		case br.com.obnelia.carnauol.R.id.imageView_como:

			callMapScreen();
			break;

		}

	}

	 private void callShowDialog() {
    	
    	   // Looks for this bloco among the locally stored euvou ids using a case-insensitive
    	   // match. A new id opens the reminder dialog that also stores it, and a duplicate gets
    	   // the already-added alert instead.
    	   DataBaseOperationSupport db = new DataBaseOperationSupport(this);
    	   List<String> listID = db.getAllEVVOUIdFromEVVOUProfiles();

    	   System.out.println("All record=" + listID);

    	   boolean addBlocose = true;

    	   for (int i = 0; i < listID.size(); i++) {

    		if (idOfBlocose.equalsIgnoreCase(listID.get(i))) {
    			addBlocose = false;
    			break;

    		}
    	   }

    	   if (addBlocose) {
    		showDialog(DIALOG_WITH_OUT_FB);

    	   } else {
    		showAddAlreaddyDialog();
    	   }
	} 

	 private void showAddAlreaddyDialog() {
			System.out.println("inside show dialog");
			new AlertDialog.Builder(getParent())
					.setTitle(br.com.obnelia.carnauol.R.string.euvouaddtitle)
					.setCancelable(false)
					.setMessage(br.com.obnelia.carnauol.R.string.result_500_already_added)
					.setPositiveButton(
							"OK",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create().show();

		}


	// call map screen
	private void callMapScreen() {

		// The map screen is started as a child of the tab group and receives the same service URL
		// that loads this page, not the bare id.
		Intent childIntent = new Intent(getParent(),MapaScreenMonoBlocose.class);
		String finalUrl = webServiceGetMonoBlocose + URLEncoder.encode(idOfBlocose);

		childIntent.putExtra("finalUrl", finalUrl);
		
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity("mapamonoblocosesmu", childIntent);

         
	}

	// call sharing screen
	private void callShareDialogue() {
		// Built from what the text views currently show, so the full share text is only meaningful
		// after the page data has loaded.
		String msg = "Bloco de Carnaval: " + name + "\n"
				+ tvAddress.getText().toString() + "\n"
				+ tvDate.getText().toString() + "\n"
				+ tvTime.getText().toString() + "\n"
				+ tvInfo.getText().toString();

		
		CustomDialog dialogue = new CustomDialog(getParent(), this, msg);

		// Shorter variant that carries only the name and the display date, passed alongside the
		// full message.
		String twitterMesage="#CarnaUOL\n\n"+name+"\n"+tvDate.getText().toString()+"\n\n"+"carnaval.example";
		
		dialogue.showAlertDialog(true,twitterMesage);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("Return into activity **");

	}

	@Override
	protected void onResume() {
		// Each lifecycle hook forwards to the ad view and null-checks it first.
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

	// start dialog for reminder

	@Override
	protected Dialog onCreateDialog(int id) {

		// With the Activity's managed dialogs, a dialog is created once per id and reused by later
		// showDialog calls, so the listeners read the current field values when an item is
		// clicked.
		final AlertDialog alertDialog;
		switch (id) {

		case DIALOG_WITH_OUT_FB:

			alertDialog = new AlertDialog.Builder(getParent())
					.setItems(
							br.com.obnelia.carnauol.R.array.select_items_remainder,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The 'which' argument contains the index
									// position
									// of the selected item

									System.out.println("Inserted in db");

									DataBaseOperationSupport db = new DataBaseOperationSupport(
											BlocoseListSelectionScreen.this);
									// The record is stored before the calendar request, so it
									// stays in the database even if the date fails to parse.
									db.insertRecordInToEVVOU(realDate,
											idOfBlocose, address, date, time,
											info, name);

									callSetAlarm(which);

								}
							}).create();

			return alertDialog;

		case DIALOG_WITH_FB:

			alertDialog = new AlertDialog.Builder(getParent())
					.setItems(
							br.com.obnelia.carnauol.R.array.select_items_remainder,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The 'which' argument contains the index
									// position
									// of the selected item

									System.out.println("Not insertrd in db");

									callSetAlarm(which);
								}
							}).create();

			return alertDialog;

		}

		return null;
	}

	/**
	 * which is the index of the chosen item in select_items_remainder, mapped to minutes before
	 * the start. For example, index 2 gives 60 minutes. The array holds four entries, so the item
	 * list must not be longer.
	 */
	protected void callSetAlarm(int which) {

		int alarmTimeArray[] = { 0, 30, 60, 120 };

		setAlarmToCalender(realDate, time, alarmTimeArray[which]);

		showAddDialogAfterWebResponse(getResources().getString(
				br.com.obnelia.carnauol.R.string.result_200_success));

	}

	/* code for show the add dialog */

	private void showAddDialogAfterWebResponse(String msg) {
		System.out.println("inside show dialog");
		new AlertDialog.Builder(getParent())
				.setTitle(br.com.obnelia.carnauol.R.string.title_euvou)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton("OK",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();

	}

	class MyTaskPageData extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pDialog;

		private String listDataJson;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(
					br.com.obnelia.carnauol.R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread. The response is kept as a raw string and parsed later in
			// onPostExecute on the UI thread.
			listDataJson = Utils.getJSONString(webServiceGetMonoBlocose
					+ URLEncoder.encode(idOfBlocose));

			System.out.println("fINAL url=" + webServiceGetMonoBlocose
					+ URLEncoder.encode(idOfBlocose));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// The progress dialog is dismissed before parsing, so it closes even when parsing
			// throws and the exception is only printed.
			pDialog.dismiss();

			try {

				JSONObject mainJson = new JSONObject(listDataJson);

				JSONArray jsonArray = mainJson.getJSONArray("data");

				// Each array element overwrites the views and fields, so if the service returns
				// several entries the last one wins.
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);

					tvAddress.setText(objJson.getString("address")); // show
																		// data

					tvDate.setText(UtilDate.getConvertedDate(objJson
							.getString("date")));

					String froTime = UtilDate.formatTime(objJson
							.getString("time"));

					tvTime.setText(froTime);

					tvInfo.setText(objJson.getString("description"));

					address = objJson.getString("address"); // for add into
															// database.

					realDate = objJson.getString("date");
					date = UtilDate
							.getConvertedDate(objJson.getString("date"));
					time = objJson.getString("time");
					info = objJson.getString("description");
					name = objJson.getString("name");

					TextView tvTitle = (TextView) findViewById(br.com.obnelia.carnauol.R.id.tv_monoblocos_titlebar);
					tvTitle.setText(name);

					// Coordinates that are not numeric fall back to 0.0 without aborting the rest
					// of the parse.
					try {
						latitiude = Double.parseDouble(objJson
								.getString("latitude"));
						longitude = Double.parseDouble(objJson
								.getString("longitude"));

					} catch (NumberFormatException ex) {
						ex.printStackTrace();
						latitiude = 0.0;
						longitude = 0.0;

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/* code which is used for the set remainder into calender */
	private void setAlarmToCalender(String date, String time, int timeBefore) {

		// Joins the raw date and time and parses them with the pattern below. For example, with
		// time "16:00" and timeBefore 30, beginTime is 16:00 minus 30 × 60000 ms, that is 15:30,
		// and endTime is 16:00. A ParseException skips the calendar request entirely.
		String dateToMake = date + " " + time;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date startActivityDate = null;

		try {
			startActivityDate = formatter.parse(dateToMake);

			// An ACTION_INSERT intent with the event MIME type hands a prefilled event to a
			// calendar app, which lets the user save it.
			Intent calIntent = new Intent(Intent.ACTION_INSERT);
			calIntent.setType("vnd.android.cursor.item/event");
			calIntent.putExtra("title", name);
			calIntent.putExtra("eventLocation", address);

			Calendar calendar = Calendar.getInstance();

			calendar.setTime(startActivityDate);

			calIntent.putExtra("description", info);
			// from the chosen time before the bloco to its start
			calIntent.putExtra("allDay", false);
			// The L suffix makes the multiplication use long arithmetic, matching the millisecond
			// value from getTimeInMillis.
			calIntent.putExtra("beginTime", calendar.getTimeInMillis() - timeBefore * 60000L);
			calIntent.putExtra("endTime", calendar.getTimeInMillis());

			startActivity(calIntent);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	
	
	

	class MyTaskPostEvVou extends AsyncTask<Void, Void, Void> {

		ProgressDialog pDialog;

		String listDataJson;
		
		/**
		 * Built when the task object is created, so it uses the userId and myCity values of that
		 * moment. Only the city is URL-encoded.
		 */
		String finalUrl= "http://203.0.113.10/carnauol/add_my_favourites.php?userid=" + userId+"&"+"eventid="+idOfBlocose +"&"+"action=add"+"&"+"city="+URLEncoder.encode(myCity);

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			pDialog = new ProgressDialog(getParent());

			pDialog.setMessage("Please wait");
			pDialog.setCancelable(true);
			pDialog.show();

			System.out.println("Final url for post euvou="+finalUrl);
		}

		@Override
		protected Void doInBackground(Void... params) {

			listDataJson = Utils.getJSONString(finalUrl);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			pDialog.dismiss();

			System.out.println("Result json=" + listDataJson);

			try {

				JSONObject mainJson = new JSONObject(listDataJson);

				// getString throws JSONException when "result" is absent, and the catch below
				// handles that case, so no dialog appears then.
				if (mainJson.getString("result") != null) {

					String res = mainJson.getString("result");
					
					
					// 200 opens the reminder dialog without a local insert. 500, 502, 400 and 401
					// show their specific messages, and any other value is shown to the user
					// verbatim.
					if (res.equalsIgnoreCase("200")) {
						showDialog(DIALOG_WITH_FB);
					} else if (res.equalsIgnoreCase("500")) {
						showAddDialogAfterWebResponse(getResources().getString(
								br.com.obnelia.carnauol.R.string.result_500_already_added));
					} else if (res.equalsIgnoreCase("502")) {
						showAddDialogAfterWebResponse("Bloco j\u00e1 saiu.");
					} else if (res.equalsIgnoreCase("400")) {
						showAddDialogAfterWebResponse(getResources().getString(
								br.com.obnelia.carnauol.R.string.result_400_block_is_incorrect));
					} else if (res.equalsIgnoreCase("401")) {
						showAddDialogAfterWebResponse(getResources().getString(
								br.com.obnelia.carnauol.R.string.result_401_user_does_not_exist));
					} else {
						showAddDialogAfterWebResponse(res);
					}
					
				}

			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		}
	}

}
