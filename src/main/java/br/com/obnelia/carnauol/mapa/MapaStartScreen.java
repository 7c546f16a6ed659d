/*
 * Shows a city's events for one day as markers on a Google map hosted inside a tab group. onCreate
 * reads the city from the default shared preferences and builds today's service URL, then
 * todayNMap starts MyTaskPageData, which downloads the JSON list and the marker images in the
 * background. onPostExecute swaps in the new list, draws it through setUpMapIfNeeded and connects
 * a LocationClient whose updates reach onLocationChanged. The date text views repeat the same load
 * through todayNMap or through the date picker and customDateMAp, and each of these rewrites
 * finalUrl before starting the task. The fields arrayOfListItems, finalUrl, location and
 * locationSet are shared by all these callbacks.
 */
package br.com.obnelia.carnauol.mapa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.blocos.BlocoseListSelectionScreenMapa;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaStartScreen extends FragmentActivity implements View.OnClickListener,GoogleMap.OnInfoWindowClickListener,LocationListener,GoogleMap.OnMyLocationButtonClickListener,GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener
{

	/**
	 * Base of the event query; onCreate, todayNMap and customDateMAp append the city and date
	 * parameters, both URL-encoded.
	 */
	private static final String getTodayBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";
	private GoogleMap mMap;
	/**
	 * The list currently drawn; it is replaced wholesale in onPreExecute and onPostExecute rather
	 * than edited in place.
	 */
	private List<ItemMapa>arrayOfListItems;

	/**
	 * URL that the next MyTaskPageData reads in doInBackground, so it must be set before execute()
	 * is called.
	 */
	private String finalUrl="";
	private String cityName="";
	private TextView tvDateSelection;
	private TextView tvViewTodaySelection;
	private TextView tvBlocoCount;
	private TextView tvDateShow;
	private LocationManager lm;
	private Location location;
	/**
	 * yyyy/M/d string set by the date picker; customDateMAp clears it after use, so an empty value
	 * means no pending pick.
	 */
	private  String cusTomDate="";
	/**
	 * Readable form of the loaded date from UtilDate, written to tvDateShow only when the load
	 * finishes.
	 */
	private  String dateTobeDisplay="";
	/**
	 * Set after the first load completes; onResume redraws and reconnects only once this is true.
	 */
	private boolean isLoaded=false;
	/**
	 * Markers added by the last addMarkersToMap pass, rebuilt on each pass.
	 */
	private 	List<Marker>mMarkerRainbow=new ArrayList<Marker>();
	/**
	 * Last known coordinates; they stay 0.0 until a fix arrives, so a camera move before any fix
	 * targets 0,0.
	 */
	private 	double myLatitude=0.0;
	private  double myLongitude=0.0;
	private SharedPreferences sharedPreference;
	private LocationClient mLocationClient;
	/**
	 * True once the camera has been centred on the user; while it is false, every
	 * onLocationChanged redraws the map. onPause resets it so the next connection recentres.
	 */
	private boolean locationSet=false;
	/**
	 * Used by onConnected: an update every 5000 ms, accepting updates as often as every 16 ms, at
	 * high accuracy.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
	
	        .setInterval(5000) // 5 seconds
	
	        .setFastestInterval(16) // 16ms = 60fps
	
	        // Use high accuracy
	        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	// date picker variables
	// This integer is a "tag" that is assigned to the dialog when we create it.
	private static final int DATE_DIALOG_ID = 100;
	// Variables to store the current date, as set by the user
	private int mYear;
	private int mMonth;
	private int mDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_mapa);
		tvDateSelection= (TextView) findViewById(R.id.textView_mapa_data);
		tvViewTodaySelection= (TextView) findViewById(R.id.textView_mapa_today);
		tvDateSelection.setOnClickListener(this);
		tvViewTodaySelection.setOnClickListener(this);
		tvBlocoCount= (TextView) findViewById(R.id.textView_count);
		tvDateShow= (TextView) findViewById(R.id.textView_date);

		// Store the current date for use by the DatePickerDialog when it's opened
		final Calendar c = Calendar.getInstance();
		// Seeds the date picker with today; Calendar.MONTH here is 0-based.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Preferences are read through the parent activity because this screen runs inside a tab
		// group.
		sharedPreference= PreferenceManager.getDefaultSharedPreferences(getParent());
		 cityName =sharedPreference.getString("city", null);
		// todayNMap at the end of onCreate rebuilds the same URL before it loads.
		String  date=getDate();		
		 finalUrl=getTodayBlocoseService+ URLEncoder.encode(cityName)+
				 "&date="+URLEncoder.encode(date);
		arrayOfListItems=new ArrayList<ItemMapa>();
		// Any failure here, such as no enabled provider or a missing permission, is caught, and
		// location stays null.
		try
		{
			// Get Location Manager and the last known location of the best enabled provider
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);		

			Criteria criteria = new Criteria();
			String provider = lm.getBestProvider(criteria, true);
			 location = lm.getLastKnownLocation(provider);
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Seeds the coordinates from the last known fix so the first camera move can centre on the
		// user before updates arrive.
		if(location!=null)
		{
			  myLatitude=location.getLatitude();
			  myLongitude=location.getLongitude();
		}
		Utils.setTitle(this, R.id.imageView_mapa_text, false);

		// Starts the first load; the map is drawn only in onPostExecute.
		todayNMap();
		Utils.resetAd();
	}
	/**
	 * Draws the current list: it gets the map once from the fragment, clears old markers, enables
	 * the my-location layer, then either adds markers through setUpMap or, for an empty list,
	 * shows the no-blocos alert and centres on the user. It runs after each load, on resume, and
	 * from onLocationChanged until locationSet is true.
	 */
	private void setUpMapIfNeeded()
	{
		// Do a null check to confirm that we have not already instantiated the map.
		Log.e("setupmapifneeded", "setupmapifneeded");
		// getMap can return null while Play services are not ready; then nothing is drawn, and the
		// next call tries again.
		if (mMap == null)
		{
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
		}	   
		// Check if we were successful in obtaining the map.
		if (mMap != null)
		{

			// Clearing first keeps markers from a previously loaded date off the map.
			mMap.clear();
			mMap.setMyLocationEnabled(true);
			if(arrayOfListItems.size()>0)
			{
				System.out.println("Size of list="+arrayOfListItems.size());
				setUpMap();
			}
			else
			{				
				showNoBlocosAlert(getParent(), getApplicationContext().getResources().getString(R.string.no_blocose_msg));
				setMarkerToMyALlLocation();
				System.out.println("array size=0");
			}

		}
	}

	/**
	 * Stores each fix and, until the camera has been centred, redraws the whole map, which re-adds
	 * all markers.
	 */
	@Override
	public void onLocationChanged(Location newLocation) 
	{
		System.out.println("Inside on loaction chane");
		location=newLocation;
		

		 myLatitude=location.getLatitude();
		  myLongitude=location.getLongitude();
		if (!locationSet)
		{

			
			setUpMapIfNeeded();
		}
	}
	/**
	 * Adds the markers, then defers the camera move to the map view's next global layout. The
	 * listener removes itself on its first run, using the deprecated removal call below Jelly
	 * Bean, where removeOnGlobalLayoutListener does not exist. It centres on the user at zoom 15,
	 * not on the markers.
	 */
	private void setUpMap()
	{
		addMarkersToMap();
		mMap.setOnInfoWindowClickListener(this);
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

		if (mapView.getViewTreeObserver().isAlive())
		{
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")

				// We check which build version we are using.
				@Override
				public void onGlobalLayout() 
				{ 	LatLngBounds.Builder bld = new LatLngBounds.Builder();
				for (int i = 0; i < arrayOfListItems.size(); i++) {
					LatLng ll = new LatLng(arrayOfListItems.get(i).getLatitude(), arrayOfListItems.get(i).getLongitude());
					System.out.println("Latitude="+arrayOfListItems.get(i).getLatitude()+"--Logintude="+arrayOfListItems.get(i).getLongitude());
					bld.include(ll);
				}
				bld.build();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					{
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// Marks the camera as centred so later location updates stop redrawing the
					// map.
					locationSet = true;


					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 15));

				}
			});
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Adds one marker per item, using the item's scaled image when its download succeeded and the
	 * marker_pin drawable otherwise. The snippet carries the event id that onInfoWindowClick
	 * reads, and DialogInfoWindow is given the same list.
	 */
	private void addMarkersToMap() 
	{	mMarkerRainbow=null;
	mMarkerRainbow=new ArrayList<Marker>();
	for(int item=0;item<arrayOfListItems.size();item++)
	{
		Bitmap bitmap=arrayOfListItems.get(item).getImage();
		if(bitmap!=null)
		{
			Marker 		mMarker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng( arrayOfListItems.get(item).getLatitude(), arrayOfListItems.get(item).getLongitude()))
					.snippet(arrayOfListItems.get(item).getBlocoseId())
					.title(arrayOfListItems.get(item).getTitle())
					.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
					// Adds a marker to the map
					);
			System.out.println("Marker added"+item);
			mMarkerRainbow.add(mMarker);
		}
		else
		{
			Marker		mMarker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng( arrayOfListItems.get(item).getLatitude(), arrayOfListItems.get(item).getLongitude()))
					.snippet(arrayOfListItems.get(item).getBlocoseId())
					.title(arrayOfListItems.get(item).getTitle())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pin))
					// Adds a marker to the map
					);
			System.out.println("Marker added"+item);
			mMarkerRainbow.add(mMarker);			}
	}
	mMap.setInfoWindowAdapter(new DialogInfoWindow(this, arrayOfListItems));

	}
	/**
	 * Downloads and parses the day's events off the UI thread into a list of its own, which
	 * becomes the shown list in onPostExecute, so the map never mixes two loads.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs on the UI thread: it empties the shown list and shows a cancelable progress dialog
		 * on the parent tab activity.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			arrayOfListItems=null;
			arrayOfListItems=new ArrayList<ItemMapa>();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();

		}		
		/**
		 * Holds the last downloaded bitmap and is reused for each item.
		 */
		Bitmap bmp=null;
		ProgressDialog pDialog;
		String listDataJson;
		/**
		 * Filled only in doInBackground and handed over in onPostExecute.
		 */
		List<ItemMapa> items;
		@Override
		protected Void doInBackground(Void... params)
		{

			// If the fetch or the parse fails, the catch below keeps the items parsed before the
			// error.
			listDataJson = Utils.getJSONString(finalUrl);
			System.out.println("Final url of map="+finalUrl);
			// A list of its own, so the shown one is never refilled off the main thread
			items=new ArrayList<ItemMapa>();
			try
			{
				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse="+listDataJson);
				// Expects an object with a "data" array whose elements carry latitude, longitude,
				// image, type, description, name, address and id.
				JSONArray jsonArray = mainJson.getJSONArray("data");
				for(int i=0;i<jsonArray.length();i++)
				{    		
					JSONObject objJson=jsonArray.getJSONObject(i);
					ItemMapa objItem=new ItemMapa();
					double latitude;
					double longitude;

					try
					{
						// optString yields an empty string for a missing key, so parseDouble
						// throws and both coordinates fall back to 0.0, which places the marker at
						// 0,0.
						latitude=Double.parseDouble(objJson.optString("latitude"));
						longitude=Double.parseDouble(objJson.optString("longitude"));
					}
					catch(NumberFormatException ex)
					{

						latitude=0.0;
						longitude=0.0;

						
						ex.printStackTrace();

					}

					String imageurl=objJson.optString("image");
					// The image path is appended to the service host and downloaded synchronously
					// on this background thread; any failure leaves the item without an image, so
					// it gets the default pin.
					if(imageurl!=null && imageurl.length() >0)
					{
						String finalimageurl="http://203.0.113.10/carnauol"+imageurl;
						try
						{
							URL url = new URL(finalimageurl);
							InputStream input=url.openConnection().getInputStream();
							bmp =BitmapFactory.decodeStream(input);
							input.close();
							// If decodeStream returned null, scaling throws and the catch below
							// skips the image.
							Bitmap btmscled=scaleImage( bmp);
					        objItem.setImage(btmscled);
					        
						}
						catch (Exception the_e)
						    {
							the_e.printStackTrace();
						    }    
						
					}
					objItem.setType(objJson.optString("type"));
					objItem.setDescription(objJson.optString("description"));
					objItem.setLatitude(latitude);
					objItem.setLongitude(longitude);
					objItem.setTitle(objJson.optString("name"));
					objItem.setAddress(objJson.optString("address"));
					objItem.setBlocoseId(objJson.optString("id"));
					items.add(objItem);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;


		}
		/**
		 * Used by onPostExecute to count the items of type EVENT.
		 */
		List<String>arraylistrealbloco;
		String realbloco;
	
    /**
     * Scales a marker image to a square chosen by the screen density bucket: 40 px for low, 50 for
     * medium, 70 for high, 110 for xhigh, 140 for xxhigh, 160 for xxxhigh and 80 for any other
     * density. For example, a 300x200 image on an xhigh screen becomes 110x110, without keeping
     * the aspect ratio and without filtering.
     */
    private Bitmap scaleImage( Bitmap bitmapforscaling) {

	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);

	        Bitmap newBitmap = null;

	        switch(metrics.densityDpi){

	            case DisplayMetrics.DENSITY_LOW:
	                // image for low density screens
	                newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 40, 40, false);
	                break;
	            case DisplayMetrics.DENSITY_MEDIUM:
	                // image for medium density screens
	                newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 50, 50, false);
	                break;
	            case DisplayMetrics.DENSITY_HIGH:
	                // image for high density screens
	                newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 70, 70, false);
	                break;
	            case DisplayMetrics.DENSITY_XHIGH:
	            	 newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 110, 110, false);
	                break;
	            case DisplayMetrics.DENSITY_XXHIGH:
	            	newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 140, 140, false);
	                break;
	            case DisplayMetrics.DENSITY_XXXHIGH:
	            	 newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 160, 160, false);
	                break;

	            default:
	            	 newBitmap=Bitmap.createScaledBitmap(bitmapforscaling, 80, 80, false);
	                //Yet another density

	        }
	        return newBitmap;

	    }
		/**
		 * Order matters here: the list is swapped in before setUpMapIfNeeded so the map draws the
		 * new data, and the LocationClient is created on demand and connected, which starts
		 * updates in onConnected.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			arrayOfListItems=items;
			super.onPostExecute(result);
			pDialog.dismiss();		
			// From now on, onResume redraws the map and reconnects location.
			isLoaded=true;
			setUpMapIfNeeded();
			  setUpLocationClientIfNeeded();
		      mLocationClient.connect();
			arraylistrealbloco=new ArrayList<String>();
			if(arrayOfListItems != null || arrayOfListItems.size()>0)
			{
				// Counts only items whose type is exactly "EVENT", case-sensitive. For example,
				// five items of which three are EVENT show "3 Blocos".
				for(int item=0;item<arrayOfListItems.size();item++)
				{
					// A missing type comes back as an empty string from optString, so such items
					// are not counted.
					realbloco=arrayOfListItems.get(item).getType();
					if(realbloco.equals("EVENT"))
					{
						arraylistrealbloco.add(realbloco);
					}								
				}							
			}		
			tvBlocoCount.setText(arraylistrealbloco.size()+" Blocos");
			tvDateShow.setText(dateTobeDisplay);

			// The location-service check runs here only when something loaded; for an empty list
			// the alert's OK button runs it.
			if(arrayOfListItems.size()!=0)
			{
				Utils.isLocationServiceEnabled(getParent());
			}
		}			
	}
	public void showNoBlocosAlert(Activity activity,String msg)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.AppTheme));

		// Setting Dialog Title
		alertDialog.setTitle("Alerta");

		// Setting Dialog Message
		alertDialog.setMessage(msg);			
		// Because the dialog cannot be cancelled, OK is the only way out, and OK also runs the
		// location check and the recentring.
		alertDialog.setCancelable(false);
		// Setting Positive "OK" Button
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog,int which)
			{
				dialog.dismiss();
				Utils.isLocationServiceEnabled(getParent());
				setMarkerToMyALlLocation();
			}
		});
		alertDialog.show();

	}
	 /**
     * Sets up the location client if it is not already created
     */
    private void setUpLocationClientIfNeeded()
    {
        if (mLocationClient == null)
        {
            // Bound to the parent activity's context; this activity receives the connection
            // callbacks and the failures.
            mLocationClient = new LocationClient(getParent(), this, this);
        }
    }
	/**
	 * Returns today's date as zero-padded yyyy/MM/dd in the default locale and time zone; it
	 * serves both the query and, through UtilDate, the display.
	 */
	private String  getDate()
	{

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		Date date = new Date();
		System.out.println("current date"+dateFormat.format(date));
		String yourDate = dateFormat.format(date);
		return yourDate;
	}


	/**
	 * Stop updates and disconnect the location client.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			// Reset so that after reconnecting, the next fix recentres the map.
			locationSet=false;
			mLocationClient.disconnect();
		}
	}
	/**
	 * Acts only after the first load: it redraws the map, reconnects location updates and shows an
	 * interstitial.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(isLoaded)
		{
			setUpMapIfNeeded();
			setUpLocationClientIfNeeded();
			
			if (mLocationClient != null) {			
				mLocationClient.connect();
			}
			Utils.showInsterstial(this);
		}




	}
	/**
	 * Centres at zoom 15 only when a location is known; otherwise the camera is untouched and
	 * locationSet stays false, so a later fix triggers a redraw.
	 */
	public void setMarkerToMyALlLocation()
	{
		System.out.println("Inside set my loc="+location);
		if(location!=null)
		{		
			locationSet=true;
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), 15));


		}

	}
	/**
	 * The date text opens the picker through showDialog and onCreateDialog; the today text reloads
	 * today's events.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.textView_mapa_data:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.textView_mapa_today:
			todayNMap();
			break;

		default:
			break;
		}
	}
	/**
	 * Rebuilds the URL with today's date and loads it when the network is up; otherwise it runs
	 * the location check and shows a toast, leaving the current map as it is.
	 */
	private void todayNMap()
	{
		String  date=getDate();		
		dateTobeDisplay=UtilDate.getConvertedDate(date);
		 finalUrl=getTodayBlocoseService+ URLEncoder.encode(cityName)+
				 "&date="+URLEncoder.encode(date);
		System.out.println("Final today url="+finalUrl);
		if(Utils.isNetworkAvailable(this))
		{
			new MyTaskPageData().execute();
		}
		else
		{
			Utils.isLocationServiceEnabled(getParent());
			Toast.makeText(this, "Network is not available", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Consumes the picked date: an empty cusTomDate means there is nothing to do, and clearing it
	 * stops a repeated call from reloading the same date.
	 */
	private void customDateMAp()
	{
		if(!cusTomDate.equalsIgnoreCase(""))
		{
			dateTobeDisplay= UtilDate.getConvertedDate(cusTomDate);
			 finalUrl=getTodayBlocoseService+ URLEncoder.encode(cityName)+
					 "&date="+URLEncoder.encode(cusTomDate);
			cusTomDate="";
			if(Utils.isNetworkAvailable(this))
			{
				new MyTaskPageData().execute();
			}
			else
			{
				Toast.makeText(this, "Network is not available", Toast.LENGTH_SHORT).show();
			}

			System.out.println("Final today url="+finalUrl);
		}
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() 
	{

		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			// The picker reports a 0-based month, so adding 1 gives a 1-based month. The fields
			// are not zero-padded, so month index 2 and day 7 give the string mYear/3/7.
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			String mDaynew=String.valueOf(mDay);
			String mMonthNew=String.valueOf(mMonth);
			String mYearNew=String.valueOf(mYear);
			cusTomDate=mYearNew+"/"+mMonthNew+"/"+mDaynew;
			customDateMAp();
		}
	};
	/**
	 * Creates the picker on the parent activity so it shows inside the tab host, seeded with
	 * mYear, mMonth and mDay; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case DATE_DIALOG_ID:
			return  new DatePickerDialog(this.getParent(),mDateSetListener,mYear, mMonth, mDay);
		}
		return null;
	}
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The snippet is the event id set in addMarkersToMap.
		callMonoBlocoseScreen(marker.getSnippet());
	}


	String blocoseId;
	boolean callMono;
	/**
	 * Opens the detail screen inside the tab group with the id as the "id" extra; getParent() must
	 * be a TabGroupActivity for the cast to succeed.
	 */
	private void callMonoBlocoseScreen(String blocoseId)
	{
			Intent childIntent = new Intent(getParent(),BlocoseListSelectionScreenMapa.class); 		
			childIntent.putExtra("id", blocoseId);
			((TabGroupActivity) getParent()).startChildActivity("monoblocosescreenfrommapa", childIntent);		
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	@Override
	public void onConnected(Bundle connectionHint) {
		
// Starts updates with REQUEST, delivered to onLocationChanged, until onPause disconnects the
// client.
mLocationClient.requestLocationUpdates(REQUEST, this);  // LocationListener


	}
	@Override
	public void onDisconnected() 
	{
	}
	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false lets the map apply its default behaviour of moving the camera to the
		// user's location.
		return false;
	}

}
