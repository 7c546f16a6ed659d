/* Stand-in for Google Play services' SupportMapFragment (not served by any registry here): no map is
 * rendered; the fragment's view is a plain vertical list with one entry (the title) per marker. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/** The same GoogleMap for the fragment's whole life. */
	public final GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		LinearLayout list = new LinearLayout(inflater.getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		getMap().attach(list);
		return scroll;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (map != null) {
			map.attach(null);
		}
	}
}
