/*
 * Hosts the map tab as a tab group: when created, it launches MapaStartScreen as its first child
 * activity under the key "mapastartscreen".
 */
package br.com.obnelia.carnauol.mapa;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.carnauol.TabGroupActivity;

public class MapaScreen extends TabGroupActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(MapaScreen.this, MapaStartScreen.class);
		startChildActivity("mapastartscreen",i);

	}
	
}
