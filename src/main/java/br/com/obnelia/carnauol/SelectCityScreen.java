/*
 * Lets the user pick Rio de Janeiro or São Paulo and stores the choice in default shared
 * preferences. The full name goes under "city" and RJ or SP under "cityAbr". It then opens
 * HomeScreen with the full name as its "city" extra. The static MaisPerfilScreen.exit flag is
 * cleared on creation, and this screen finishes on resume if that flag was set in the meantime.
 */
package br.com.obnelia.carnauol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import br.com.obnelia.carnauol.mais.MaisPerfilScreen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SelectCityScreen extends Activity implements View.OnClickListener {

	private ImageButton imgBtnRioCity, imgBtnSaoPoloCity;
	private SharedPreferences sharedPreference;
	/**
	 * The escape is the a-tilde, so the accented name is what gets stored and passed on.
	 */
	private static final String citySaoPaulo = "S\u00e3o Paulo";
	private static final String cityRio = "Rio de Janeiro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city_screen);
		// Cleared here so a flag left from an earlier exit does not finish this screen at its
		// first onResume.
		MaisPerfilScreen.exit = false;
		this.imgBtnRioCity = (ImageButton) findViewById(R.id.imageButton_riocity);
		this.imgBtnSaoPoloCity = (ImageButton) findViewById(R.id.imageButton_saopolocity);

		this.imgBtnRioCity.setOnClickListener(this);
		this.imgBtnSaoPoloCity.setOnClickListener(this);

		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MaisPerfilScreen.exit) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button ids map to city ids: 1 for Rio, 2 for São Paulo.
		case R.id.imageButton_riocity:
			callBlocoseScreen(1);
			break;
		case R.id.imageButton_saopolocity:
			callBlocoseScreen(2);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Logs, at error level, the Base64 SHA digest of each certificate this package is signed with;
	 * lookup or digest failures are only printed.
	 */
	private void getHashKey() {
		// Add code to print out the key hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashkey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.e("FacebookHashKey==", ""+hashkey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores only "city", leaving any earlier "cityAbr" untouched.
	 */
	private void callBlocoseScreen(String city) {
		Intent intent = new Intent(this, HomeScreen.class);
		intent.putExtra("city", city);
		sharedPreference.edit().putString("city", city).commit();
		startActivity(intent);
	}
	private void callBlocoseScreen(int cityId) {
		String city;
		// Any id other than 1 falls through to São Paulo and SP, so an unknown id never fails.
		if (cityId == 1) {
			city = cityRio;
		} else {
			city = citySaoPaulo;
		}
		String prefCity;
		if (cityId == 1) {
			prefCity = "RJ";
		} else {
			prefCity = "SP";
		}
		Intent intent = new Intent(this, HomeScreen.class);
		intent.putExtra("city", city);
		// commit writes synchronously, so both keys are saved before HomeScreen starts.
		sharedPreference.edit().putString("city", city).putString("cityAbr", prefCity).commit();
		startActivity(intent);
	}
}
