/* Stand-in for Google Play services' location LocationListener (not served by any registry here): gets
 * the locations LocationClient hands over. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
