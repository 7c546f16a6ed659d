/*
 * Shows a city's events as markers on a map and reloads them for today or for a date picked in a
 * dialog. A load runs MyTaskPageData: it fetches JSON from finalUrl off the main thread, builds
 * ItemMapa entries and downloads each entry's icon. On the main thread it then swaps in the new
 * list, redraws the markers and connects the location client. mMarkerRainbow is kept in the same
 * order as arrayOfListItems, which lets a tapped info window find its item. isLoaded stops
 * onResume from touching the map before the first load ends. locationSet stops location updates
 * from moving the camera again once it has been placed.
 */
package br.com.obnelia.carnauol.mapa;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaScreenMonoBlocose extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnInfoWindowClickListener,
		LocationListener, GoogleMap.OnMyLocationButtonClickListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	/** url on which data to be json parsed */
	String finalUrl = "";
	/**
	 * Base query URL; todayNMap and customDateMAp append the URL-encoded city and "&date=" plus
	 * the encoded date.
	 */
	private static final String getTodayBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";

	String cityName = "";

	double latitude = -23.5578364;
	double longitude = -46.6467924;

	/** current latitude of the device */
	double myLatitude;

	/** current longitude of the device */
	double myLongitude;

	/** to check activity started or not */
	boolean activityStarted = false;

	/** looks after current date */
	private int mYear;
	/**
	 * Set from Calendar.MONTH (zero-based) in onCreate, while onDateSet stores the picked month
	 * plus one; onCreateDialog passes this value to the picker.
	 */
	private int mMonth;
	private int mDay;

	/** Date dislog id */
	private static final int DATE_DIALOG_ID = 100;

	/** SharedPreferences object */
	SharedPreferences sharedPreference;
	/** custom date */
	String cusTomDate = "";

	/** Date to be display on the calender */
	String dateTobeDisplay = "";

	/**
	 * Note that this may be null if the Google Play services APK is not
	 * available.
	 */
	private GoogleMap mMap;
	// Stores the markers on the map
	private List<Marker> mMarkerRainbow = new ArrayList<Marker>();

	/**
	 * Created lazily with the parent's context; it is disconnected in onPause and reconnected in
	 * onResume once data has loaded.
	 */
	private LocationClient mLocationClient;

	/** Var to get current location */
	LocationManager lm;

	/** Location variable for getting cuurent location */
	Location location;

	/** Tells data loaded or not */
	boolean isLoaded = false;

	/** Request updates at startup */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/** Tells current location is set or not */
	boolean locationSet = false;

	/** called from where */
	boolean callMono;

	/** data to be passed to intent */
	String blocoseId;

	/** list of items to be shown on the map */
	List<ItemMapa> arrayOfListItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get a handle to the Map Fragment
		setContentView(R.layout.map_view);

		// The date picker opens on today's date until the user picks another.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Preferences are read through the parent activity's context, the same context the dialogs
		// and location client use.
		sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getParent());

		/** Getting city from shared preferences */
		cityName = sharedPreference.getString("city", null);

		arrayOfListItems = new ArrayList<ItemMapa>();

		// Any exception here leaves location null, so myLatitude and myLongitude keep their
		// default 0.0 until the first location update.
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Getting the name of the best provider
			String provider = lm.getBestProvider(criteria, true);
			location = lm.getLastKnownLocation(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (location != null) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}

		// The first load uses the URL the launching intent passed; later loads rebuild finalUrl
		// from the city and a date.
		finalUrl = getIntent().getStringExtra("finalUrl");

		Utils.setTitle(MapaScreenMonoBlocose.this, R.id.imageView_mapa_text,
				false);
		getCurrentMap();
	}

	/**
	 * When offline, isLoaded stays false, so onResume leaves the map and location client alone
	 * until a load finishes.
	 */
	private void getCurrentMap() {
		if (Utils.isNetworkAvailable(this)) {
			new MyTaskPageData().execute();
		} else {
			Utils.isLocationServiceEnabled(getParent());
			Toast.makeText(MapaScreenMonoBlocose.this,
					"Network is not available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The map is cleared on every call, so markers are rebuilt from the current list rather than
	 * added twice. With no items, the camera goes to the device's position instead.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}
		if (mMap != null) {
			mMap.clear();
			mMap.setMyLocationEnabled(true);
			if (arrayOfListItems.size() > 0) {
				System.out.println("Size of list=" + arrayOfListItems.size());
				setUpMap();
			} else {
				setMarkerToMyALlLocation();
				System.out.println("array size=0");
			}

		}
	}

	/**
	 * After a fix, the map is rebuilt and the camera repositioned only while locationSet is false,
	 * that is, until the camera has been placed once.
	 */
	@Override
	public void onLocationChanged(Location location) {
		System.out.println("Inside on loaction chane");
		this.location = location;

		myLatitude = location.getLatitude();
		myLongitude = location.getLongitude();
		if (!locationSet) {
			setUpMapIfNeeded();
		}

	}

	/**
	 * Clearing locationSet lets the first fix after resuming place the camera again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			locationSet = false;
			mLocationClient.disconnect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isLoaded) {
			setUpMapIfNeeded();
			setUpLocationClientIfNeeded();
			if (mLocationClient != null) {
				mLocationClient.connect();
			}
		}
	}

	/**
	 * Adds the markers and centers the camera; only called when mMap is not
	 * null.
	 */
	private void setUpMap() {

		addMarkersToMap();
		mMap.setOnInfoWindowClickListener(this);

		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
			// Center the camera once the map view has been laid out.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {

							LatLngBounds.Builder bld = new LatLngBounds.Builder();
							LatLng ll = null;

							// ll ends as the position of the last item. setUpMap runs only with a
							// non-empty list, so the camera zooms to that item; with three items,
							// the third.
							for (int i = 0; i < arrayOfListItems.size(); i++) {
								ll = new LatLng(arrayOfListItems.get(i)
										.getLatitude(), arrayOfListItems.get(i)
										.getLongitude());

								System.out.println("Latitude="
										+ arrayOfListItems.get(i).getLatitude()
										+ "--Logintude="
										+ arrayOfListItems.get(i)
												.getLongitude());
								bld.include(ll);
							}

							LatLngBounds bounds = bld.build();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							locationSet = true;
							if (ll != null) {
								mMap.animateCamera(CameraUpdateFactory
										.newLatLngZoom(ll, 15));
							} else {
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 90));
							}

						}

					});
		}

	}

	/**
	 * Each item adds exactly one marker, in list order, so marker i matches item i. Items without
	 * a downloaded image use the marker_pin drawable.
	 */
	private void addMarkersToMap() {
		mMarkerRainbow = null;
		mMarkerRainbow = new ArrayList<Marker>();
		for (int i = 0; i < arrayOfListItems.size(); i++) {
			Bitmap bitmap = arrayOfListItems.get(i).getImage();

			if (bitmap != null) {

				Marker mMarker = mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(arrayOfListItems.get(i)
										.getLatitude(), arrayOfListItems.get(i)
										.getLongitude()))
						.title(arrayOfListItems.get(i).getTitle())
						.snippet(arrayOfListItems.get(i).getAddress())
						.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
				System.out.println("Marker added" + i);
				mMarkerRainbow.add(mMarker);

			} else {
				Marker mMarker = mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(arrayOfListItems.get(i)
										.getLatitude(), arrayOfListItems.get(i)
										.getLongitude()))
						.title(arrayOfListItems.get(i).getTitle())
						.snippet(arrayOfListItems.get(i).getAddress())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.marker_pin)));
				System.out.println("Marker added" + i);
				mMarkerRainbow.add(mMarker);
			}

		}
	}

	/**
	 * The activity serves as both the connection callback and the failure listener.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getParent(), this, this);
		}
	}

	/**
	 * Current date formatted as yyyy/MM/dd
	 * 
	 * @return
	 */
	private String getDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		System.out.println("current date" + dateFormat.format(date));
		String yourDate = dateFormat.format(date);
		return yourDate;
	}

	/**
	 * Does nothing when no location is known. Otherwise it zooms to the device at level 15 and
	 * sets locationSet so later fixes leave the camera alone.
	 */
	public void setMarkerToMyALlLocation() {
		System.out.println("Inside set my loc=" + location);
		if (location != null) {
			locationSet = true;
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(myLatitude, myLongitude), 15));

		}
	}

	/**
	 * URLEncoder turns each "/" in the date into %2F. When offline, isLoaded is still set, so the
	 * next onResume draws whatever list is held.
	 */
	private void todayNMap() {
		String date = getDate();
		dateTobeDisplay = UtilDate.getConvertedDate(date);
		finalUrl = getTodayBlocoseService + URLEncoder.encode(cityName)
				+ "&date=" + URLEncoder.encode(date);
		System.out.println("Final today url=" + finalUrl);
		if (Utils.isNetworkAvailable(this)) {
			new MyTaskPageData().execute();
		} else {
			isLoaded = true;
			Toast.makeText(MapaScreenMonoBlocose.this,
					"Network is not available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the map data for the custom date
	 */
	private void customDateMAp() {
		if (!cusTomDate.equalsIgnoreCase("")) {
			dateTobeDisplay = UtilDate.getConvertedDate(cusTomDate);
			finalUrl = getTodayBlocoseService + URLEncoder.encode(cityName)
					+ "&date=" + URLEncoder.encode(cusTomDate);
			cusTomDate = "";

			if (Utils.isNetworkAvailable(this)) {
				new MyTaskPageData().execute();
			} else {
				Toast.makeText(MapaScreenMonoBlocose.this,
						"Network is not available", Toast.LENGTH_SHORT).show();

			}
			System.out.println("Final today url=" + finalUrl);
		}
	}

	/**
	 * Only the date and today views are handled; clicks from other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.textView_mapa_data:
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.textView_mapa_today:
			todayNMap();
			break;

		}

	}

	/**
	 * Parts are not zero-padded, unlike getDate: monthOfYear 2 and dayOfMonth 7 give month "3" and
	 * day "7".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			String day = String.valueOf(mDay);
			String month = String.valueOf(mMonth);
			String ye = String.valueOf(mYear);
			cusTomDate = ye + "/" + month + "/" + day;
			customDateMAp();
		}
	};

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker.
	 * Results pass through the items field, so the map's list changes only on the main thread.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		Bitmap bmp = null;
		String listDataJson;
		List<ItemMapa> items;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is replaced here, and doInBackground fills one of its own, so items from an
			// earlier load never carry over.
			arrayOfListItems = null;
			arrayOfListItems = new ArrayList<ItemMapa>();
			pDialog = new ProgressDialog(getParent());
			pDialog.setMessage(getResources().getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			listDataJson = Utils.getJSONString(finalUrl);

			// A list of its own, so the shown one is never refilled off the main thread
			items = new ArrayList<ItemMapa>();

			// One try covers the whole array. Invalid JSON, a missing "data" array or a missing
			// latitude key ends the loop, and the items parsed before it are kept.
			try {
				JSONObject mainJson = new JSONObject(listDataJson);
				System.out.println("Blocse=" + listDataJson);
				JSONArray jsonArray = mainJson.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					ItemMapa objItem = new ItemMapa();
					double latitude;
					double longitude;
					// An item whose coordinates don't parse as numbers is still added, placed at
					// 0.0, 0.0.
					try {
						latitude = Double.parseDouble(objJson
								.getString("latitude"));
						longitude = Double.parseDouble(objJson
								.getString("longitude"));
					} catch (NumberFormatException ex) {
						latitude = 0.0d;
						longitude = 0.0d;
						ex.printStackTrace();
					}
					// optString returns an empty string when "image" is absent, so no download is
					// attempted.
					String imageurl = objJson.optString("image");

					if (imageurl.length() > 0) {
						String finalimageurl = "http://203.0.113.10/carnauol"
								+ imageurl;
						Log.e("imageurl", "" + finalimageurl);

						URL url;
						// A failure while connecting, decoding or scaling is caught and leaves the
						// item's image null, so it gets the default pin.
						try {
							url = new URL(finalimageurl);
							URLConnection connection;

							connection = url.openConnection();

							InputStream input = connection.getInputStream();
							bmp = BitmapFactory.decodeStream(input);
							input.close();

							Bitmap btmscled = scaleImage(bmp);
							objItem.setImage(btmscled);

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
					objItem.setLatitude(latitude);
					objItem.setLongitude(longitude);
					objItem.setTitle(objJson.optString("name"));
					objItem.setAddress(objJson.optString("address"));

					objItem.setBlocoseId(objJson.optString("id"));
					items.add(objItem);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Final url of map=" + finalUrl);
			return null;
		}

		/**
		 * Scales to a square whose side depends on screen density: 40 low, 50 medium, 70 high, 110
		 * xhigh, 140 xxhigh, 160 xxxhigh, otherwise 80. The aspect ratio is not kept and filtering
		 * is off.
		 */
		private Bitmap scaleImage(Bitmap bitmapforscaling) {
			Bitmap newBitmap;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 70, 70,
						false);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 50, 50,
						false);
				break;

			case DisplayMetrics.DENSITY_LOW:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 40, 40,
						false);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 110,
						110, false);
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 160,
						160, false);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 140,
						140, false);
				break;
			default:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 80, 80,
						false);
				break;
			}

			return newBitmap;

		}

		/**
		 * isLoaded is set before the map is built so later onResume calls redraw it. Connecting
		 * the client leads to onConnected, which starts the updates that feed onLocationChanged.
		 * An empty list is centered on the device by setUpMapIfNeeded and again just below.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pDialog.dismiss();
			arrayOfListItems = items;

			isLoaded = true;
			setUpMapIfNeeded();
			setUpLocationClientIfNeeded();
			mLocationClient.connect();
			if (arrayOfListItems.size() == 0) {
				setMarkerToMyALlLocation();

			}
			Utils.isLocationServiceEnabled(getParent());
		}
	}

	/**
	 * Only DATE_DIALOG_ID builds a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(getParent(), mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Relies on mMarkerRainbow being in the same order as arrayOfListItems, so the marker's index
	 * gives the item whose id is passed on.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		callMonoBlocoseScreen(arrayOfListItems.get(mMarkerRainbow.indexOf(marker)).getBlocoseId());
	}

	/**
	 * The parent must be a TabGroupActivity; the child screen opens within it under the given key,
	 * with the item's id as the "id" extra.
	 */
	private void callMonoBlocoseScreen(String blocoseId) {
		Intent childIntent = new Intent(getParent(),
				BlocoseListSelectionScreenMapa.class);
		childIntent.putExtra("id", blocoseId);
		((TabGroupActivity) getParent()).startChildActivity(
				"monoblocosescreenfrommapa", childIntent);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * Updates start only after the client connects, and each fix arrives in onLocationChanged.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationClient.requestLocationUpdates(REQUEST, this);

	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * Returning false keeps the map's default behaviour of moving the camera to the device's
	 * location.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		return false;
	}

}
