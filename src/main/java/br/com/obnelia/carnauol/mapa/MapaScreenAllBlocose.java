/*
 * Shows the blocos for one city and date as markers on a Google map, with a count label and a date
 * label. onCreate reads the query URL and date from the launching intent, takes the last known
 * location and starts MyTaskPageData. That task downloads and parses the JSON off the main thread
 * into a new list, then swaps the list in on the main thread, draws the markers and connects the
 * location client. The "today" label and the date picker rebuild finalUrl from cityName and a
 * date, then reload. Markers are kept in the same order as the items, so a click on an info window
 * maps back by index to the bloco id it opens.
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
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaScreenAllBlocose extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnInfoWindowClickListener, LocationListener,
		GoogleMap.OnMyLocationButtonClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * ID passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 100;
	/**
	 * mYear, mMonth and mDay seed the date picker. onCreate fills them from today with a
	 * zero-based month, and onDateSet stores the picked month one-based.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView tvDateSelection;
	private TextView tvViewTodaySelection;
	
	private TextView tvBlocoCount;
	private TextView tvDateShow;

	private GoogleMap mMap;
	private SharedPreferences sharedPreference;

	/**
	 * Shared by every instance and used in onConnected: updates every 5000 ms, accepted as often
	 * as every 16 ms, at high-accuracy priority.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000).setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	
	/**
	 * Items currently drawn. onPostExecute replaces the whole list instead of filling it in place,
	 * and item i matches marker i in mMarkerRainbow.
	 */
	private List<ItemMapa> arrayOfListItems;
	
	/**
	 * Base of the events query. todayNMap and customDateMAp append the URL-encoded city, then
	 * "&date=" and the URL-encoded date.
	 */
	private static final String getTodayBlocoseService = "http://203.0.113.10/carnauol/events_list_v.php?city=";
	/**
	 * URL that the next MyTaskPageData run fetches. It comes first from the intent extra, then
	 * from the date actions.
	 */
	private String finalUrl = "";
	private String cityName = "";
	/**
	 * Date chosen in the picker and waiting to be loaded. customDateMAp consumes it and resets it
	 * to empty, and empty means nothing is pending.
	 */
	private String cusTomDate = "";
	private String dateTobeDisplay = "";
	private Location location;
	private LocationManager lm;
	/**
	 * Camera target for the user's position. Both stay 0.0 until some location is known.
	 */
	private double myLatitude, myLongitude;
	String blocoseId;
	boolean callMono;
	/**
	 * Filled in the same order as arrayOfListItems, so indexOf(marker) gives the matching item's
	 * index.
	 */
	private List<Marker> mMarkerRainbow = new ArrayList<Marker>();
	/**
	 * Created lazily once data has loaded, connected after each load or resume and disconnected in
	 * onPause.
	 */
	private LocationClient mLocationClient;
	/**
	 * Becomes true after the first fetch completes, so onResume only redraws and reconnects once
	 * there is data.
	 */
	boolean isLoaded = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view_mapa);

		this.tvDateSelection = (TextView) findViewById(R.id.textView_mapa_data);
		this.tvViewTodaySelection = (TextView) findViewById(R.id.textView_mapa_today);
		this.tvDateSelection.setOnClickListener(this);
		this.tvViewTodaySelection.setOnClickListener(this);

		this.tvBlocoCount=(TextView)findViewById(R.id.textView_count);
		this.tvDateShow=(TextView)findViewById(R.id.textView_date);
		// get the current date
		final Calendar c = Calendar.getInstance();
		this.mYear = c.get(Calendar.YEAR);
		this.mMonth = c.get(Calendar.MONTH);
		this.mDay = c.get(Calendar.DAY_OF_MONTH);
		// Preferences are read through the parent tab activity, and the city is null if it was
		// never stored.
		this.sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getParent());
		this.cityName = this.sharedPreference.getString("city", null);

		arrayOfListItems = new ArrayList<ItemMapa>();
		// Asks for the last fix of the best enabled provider. Any exception is printed and
		// location stays null.
		try {
			this.lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			final Criteria criteria = new Criteria();

			final String provider = this.lm.getBestProvider(criteria, true);
			this.location = this.lm.getLastKnownLocation(provider);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (location != null) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}
		// The first query and its display date come from the intent extras "finalUrl" and "date".
		final Intent intent = getIntent();
		finalUrl = intent.getStringExtra("finalUrl");
		String receiveDate = intent.getStringExtra("date");
		dateTobeDisplay = UtilDate.getConvertedDate(receiveDate);
		Utils.setTitle(this, R.id.imageView_mapa_text, false);
		getCurrentMap();
	}

	/**
	 * Starts a fetch only when the network is available. Otherwise it shows a toast, and isLoaded
	 * stays false, so onResume draws nothing.
	 */
	private void getCurrentMap() {
		if (Utils.isNetworkAvailable(MapaScreenAllBlocose.this)) {
			new MyTaskPageData().execute();
		} else {
			Toast.makeText(MapaScreenAllBlocose.this,
					"Network is not available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the map once from the fragment; getMap can return null, and then nothing is drawn.
	 * Each call clears all markers and redraws them from arrayOfListItems; with no items it
	 * centres on the user and shows the alert instead.
	 */
	private void setUpMapIfNeeded() {
			if (this.mMap == null) {
				this.mMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map)).getMap();
				// Hides the my-location button while the my-location layer itself is enabled
				// below.
				if (this.mMap != null)
					this.mMap.getUiSettings().setMyLocationButtonEnabled(false);
			}
			if (this.mMap != null) {
				this.mMap.clear();
				
				this.mMap.setMyLocationEnabled(true);
				if (this.arrayOfListItems.size() > 0) {
					System.out.println("Size of list="
							+ this.arrayOfListItems.size());
					setUpMap();
				} else {
					setMarkerToMyALlLocation();
					showNoBlocosAlert(
							this.getParent(),
							getApplicationContext().getResources().getString(
									R.string.no_blocose_msg));
					System.out.println("array size=0");
				}

			}
	}

	/**
	 * Builds a non-cancelable dialog on the given activity, themed with AppTheme. OK dismisses it
	 * and then asks Utils.isLocationServiceEnabled about the parent.
	 */
	public void showNoBlocosAlert(Activity act, String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(act, R.style.AppTheme));
		alertDialog.setTitle("Alerta");
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Utils.isLocationServiceEnabled(getParent());
					}
				});

		alertDialog.show();
	}

	/**
	 * True once the camera has been moved to the user. While it is false, each location fix
	 * redraws the map, and onPause resets it.
	 */
	boolean locationSet = false;

	/**
	 * Stores each fix. After a resume, the first fix redraws the map and schedules the camera move
	 * that sets locationSet, so later fixes only update the coordinates.
	 */
	@Override
	public void onLocationChanged(final Location location) {
		System.out.println("Inside on loaction chane");
		this.location = location;
		myLatitude = location.getLatitude();
		myLongitude = location.getLongitude();
		if (!locationSet) {
			setUpMapIfNeeded();
		}
	}

	/**
	 * Adds the markers and listens for info-window clicks. It then waits for the map view's next
	 * layout before animating the camera to the user's position at zoom 15, since moving it before
	 * layout could fail.
	 */
	private void setUpMap() {

		addMarkersToMap();
		this.mMap.setOnInfoWindowClickListener(this);
		final View mapView = getSupportFragmentManager().findFragmentById(
				R.id.map).getView();
		// The listener removes itself on its first call, so it runs once per setUpMap. Below Jelly
		// Bean only the older method name exists.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							final LatLngBounds.Builder bld = new LatLngBounds.Builder();
							for (int i = 0; i < arrayOfListItems.size(); i++) {
								LatLng ll = new LatLng(
										arrayOfListItems.get(i).getLatitude(),
										arrayOfListItems.get(i).getLongitude());
								System.out
										.println("Latitude="
												+ arrayOfListItems.get(i)
														.getLatitude()
												+ "--Logintude="
												+ arrayOfListItems.get(i)
														.getLongitude());
								bld.include(ll);
							}

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							// Stops later location fixes from redrawing the map.
							locationSet = true;
							MapaScreenAllBlocose.this.mMap
									.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
											myLatitude, myLongitude), 15));
						}
					});
		}

	}

	/**
	 * Rebuilds mMarkerRainbow, adding one marker per item in list order. Each uses the item's
	 * scaled image as its icon, or the default pin when the item has none, and the address as its
	 * snippet.
	 */
	private void addMarkersToMap() {
		// Uses a custom icon
		this.mMarkerRainbow = null;
		mMarkerRainbow = new ArrayList<Marker>();
		for (int i = 0; i < arrayOfListItems.size(); i++) {
			Bitmap bitmap = arrayOfListItems.get(i).getImage();
			if (bitmap != null) {
				Marker mMarker = mMap
						.addMarker(new MarkerOptions()
								.position(
										new LatLng(arrayOfListItems.get(i)
												.getLatitude(), arrayOfListItems
												.get(i).getLongitude()))
								.title(arrayOfListItems.get(i).getTitle())
								.snippet(
										arrayOfListItems.get(i).getAddress()
								)
								.icon(BitmapDescriptorFactory
										.fromBitmap(bitmap)));
				System.out.println("Marker added" + i);
				mMarkerRainbow.add(mMarker);
			} else {
				Marker mMarker = mMap
						.addMarker(new MarkerOptions()
								.position(
										new LatLng(arrayOfListItems.get(i)
												.getLatitude(), arrayOfListItems
												.get(i).getLongitude()))
								.title(arrayOfListItems.get(i).getTitle())
								.snippet(
										arrayOfListItems.get(i).getAddress()
								)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.marker_pin)));
				System.out.println("Marker added" + i);
				mMarkerRainbow.add(mMarker);
			}
		}
	}

	/**
	 * Built once with the parent as context. This activity receives both the connection callbacks
	 * and the failures.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getParent(), this, this);
		}
	}

	/**
	 * Returns today as zero-padded yyyy/MM/dd. Dates from the picker, by contrast, are not padded.
	 */
	private String getDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		System.out.println("current date" + dateFormat.format(date));
		String yourDate = dateFormat.format(date);

		return yourDate;
	}

	/**
	 * Centres on the user at zoom 15 only when a location is known. Otherwise nothing moves and
	 * locationSet stays false.
	 */
	public void setMarkerToMyALlLocation() {
		System.out.println("Inside set my loc="+location);
		if (location != null) {
			locationSet = true;
			this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(myLatitude, myLongitude), 15));
		}

	}

	/**
	 * Points the query at today for the stored city, updates the display date and reloads. Without
	 * a network it runs the location-service check and shows a toast.
	 */
	private void todayNMap() {
		String date = getDate();
		dateTobeDisplay = UtilDate.getConvertedDate(date);
		finalUrl = getTodayBlocoseService + URLEncoder.encode(cityName)
				+ "&date=" + URLEncoder.encode(date);
		System.out.println("Final today url=" + finalUrl);
		if (Utils.isNetworkAvailable(MapaScreenAllBlocose.this)) {
			new MyTaskPageData().execute();
		} else {

			Utils.isLocationServiceEnabled(getParent());
			Toast.makeText(MapaScreenAllBlocose.this,
					"Network is not available", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Acts only when a picked date is pending. It clears that date before fetching, so a repeat
	 * call without a new pick does nothing.
	 */
	private void customDateMAp() {

		if (!cusTomDate.equalsIgnoreCase("")) {
			dateTobeDisplay = UtilDate.getConvertedDate(cusTomDate);
			finalUrl = getTodayBlocoseService + URLEncoder.encode(cityName)
					+ "&date=" + URLEncoder.encode(cusTomDate);
			cusTomDate = "";
			if (Utils.isNetworkAvailable(MapaScreenAllBlocose.this)) {
				new MyTaskPageData().execute();
			} else {
				Toast.makeText(MapaScreenAllBlocose.this,
						"Network is not available", Toast.LENGTH_SHORT).show();
			}
			System.out.println("Final today url=" + finalUrl);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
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
	 * The picker gives a zero-based month. It is shifted by one and joined unpadded, so month 2
	 * and day 5 become "<year>/3/5" before the reload.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(final DatePicker view, final int year,
				final int monthOfYear, final int dayOfMonth) {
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
	 * The picker is built on the parent activity, starting from mYear, mMonth and mDay. Any other
	 * id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(getParent(), mDateSetListener, mYear,
					mMonth, mDay);
		}
		return null;
	}

	/**
	 * Finds the clicked marker's position in mMarkerRainbow and opens the bloco at that same index
	 * in arrayOfListItems.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		callMonoBlocoseScreen(arrayOfListItems.get(mMarkerRainbow.indexOf(marker)).getBlocoseId());
	}

	/**
	 * Opens BlocoseListSelectionScreenMapa inside the parent tab group with the bloco id as the
	 * "id" extra. The parent must be a TabGroupActivity, or the cast throws.
	 */
	private void callMonoBlocoseScreen(final String blocoseId) {
		final Intent childIntent = new Intent(getParent(),
				BlocoseListSelectionScreenMapa.class);
		childIntent.putExtra("id", blocoseId);
		((TabGroupActivity) getParent()).startChildActivity(
				"monoblocosescreenfrommapa", childIntent);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * From here on, fixes arrive in onLocationChanged at the rate set by REQUEST.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public boolean onMyLocationButtonClick() {
		return false;
	}

	/**
	 * Resetting locationSet makes the first fix after a resume recentre the map, and disconnecting
	 * stops the updates.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mLocationClient != null) {
			locationSet = false;
			mLocationClient.disconnect();
		}

	}

	/**
	 * Before the first load this does nothing. After it, it redraws the map and reconnects the
	 * location client.
	 */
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
	 * One fetch-parse-display cycle: a progress dialog on the parent, the download and parse in
	 * the background, and the swap on the main thread. Each run builds and swaps in its own list.
	 */
	class MyTaskPageData extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;
		String listDataJson;
		Bitmap bmp = null;
		List<ItemMapa> items;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MapaScreenAllBlocose.this.getParent());
			pDialog.setMessage(MapaScreenAllBlocose.this.getResources()
					.getString(R.string.plese_wait));
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			listDataJson = Utils.getJSONString(finalUrl);

			// A list of its own, so the shown one is never refilled off the main thread
			items = new ArrayList<ItemMapa>();

			try {
				// Expects an object with a "data" array whose entries carry name, address and id
				// strings. Bad JSON or a missing key jumps to the outer catch, which keeps the
				// entries parsed before it.
				final JSONObject objBlocose = new JSONObject(listDataJson);
				System.out.println("Blocse=" + listDataJson);
				final JSONArray arrayBlocses = objBlocose
						.getJSONArray("data");
				for (int i = 0; i < arrayBlocses.length(); i++) {
					final JSONObject objJson = arrayBlocses.getJSONObject(i);
					ItemMapa objItem = new ItemMapa();
					double latitude;
					double longitude;
					// If either coordinate fails to parse, both are set to 0.
					try {
						latitude = Double.parseDouble(objJson
								.getString("latitude"));
						longitude = Double.parseDouble(objJson
								.getString("longitude"));
					} catch (NumberFormatException ex) {
						latitude = 0;
						longitude = 0;
						ex.printStackTrace();
					}
					// optString returns "" for a missing key, which skips the download.
					String imageurl = objJson.optString("image");

					// The relative path is appended to the image host. Any failure is caught, and
					// the item is left without an image, so it gets the default pin.
					if (imageurl.length() > 0) {
						String finalimageurl = "http://203.0.113.20/carnauol/"
								+ imageurl;
						try {
							URL url = new URL(finalimageurl);
							URLConnection connection = url
									.openConnection();
							InputStream is = connection.getInputStream();

							// Scale the downloaded image to the screen density.
							bmp = BitmapFactory.decodeStream(is);
							is.close();
							Bitmap btmscled = scaleImage(bmp);
							objItem.setImage(btmscled);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					objItem.setLatitude(latitude);
					objItem.setLongitude(longitude);
					objItem.setTitle(objJson.getString("name"));
					objItem.setAddress(objJson.getString("address"));
					objItem.setBlocoseId(objJson
							.getString("id"));
					items.add(objItem);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Final url of map=" + finalUrl);
			return null;
		}

		/**
		 * Scales to a square icon whose side depends on the density bucket: low 40, medium 50,
		 * high 70, xhigh 110, xxhigh 140, xxxhigh 160, and 80 for any other density.
		 */
		private Bitmap scaleImage(Bitmap bitmapforscaling) {
			DisplayMetrics metrics = new DisplayMetrics();
			Bitmap newBitmap;
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 40, 40,
						false);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 50, 50,
						false);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 70, 70,
						false);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 110,
						110, false);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 140,
						140, false);
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 160,
						160, false);
				break;
			default:
				newBitmap = Bitmap.createScaledBitmap(bitmapforscaling, 80, 80,
						false);
				break;
			}
			return newBitmap;
		}

		/**
		 * Runs on the main thread: replaces the list, marks data as loaded, redraws the map,
		 * connects the client and updates both labels. The location-service check runs only when
		 * items exist.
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
			tvBlocoCount.setText(arrayOfListItems.size()+" Blocos");
			tvDateShow.setText(dateTobeDisplay);
			 if ((MapaScreenAllBlocose.this.arrayOfListItems.size() != 0)) {
				Utils.isLocationServiceEnabled(getParent());
			}
		}

	}
}
