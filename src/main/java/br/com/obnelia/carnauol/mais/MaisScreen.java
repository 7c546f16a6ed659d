/*
 * Hosts this tab section as a tab group and, on creation, starts MaisStartScreen as its first
 * child under an empty id.
 */
package br.com.obnelia.carnauol.mais;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.carnauol.TabGroupActivity;

public class MaisScreen extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final Intent intent = new Intent(this, MaisStartScreen.class);
		startChildActivity("", intent);
	}
	
}
