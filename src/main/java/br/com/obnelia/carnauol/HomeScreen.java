/*
 * Hosts the app's five main sections as tabs, each an activity started from its own intent, and
 * passes the city from the launching intent only to the first tab. Tabs are added in a fixed
 * order, so widget children 0 to 4 match the background selectors set right after. Tab switches
 * are tracked in four counters. Once the four non-first tabs have each been opened, later switches
 * can show an interstitial ad through Utils, unless one was already shown on resume.
 */
package br.com.obnelia.carnauol;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import br.com.obnelia.carnauol.agenda.EuvouScreen;
import br.com.obnelia.carnauol.amigos.AmigosScreen;
import br.com.obnelia.carnauol.blocos.BlocosScreen;
import br.com.obnelia.carnauol.mais.MaisScreen;
import br.com.obnelia.carnauol.mapa.MapaScreen;
import br.com.obnelia.carnauol.webservices.Utils;

public class HomeScreen extends TabActivity implements TabHost.OnTabChangeListener {
	
	TabHost tabHost;
	private boolean isFirstTime = false;
	public static boolean isalready = true;
	/**
	 * Holds what the interstitial attempt in onResume returned; while true, onTabChanged shows no
	 * second ad.
	 */
	boolean isShowed = false;
	/**
	 * Each counter becomes nonzero the first time its tab is picked; the values 1 to 4 matter only
	 * for being nonzero.
	 */
	int tag_evyou = 0;
	int tag_amigos = 0;
	int tag_mais = 0;
	int tag_mapa = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		tabHost = getTabHost();
		Intent intent = getIntent();
		// Null if the launcher put no "city" extra; the value goes unchanged to the Blocos tab
		// only.
		String cityName = intent.getStringExtra("city");
		System.out.println("Tab city=" + cityName);
		tabHost.getTabWidget().setStripEnabled(false);
		
		// Tab for Blocos
		TabHost.TabSpec bloSpec = tabHost.newTabSpec("Blocos");
		// empty indicator; the tab look comes from the background selector
		bloSpec.setIndicator("");
		Intent bloIntent = new Intent(this, BlocosScreen.class);
		bloIntent.putExtra("city", cityName);
		bloSpec.setContent(bloIntent);

		// Tab for Evvou
		TabHost.TabSpec evVouSpec = tabHost.newTabSpec("EvVou");
		evVouSpec.setIndicator("");
		Intent evVouIntent = new Intent(this, EuvouScreen.class);		
		evVouSpec.setContent(evVouIntent);
		
		// Tab for Mapa
		TabHost.TabSpec mapaSpec = tabHost.newTabSpec("Mapa");
		mapaSpec.setIndicator("");
		Intent mapaIntent = new Intent(this, MapaScreen.class);
		mapaSpec.setContent(mapaIntent);
		
		// Tab for Amigos
		TabHost.TabSpec amigosSpec = tabHost.newTabSpec("Amigos");
		amigosSpec.setIndicator("");
		Intent amigosIntent = new Intent(this, AmigosScreen.class);
		amigosSpec.setContent(amigosIntent);
		
		// Tab for Mais
		TabHost.TabSpec maisSpec = tabHost.newTabSpec("Mais");
		maisSpec.setIndicator("");
		Intent maisIntent = new Intent(this, MaisScreen.class);
		maisSpec.setContent(maisIntent);
	
		// Adding all TabSpec to TabHost
		tabHost.addTab(bloSpec); // Adding Blocos tab
		tabHost.addTab(evVouSpec); // Adding EuVou tab
		tabHost.addTab(mapaSpec); // Adding Mapa tab
		tabHost.addTab(amigosSpec); // Adding Amigos tab
		tabHost.addTab(maisSpec); // Adding Mais tab
		tabHost.setOnTabChangedListener(this);
		// The getChildAt indexes follow the addTab order above, so reordering the tabs means
		// reordering these selectors too.
		getTabHost().getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.blocose_selector); 
		getTabHost().getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.evvou_selector); 
		getTabHost().getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.mapa_selector); 
		getTabHost().getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.amigos_selector); 
		getTabHost().getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.mais_selector);
		
		TabWidget twd = (TabWidget) findViewById(android.R.id.tabs);
		int tabs = twd.getChildCount();
		// The cast assumes each indicator sits in a LinearLayout; every tab gets a 5-pixel margin
		// on all four sides.
		for (int i = 0; i < tabs; i++) {
		    View v = twd.getChildAt(i);
		    LinearLayout.LayoutParams currentLayout = (LinearLayout.LayoutParams) v.getLayoutParams();
		    currentLayout.setMargins(5, 5, 5, 5);
		}
		// Requests a new layout pass so the changed margins take effect.
		twd.requestLayout();
		Utils.resetAd();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the front, so the ad decision is made again each time.
		isShowed = Utils.showInsterstial(this.getCurrentActivity());
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tags are recorded only while at least one is still zero. The switch that sets the last
		// tag shows nothing; the next switch is the first that can. Example: opening EvVou,
		// Amigos, Mais and Mapa in turn sets all four, and the fifth switch may show the ad.
		if (tag_evyou!=0 && tag_amigos!=0 && tag_mais!=0 && tag_mapa!=0) {
			if(!isShowed) {
				Utils.showInterstilialInReversCase(this.getCurrentActivity());
			}
		}else {
			// Blocos has no tag, so picking it never counts toward the ad.
			if(tabId.equals("EvVou"))
			{
				tag_evyou=1;
			}else if(tabId.equals("Amigos")) {
				tag_amigos=2;
			}else if(tabId.equals("Mais")) {
				tag_mais=3;
			}else if(tabId.equals("Mapa")) {
				tag_mapa=4;
			}
		}
		
	}
	
}
