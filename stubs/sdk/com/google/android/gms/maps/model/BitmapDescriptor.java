/* Stand-in for Google Play services' BitmapDescriptor (not served by any registry here): keeps the
 * marker icon's bitmap or drawable resource id; nothing draws it. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	/** From fromBitmap, else null. */
	public final Bitmap bitmap;
	/** From fromResource, else 0. */
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
