/* Stand-in for Google Play services' CameraUpdate (not served by any registry here): a recorded camera
 * move, either a target with a zoom or a bounds with a padding. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** Set by newLatLngZoom, else null. */
	public final LatLng target;
	/** Set by newLatLngZoom, else 0. */
	public final float zoom;
	/** Set by newLatLngBounds, else null. */
	public final LatLngBounds bounds;
	/** Set by newLatLngBounds, else 0. */
	public final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
