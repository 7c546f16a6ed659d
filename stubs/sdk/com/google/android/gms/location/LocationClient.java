/* Stand-in for Google Play services' LocationClient (not served by any registry here): connects at once
 * and hands the device's last known location (android.location.LocationManager) to the listener; all
 * callbacks come on the main thread, like the real client's. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				connecting = false;
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	/** Drops pending callbacks and location deliveries; calls nothing. */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		connecting = false;
		connected = false;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (int i = 0; i < PROVIDERS.length && last == null; i++) {
			last = manager.getLastKnownLocation(PROVIDERS[i]);
		}
		if (last == null) {
			return;
		}
		final Location location = last;
		handler.post(new Runnable() {
			public void run() {
				listener.onLocationChanged(location);
			}
		});
	}
}
