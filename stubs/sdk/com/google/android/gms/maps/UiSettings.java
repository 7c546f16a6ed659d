/* Stand-in for Google Play services' UiSettings (not served by any registry here): there is no button to
 * show or hide. */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
