/*
 * Start screen of the blocos tab, whose four buttons open today's blocos, all blocos, blocos for a
 * picked date, or the top blocos list. Each choice starts a child activity through the parent
 * TabGroupActivity and passes the city received in the Intent, a TAG and, for the dated cases, a
 * date. The date picker is seeded with today's date in onCreate, and when a date is picked
 * cusTomDate is built and the custom-date child is started. The activityStarted flag lets that
 * start happen only once until onResume clears it.
 */
package br.com.obnelia.carnauol.blocos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  this is main Bloso tab screen which will populate all option and another activity
 *
 */

public class BlocoseStartScreen extends Activity implements View.OnClickListener{
	private AdView adView;


	ImageButton imgBtnHoje,imgBtnTodos,imgBtnData,imgBtnTopBlocose;
	
	SharedPreferences sharedPreference;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	
	/**
	 * Id for onCreateDialog; it is created and cached through showDialog.
	 */
	private static final int DATE_DIALOG_ID = 100;
	/**
	 * Passed as the "TAG" extra and compared case-insensitively in callBlocoseChildScreen to pick
	 * the date extra and the child id.
	 */
	private static final String TAG_HOJE="Today";
	private static final String TAG_TODOS="all";
	private static final String TAG_DATA="customDate";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the field's "" default with the "city" extra, which is null if the Intent does
		// not carry one.
		cityName=getIntent().getStringExtra("city");
		setContentView(R.layout.blocose_start_screen);
		adView = (AdView) this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		sharedPreference=PreferenceManager.getDefaultSharedPreferences(BlocoseStartScreen.this.getParent());
		imgBtnHoje=(ImageButton) findViewById(R.id.imageButton_hoze);
		imgBtnTodos=(ImageButton) findViewById(R.id.imageButton_todos);
		imgBtnData=(ImageButton) findViewById(R.id.imageButton_data);
		imgBtnTopBlocose=(ImageButton) findViewById(R.id.imageButton_topblocose);
		
		imgBtnHoje.setOnClickListener(this);
		imgBtnTodos.setOnClickListener(this);
		imgBtnData.setOnClickListener(this);
		imgBtnTopBlocose.setOnClickListener(this);
		Utils.setTitle(BlocoseStartScreen.this, R.id.imageView_blocose_text, true);
		
        // Seeds the picker with today; Calendar.MONTH is 0-based, as DatePickerDialog expects.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

		Utils.resetAd();
		
	}
	 
	
	@Override
	public void onClick(View v) {
		 
		switch(v.getId()){
		
		case R.id.imageButton_hoze:
			getDate();
			callBlocoseChildScreen(cityName,TAG_HOJE);
			break;
			
		case R.id.imageButton_todos:
			callBlocoseChildScreen(cityName,TAG_TODOS);
			break;
		case R.id.imageButton_data:
		     showDialog(DATE_DIALOG_ID);
		     break;
		case R.id.imageButton_topblocose:
			/**
			 * this call another activity
			 */
			callTopBlocseScreen();
			
			break;
		}
	}



	/**
	 * Opens the top blocos screen
	 * 
	 */
	private void callTopBlocseScreen() {
		TabGroupActivity parentActivity = (TabGroupActivity)BlocoseStartScreen.this.getParent();
		Intent childIntent = new Intent(BlocoseStartScreen.this.getParent(), TopBlocoseScreen.class);
		parentActivity.startChildActivity("TopBlocseScreen", childIntent);
		
	}


	/**
	 * this the child panel of another tabs
	 * @param tag
	 */
	boolean activityStarted=false;
	
	private void callBlocoseChildScreen(String cityName,String tag) {
		TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		Intent childIntent = new Intent(this.getParent(), BlocosChildSectionActivity.class);
	    childIntent.putExtra("city",cityName);
	    childIntent.putExtra("TAG",tag);
        
		// Today gets the current date, a picked date gets cusTomDate, and any other tag falls to
		// the "all" child with no date extra.
		if(tag.equalsIgnoreCase(TAG_HOJE)){
			childIntent.putExtra("date", getDate());
	        parentActivity.startChildActivity("BlocoseChildActivityToday",childIntent);
		}
		else if(tag.equalsIgnoreCase(TAG_DATA)){
			childIntent.putExtra("date",cusTomDate);
			if(activityStarted){
				//do nothing
			}else{
				parentActivity.startChildActivity("BlocoseChildActivityCustomdate",childIntent);
				activityStarted=true;
			}
	        
		}
		
		else 
			parentActivity.startChildActivity("BlocoseChildActivityAll",childIntent);

	}
	

	/**
	 * return Date in yyyy/MM/dd format
	 * @return
	 */
	private  String getDate()
	{  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	   Date date = new Date();
	   System.out.println("current date"+dateFormat.format(date));
	   String yourDate = dateFormat.format(date);
	   return yourDate;
	}
	private String cityName="";
	 private String cusTomDate="";
	@Override
	protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
	        switch (id) {
	        case DATE_DIALOG_ID:
	        	  dialog = new DatePickerDialog(this.getParent(), mDateSetListener, mYear, mMonth, mDay);
	        	break;
	       
	        }
	        return dialog;

	}
	
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {            
				@Override
				public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                // The picker's 0-based month is stored 1-based: monthOfYear 1 becomes 2.
	                mMonth = monthOfYear+1;
	                mDay = dayOfMonth;
	                String day=String.valueOf(mDay);
	                String month=String.valueOf(mMonth);
	                String ye=String.valueOf(mYear);
	                // No zero padding here, so month 2 and day 5 give "<year>/2/5".
	                cusTomDate=ye+"/"+month+"/"+day;
	                callBlocoseChildScreen(cityName,TAG_DATA);
	            }
	        };

	        
	    @Override
	    protected void onResume() {
	        if (adView != null) {
	          adView.resume();
	        }
	        // Cleared on return, so a new date pick starts the custom-date child again.
	        activityStarted=false;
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
