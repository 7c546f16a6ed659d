/*
 * Hosts the blocos tab. On creation it passes the "city" extra on to BlocoseStartScreen and starts
 * it as the first child under the id "Blocosechild".
 */
package br.com.obnelia.carnauol.blocos;

import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.carnauol.TabGroupActivity;

public class BlocosScreen extends TabGroupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cityCode = getIntent().getStringExtra("city");
        Intent intent = new Intent(this, BlocoseStartScreen.class);
        intent.putExtra("city", cityCode);
        startChildActivity("Blocosechild", intent);
    }
}
