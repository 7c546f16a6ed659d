/*
 * Builds the page in onCreate from the title, date, description, author and imgurl extras, and
 * feeds the shared interstitial counter: opening counts one screen, and each resume may show an
 * ad.
 */
package br.com.obnelia.carnauol.mais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.UtilDate;
import br.com.obnelia.carnauol.webservices.Utils;

import com.selravo.coder.lazy.loader.lib.ImageLoader;

/**
 * One news entry, opened inside the "mais" tab from MaisNoticiasScreen. Everything shown comes
 * from the intent's extras.
 */
public class MiasNoticiasDetailScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticias_detail_screen);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.textView_noticias_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.textView_noticias_date)).setText(UtilDate.getConvertedDate(intent.getStringExtra("date")));
		((TextView) findViewById(R.id.textView_noticias_description)).setText(intent.getStringExtra("description"));
		((TextView) findViewById(R.id.textView_noticias_author)).setText(intent.getStringExtra("author"));

		String imageUrl = intent.getStringExtra("imgurl");
		if (imageUrl != null) {
			// Embedded in a tab host, the loader gets the hosting parent activity; standalone, it
			// gets this one.
			ImageLoader imageLoader = new ImageLoader(getParent() != null ? getParent() : this);
			imageLoader.DisplayImage(imageUrl, (ImageView) findViewById(R.id.imageView_noticias_image));
		}
		// Adds this screen to the shared count; at five, the next showInsterstial call shows an
		// ad.
		Utils.resetAd();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume; at five counted screens an ad is requested on the top-level
		// activity and the count restarts.
		Utils.showInsterstial(this);
		super.onResume();
	}
}
