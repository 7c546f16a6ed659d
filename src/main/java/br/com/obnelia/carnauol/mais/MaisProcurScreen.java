/*
 * Offers five ways to search blocos: free text, neighbourhood, region, period and date. Each
 * choice opens ProcurBlocoseList as a child of the parent TabGroupActivity. It passes a "TAG"
 * extra naming the search kind, and either a "value" or a "date" extra. The neighbourhood and
 * region lists depend on the "city" preference: "São Paulo" picks one pair of arrays and any other
 * city the other pair. The date picker starts at today's date. The activityStarted flag, cleared
 * in onResume, limits each date pick to one list launch.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class MaisProcurScreen extends Activity implements View.OnClickListener {

	// Bairro related
	ImageView imgViewBairo;
	/**
	 * The dialog ids must stay distinct, because onCreateDialog switches on them to build each
	 * picker.
	 */
	private static final int BAIRRO_DIALOG_ID = 100;
	/**
	 * The TAG constants tell ProcurBlocoseList which kind of search it received.
	 */
	private static final String BAIRROTAG = "BAIRROCALL";
		
	// Data related
	ImageView imgViewData;
	/**
	 * These hold the date picker's start values. onCreate sets them from today's date, and
	 * onDateSet overwrites them with the user's pick.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private static final int DATE_DIALOG_ID = 200;
	private static final String DATETAG = "DATECALL";
	
	// Rigion related
	ImageView imgViewRego;
	private static final int REGIO_DIALOG_ID = 300;
	private static final String REGIOTAG = "REGIOCALL";
	
	// Periodo related
	ImageView imgViewPerido;
	private static final int PERIDO_TIME_DIALOG_ID =400;
	private static final String PERIDOTAG = "PERIDOCALL";
	

    ImageView imgViewSearch;
	EditText et;
	private static final String SEARCHTAG = "SEARCHCALL";
	
	private AdView adView;
	
	SharedPreferences sharedPreference;
	/**
	 * Read once in onCreate and compared case-insensitively when the neighbourhood and region
	 * dialogs are first built.
	 */
	String cityName = "";
	boolean activityStarted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mais_procurar_screeen);
		
		adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
		imgViewBairo = (ImageView) findViewById(R.id.imageView_bairro);
		imgViewData = (ImageView) findViewById(R.id.imageView_data);
		imgViewRego = (ImageView) findViewById(R.id.imageView_regio);
		imgViewPerido = (ImageView) findViewById(R.id.imageView_periodo);
	
		imgViewSearch = (ImageView) findViewById(R.id.imageView_searchbutton);
		et = (EditText) findViewById(R.id.editText_search);
		
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(getParent());
		cityName = sharedPreference.getString("city", null);
	
		Utils.setTitle(this, R.id.imageView_procurar_text,true);
		
		imgViewBairo.setOnClickListener(this);
		imgViewData.setOnClickListener(this);
		imgViewRego.setOnClickListener(this);
		imgViewPerido.setOnClickListener(this);
		imgViewSearch.setOnClickListener(this);
		
		// Calendar.MONTH is 0-based, which matches what DatePickerDialog expects for its month
		// argument.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		Utils.resetAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageView_searchbutton:
			callSearchProcurBlocseListScreen();
			break;
		case R.id.imageView_bairro:
			showDialog(BAIRRO_DIALOG_ID);
			break;
		case R.id.imageView_regio:
			showDialog(REGIO_DIALOG_ID);
			break;
		case R.id.imageView_data:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.imageView_periodo:
			showDialog(PERIDO_TIME_DIALOG_ID );
			break;
		}

	}
	private void callSearchProcurBlocseListScreen()
	{
		String value = et.getText().toString();
		// Only a completely empty box is ignored; text is not trimmed, so a single space still
		// starts a search.
		if(!value.equalsIgnoreCase("")){
			
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		Intent childIntent = new Intent(getParent(),ProcurBlocoseList.class);
		childIntent.putExtra("value",value);
		childIntent.putExtra("TAG", SEARCHTAG);
		parentActivity.startChildActivity("ProcurSearchBlocose", childIntent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case BAIRRO_DIALOG_ID:

			// For neighbourhoods the same array supplies both the shown label and the value sent,
			// unlike the period dialog, which uses a separate values array.
			if (cityName.equalsIgnoreCase("São Paulo")) {
				dialog = new AlertDialog.Builder(getParent())
						.setItems(R.array.select_items_saopolo_barrio,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String sC_ITEMS[] = MaisProcurScreen.this.getResources().getStringArray(R.array.select_items_saopolo_barrio);
										callBarioBlocseListScreen(sC_ITEMS[which]);
									}
								}).create();
			} else {
				dialog = new AlertDialog.Builder(getParent())
						.setItems(R.array.select_dialog_items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String sC_ITEMS[] = MaisProcurScreen.this.getResources().getStringArray(R.array.select_dialog_items);
										callBarioBlocseListScreen(sC_ITEMS[which]);
									}
								}).create();
			}
			break;
			
		case DATE_DIALOG_ID:
			// Built once and then reused by the activity as a managed dialog, so later openings
			// keep the picker's own last state.
			dialog = new DatePickerDialog(getParent(), mDateSetListener, mYear, mMonth,
	                mDay);
			
			break;
		case REGIO_DIALOG_ID:
			
			if (cityName.equalsIgnoreCase("São Paulo")) {
			dialog = new AlertDialog.Builder(getParent())
					.setItems(R.array.select_items_saopolo_regio,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String sC_ITEMS[] = MaisProcurScreen.this.getResources().getStringArray(R.array.select_items_saopolo_regio);
									callRegioBlocseListScreen(sC_ITEMS[which]);
								}
							}).create();
			}
			else
			{
				dialog = new AlertDialog.Builder(getParent())
						.setItems(R.array.select_items_rio_di_jenerio,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String sC_ITEMS[] = MaisProcurScreen.this.getResources().getStringArray(R.array.select_items_rio_di_jenerio);
										callRegioBlocseListScreen(sC_ITEMS[which]);
									}
								}).create(); 
			}
			break;
		case PERIDO_TIME_DIALOG_ID :
			// Shown labels come from select_items_according_time, while the value sent comes from
			// the parallel _values array at the same index. Both arrays must stay aligned.
			dialog = new AlertDialog.Builder(getParent())
			.setTitle("Compartihe")
			.setItems(R.array.select_items_according_time,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							String sC_ITEMS[] = MaisProcurScreen.this.getResources().getStringArray(R.array.select_items_according_time_values);
							callPerodoBlocseListScreen(sC_ITEMS[which]);
						}
					}).create();
			break;
		}
		return dialog;
	}
	/**
	 * Built as year/month/day with no zero padding. For example, picker month index 2 and day 5
	 * give a string ending "/3/5".
	 */
	String cusTomDate ="";
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    // DatePicker reports months from 0, so adding 1 gives the calendar month used
                    // in cusTomDate.
                    mMonth = (monthOfYear+1);
                    mDay = dayOfMonth;
                    String day = String.valueOf(mDay);
                    
                    String month =String.valueOf(mMonth);
                    
                    String ye = String.valueOf(mYear);
                    
                    cusTomDate = ye+""+"/"+""+month+"/"+day;
                    
                    callProcurBlocseListScreen();
                  
                }
                };

                /**
                 * Sends cusTomDate with the DATETAG tag, starting the child only while
                 * activityStarted is false.
                 */
                protected void callProcurBlocseListScreen() {
	
			TabGroupActivity parentActivity =((TabGroupActivity) getParent());

			Intent childIntent = new Intent(getParent(),ProcurBlocoseList.class);
			childIntent.putExtra("date", cusTomDate);
			childIntent.putExtra("TAG", DATETAG);
			// One date dialog opens one list; onResume clears the flag for the next pick.
			if (!activityStarted) {
			parentActivity.startChildActivity("ProcurCustomdate",childIntent);
			activityStarted=true;
			}
		
	}
	protected void callBarioBlocseListScreen(String value) {

		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		Intent childIntent = new Intent(getParent(),ProcurBlocoseList.class);
		childIntent.putExtra("value",value);
		childIntent.putExtra("TAG", BAIRROTAG);
		parentActivity.startChildActivity("ProcurBarioBlocose", childIntent);
	}

	protected void callRegioBlocseListScreen(String value) {
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		Intent childIntent = new Intent(getParent(),ProcurBlocoseList.class);
		childIntent.putExtra("value",value); 
		childIntent.putExtra("TAG", REGIOTAG);
		parentActivity.startChildActivity("ProcurRegioBlocose", childIntent);

	}
	protected void callPerodoBlocseListScreen(String value) {
		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		Intent childIntent = new Intent(getParent(),ProcurBlocoseList.class);
		childIntent.putExtra("value",value);
		childIntent.putExtra("TAG", PERIDOTAG);
		// Period searches send their value under PERIDOTAG, with the same child id string used for
		// region searches.
		parentActivity.startChildActivity("ProcurRegioBlocose", childIntent);

	}
	
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		Utils.showInsterstial(this);	
		// Cleared on every resume, so coming back from a date list allows another date search.
		activityStarted = false;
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
