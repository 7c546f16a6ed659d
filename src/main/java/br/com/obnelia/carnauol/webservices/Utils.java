package br.com.obnelia.carnauol.webservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens: HTTP GET, network and location checks, screen titles and the
 * interstitial ads.
 */
public class Utils {

	private static final String TAG = "Utils";
	private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

	/*
	 * Interstitial rule: resetAd() counts each opened screen; showInsterstial() shows one at a
	 * resume once 5 screens were opened since the last one, showInterstilialInReversCase() shows one
	 * at a tab change if any screen was opened since the last one; each one shown restarts the count.
	 */
	private static final int SCREENS_PER_AD = 5;
	private static int screensOpened = 0;

	/**
	 * Body of a GET of url (UTF-8), or "" on any failure. Call it off the UI thread.
	 */
	public static String getJSONString(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setInstanceFollowRedirects(true);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "GET failed: " + url, e);
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when GPS or network location is on; otherwise offers the location settings.
	 */
	public static boolean isLocationServiceEnabled(final Activity activity) {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		try {
			enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.e(TAG, "location check failed", e);
		}
		if (!enabled) {
			new AlertDialog.Builder(activity)
					.setMessage("Ative a localização para ver os blocos perto de você.")
					.setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
		return enabled;
	}

	/**
	 * With cityBound the chosen city ("cityAbr": RJ/SP) is shown after the title text.
	 */
	public static void setTitle(Activity activity, int viewId, boolean cityBound) {
		View view = activity.findViewById(viewId);
		if (!cityBound || !(view instanceof TextView))
			return;
		String abr = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("cityAbr", null);
		if (abr == null)
			return;
		TextView title = (TextView) view;
		String text = title.getText().toString();
		if (text.endsWith(abr))
			return;
		title.setText(text.length() == 0 ? abr : text + " - " + abr);
	}

	/** A new screen was opened. */
	public static void resetAd() {
		screensOpened++;
	}

	/** Called from onResume: true when an interstitial is shown. */
	public static boolean showInsterstial(Activity activity) {
		if (activity == null || screensOpened < SCREENS_PER_AD)
			return false;
		showInterstitial(activity);
		return true;
	}

	public static void showInterstilialInReversCase(Activity activity) {
		if (activity != null && screensOpened > 0)
			showInterstitial(activity);
	}

	private static void showInterstitial(Activity activity) {
		screensOpened = 0;
		// dialogs need the top activity's window, not an embedded child's
		while (activity.getParent() != null)
			activity = activity.getParent();
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(INTERSTITIAL_UNIT_ID);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
