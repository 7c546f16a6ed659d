/* Stand-in for Google Play services' AdListener (not served by any registry here): the ad
 * callbacks, all empty by default. */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdOpened() {
	}
}
