package br.com.obnelia.carnauol.blocos.sectionlist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.blocos.ItemBlocose;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of the linked adapter under a header for each date. A header is put before an
 * item whose locale date differs from the previous item's; an item with no locale date starts no
 * new header. Row clicks are handled by the rows themselves (see StandardArrayAdapter).
 */
public class SectionListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private final LayoutInflater inflater;
	private final StandardArrayAdapter linkedAdapter;

	// One entry per list position: the header text for a header, null for an item.
	private final List<String> headers = new ArrayList<String>();
	// One entry per list position: the linked adapter's position for an item, -1 for a header.
	private final List<Integer> positions = new ArrayList<Integer>();

	public SectionListAdapter(LayoutInflater inflater, StandardArrayAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		updateSections();
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateSections();
				notifyDataSetChanged();
			}
		});
	}

	private void updateSections() {
		headers.clear();
		positions.clear();
		String previous = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			ItemBlocose item = linkedAdapter.getItem(i);
			String date = item == null ? null : item.getLocaleDate();
			if (date != null && date.length() > 0 && !date.equals(previous)) {
				headers.add(date);
				positions.add(-1);
				previous = date;
			}
			headers.add(null);
			positions.add(i);
		}
	}

	private boolean isHeader(int position) {
		return positions.get(position) < 0;
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		if (isHeader(position)) {
			return headers.get(position);
		}
		return linkedAdapter.getItem(positions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isHeader(position)) {
			return linkedAdapter.getView(positions.get(position), convertView, parent);
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.section_header, parent, false);
		}
		TextView header = (TextView) view.findViewById(R.id.tv_section_header);
		header.setText(headers.get(position));
		return view;
	}
}
