/*
 * Configures the Adobe Mobile SDK, reports one screen state on creation, and pauses and resumes
 * lifecycle collection along with the activity.
 */
package br.com.obnelia.carnauol.util;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

public class BaseActivity extends Activity {

	/**
	 * Read by trackState in onCreate, so subclasses set it before calling super.onCreate.
	 */
	protected String screenTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.setContext(getApplicationContext());
		Config.setDebugLogging(true);
		Analytics.trackState(screenTag, null);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.collectLifecycleData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Config.pauseCollectingLifecycleData();
	}

}
