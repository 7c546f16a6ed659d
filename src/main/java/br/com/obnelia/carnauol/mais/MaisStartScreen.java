/*
 * Shows a menu screen with a banner ad, a title image and image buttons, each of which opens
 * another screen inside the hosting tab group. onCreate wires the buttons to this activity as
 * their click listener. onClick dispatches on the view id to a helper that builds an intent and
 * hands it to the parent activity. The lifecycle methods pause, resume and destroy the banner in
 * step with the activity.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.webservices.Utils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MaisStartScreen extends Activity implements View.OnClickListener {

	private AdView adView;

	private ImageButton imgBtnPerfil, imgBtnProcur, imgBtnNoticias;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mais_start_screen);
		
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		Utils.setTitle(this, R.id.imageView_mais_text, false);
		imgBtnPerfil = (ImageButton) findViewById(R.id.imageButton_perfil);
		imgBtnProcur = (ImageButton) findViewById(R.id.imageButton_procurar);
		imgBtnNoticias = (ImageButton) findViewById(R.id.imageButton_noticias);
		// The news button is hidden but still gets a listener below, so making it visible is
		// enough to bring its route back.
		imgBtnNoticias.setVisibility(View.GONE);
		
		imgBtnPerfil.setOnClickListener(this);
		imgBtnProcur.setOnClickListener(this);
		imgBtnNoticias.setOnClickListener(this);
		Utils.resetAd();
	}

	@Override
	public void onClick(View v) {

		// Ids other than the three buttons fall to default and do nothing.
		switch (v.getId()) {
		case R.id.imageButton_perfil:
			callPerfilScreen();
			break;

		case R.id.imageButton_procurar:
			callProcurScreen();
			break;
		case R.id.imageButton_noticias:
			callNoticiasScreen();
			break;
		default:
			break;
		}

	}

	private void callNoticiasScreen() {
		// The cast throws ClassCastException unless this activity is hosted by a TabGroupActivity;
		// the string is the key under which the child is started.
		Intent childIntent = new Intent(getParent(), MaisNoticiasScreen.class);
		((TabGroupActivity) getParent()).startChildActivity("maisNoticias",
				childIntent);

	}

	private void callProcurScreen() {
		Intent childIntent = new Intent(getParent(), MaisProcurScreen.class);
		((TabGroupActivity) getParent()).startChildActivity("maisProcur",
				childIntent);
	}

	private void callPerfilScreen() {

		Intent childIntent = new Intent(getParent(), MaisPerfilScreen.class);
		((TabGroupActivity) getParent()).startChildActivity("maisPerfil",
				childIntent);

	}
	
	@Override
	protected void onResume() {
		// Resume ad (in case if it has been paused)
		if (adView != null) {
			// The banner is resumed before super.onResume, the reverse of onPause, where it is
			// paused before super.onPause.
			adView.resume();
		}		
		Utils.showInsterstial(this);
		super.onResume();		
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
			// Pause the advertisement
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Destroy the ad
			adView.destroy();
		}
		super.onDestroy();
	}
}
