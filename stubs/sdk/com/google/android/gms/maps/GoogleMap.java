/* Stand-in for Google Play services' GoogleMap (not served by any registry here): keeps its markers and
 * shows them as entries of the fragment's list; tapping an entry shows the info window under it, tapping
 * the info window calls the OnInfoWindowClickListener. Nothing is drawn, so camera updates and the location
 * layer change nothing. */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private LinearLayout list;
	private final Map<Marker, LinearLayout> entries = new HashMap<Marker, LinearLayout>();
	private InfoWindowAdapter adapter;
	private OnInfoWindowClickListener infoWindowClickListener;
	private Marker shown;
	private View window;
	private boolean building;

	GoogleMap() {
	}

	/** The fragment's list (null when its view is destroyed); its entries are rebuilt. */
	void attach(LinearLayout list) {
		this.list = list;
		entries.clear();
		window = null;
		if (list != null) {
			list.removeAllViews();
			for (Marker marker : markers) {
				addEntry(marker);
			}
			if (shown != null) {
				Marker marker = shown;
				shown = null;
				showInfoWindow(marker);
			}
		}
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		if (list != null) {
			addEntry(marker);
		}
		return marker;
	}

	public final void clear() {
		markers.clear();
		entries.clear();
		shown = null;
		window = null;
		if (list != null) {
			list.removeAllViews();
		}
	}

	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public final void animateCamera(CameraUpdate update) {
	}

	public final void moveCamera(CameraUpdate update) {
	}

	private void addEntry(final Marker marker) {
		LinearLayout row = new LinearLayout(list.getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(list.getContext());
		title.setText(marker.getTitle());
		int pad = (int) (12 * list.getResources().getDisplayMetrics().density);
		title.setPadding(pad, pad, pad, pad);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				marker.showInfoWindow();
			}
		});
		row.addView(title);
		list.addView(row);
		entries.put(marker, row);
	}

	/** Stand-in plumbing, called by Marker.showInfoWindow(): the adapter builds the window, which goes
	 * under the marker's entry. */
	public void showInfoWindow(final Marker marker) {
		if (building || !markers.contains(marker)) {
			return;
		}
		if (shown != null) {
			hideInfoWindow(shown);
		}
		shown = marker;
		if (list == null || !entries.containsKey(marker)) {
			return;
		}
		View view = null;
		building = true;
		try {
			if (adapter != null) {
				view = adapter.getInfoWindow(marker);
				if (view == null) {
					view = adapter.getInfoContents(marker);
				}
			}
		} finally {
			building = false;
		}
		if (view == null) {
			TextView text = new TextView(list.getContext());
			String snippet = marker.getSnippet();
			text.setText(snippet == null ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
			view = text;
		}
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setClickListener(view, new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		window = view;
		entries.get(marker).addView(view);
	}

	/** Stand-in plumbing, called by Marker.hideInfoWindow(). */
	public void hideInfoWindow(Marker marker) {
		if (building || shown != marker) {
			return;
		}
		shown = null;
		if (window != null && window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window = null;
	}

	/** Stand-in plumbing, called by Marker.isInfoWindowShown(). */
	public boolean isInfoWindowShown(Marker marker) {
		return shown == marker;
	}

	/** A tap anywhere on the info window counts, as on the real map. */
	private static void setClickListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setClickListener(group.getChildAt(i), listener);
			}
		}
	}
}
