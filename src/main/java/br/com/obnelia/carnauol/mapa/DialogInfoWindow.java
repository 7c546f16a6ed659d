package br.com.obnelia.carnauol.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Implements GoogleMap InfoWindowAdapter to build the custom info window shown for a marker.
 * 
 */
public class DialogInfoWindow implements GoogleMap.InfoWindowAdapter {
    /**
     * Context used to inflate the info window layout.
     */
    private Context _context;
    /**
     * Items searched by getMapOnId; must be non-null when a marker's window is built.
     */
    private List<ItemMapa> list;

    /**
     * The list is kept by reference, so later changes by the caller are seen here.
     */
    public DialogInfoWindow(final Context _context, final List<ItemMapa> list) {
        this._context = _context;
        this.list = list;
    }

    /**
     * Method to return ItemMapa type onject on mapped with snippet
     */
    public ItemMapa getMapOnId(final String id) {
        // Returns the first item whose equals accepts the id; null when none matches or the list
        // is empty.
        for (final ItemMapa map : list) {
            if (map.equals(id)) {
                return map;
            }
        }
        return null;
    }

    /**
     * Method to get Mapped InfoContents
     * 
     */
    @Override
    public View getInfoContents(final Marker marker) {
        // Check if already showing this InfoWindow
        if (marker != null && marker.isInfoWindowShown()) {
            // Hiding and reshowing an open window makes the map ask the adapter again, so its
            // content is rebuilt.
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        // Null leaves the map's default contents frame in place.
        return null;
    }

    /**
     * Method to getInfo Window Content.
     *
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        // Get view from dialog_map_info_window.xml
        final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent root is given, because the map draws the returned view itself.
        View view = inflater.inflate(R.layout.dialog_map_info_window, null);
        TextView _txt_title, txt_description, txt_address;

        // Get the references of all UI Components from dialog_map_info_window.xml
        _txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_description = (TextView) view.findViewById(R.id.txt_description);
        txt_address = (TextView) view.findViewById(R.id.txt_address);

        // set current data beans.
        _txt_title.setText(marker.getTitle());
        // Markers are matched to items through their snippet; with no match only the marker title
        // is shown.
        final ItemMapa itemMap = getMapOnId(marker.getSnippet());
        if (itemMap != null) {
            // check the type of marker
            switch (itemMap.getType()) {
            // POI fills all three fields and overrides the marker title with the item title.
            case MapType.POI:
                _txt_title.setText(itemMap.getTitle());
                txt_address.setText(itemMap.getAddress());
                txt_description.setText(itemMap.getDescription());
                break;
            case MapType.EVENT:
                _txt_title.setText(itemMap.getTitle());
                txt_address.setText(itemMap.getAddress());
                // Events carry no description, so the field is removed from the layout.
                txt_description.setVisibility(View.GONE);
                break;
            // Unknown types keep the marker title and the layout's default text.
            default:
                break;
            }
        }
        return view;
    }

    /**
     * Constant Provides type of Maker i.e. either POI OR Event
     * POI : Gives Information regarding user interested location
     * EVENT : Gives the information of the Cornaval event taking place on location.
     * 
     */
    public interface MapType {
        public static final String POI = "POI";
        public static final String EVENT = "EVENT";
    }
}
