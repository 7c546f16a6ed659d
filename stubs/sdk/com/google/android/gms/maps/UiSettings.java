/* Stand-in for Google Play services' UiSettings (not served by any registry here): keeps the value it
 * is given; there is no button to show or hide. */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
