/*
 * Tab host for the friends section: on creation it pushes the friends list screen as its first
 * child, under the key AmigoseLista.
 */
package br.com.obnelia.carnauol.amigos;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.carnauol.TabGroupActivity;

public class AmigosScreen extends TabGroupActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent childIntent = new Intent(this, AmigoseListaScreen.class);
		startChildActivity("AmigoseLista", childIntent);
	}
}
