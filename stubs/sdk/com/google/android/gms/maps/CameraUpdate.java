/* Stand-in for Google Play services' CameraUpdate (not served by any registry here): a camera move that
 * the stand-in map, which draws nothing, takes and ignores. */
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
