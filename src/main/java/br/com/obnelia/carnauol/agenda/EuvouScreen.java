/*
 * Tab-group host that, when created, starts EuVouBlocosChildActivity as its first child under the
 * key "evvoustartscreen"; back presses use TabGroupActivity's handling.
 */
package br.com.obnelia.carnauol.agenda;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.carnauol.TabGroupActivity;

public class EuvouScreen extends TabGroupActivity {
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, EuVouBlocosChildActivity.class);
		startChildActivity("evvoustartscreen", intent);

    }
    
   

   

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



}
