/* Stand-in for Google Play services' BitmapDescriptor (not served by any registry here): a marker icon;
 * nothing draws it. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
