/*
 * Binds ranking entries to the rows of a list. getView either inflates the row layout given at
 * construction or reuses a recycled view, and caches its three TextViews in a ViewHolder kept as
 * the view's tag so later bindings skip the lookups. It then fills the rank number, the event name
 * and a converted event date from the item at that position. A field is skipped when its view is
 * missing from the layout or its value is null.
 */
package br.com.obnelia.carnauol.blocos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.UtilDate;

import java.util.List;

public class RowAdapterTopBlocose extends ArrayAdapter<ItemTopBlocose> {

	private Activity activity;
	/**
	 * Layout resource id passed by the caller; it is inflated for every new row.
	 */
	private int row;
	private List<ItemTopBlocose> items;

	public RowAdapterTopBlocose(Activity act, int resource, List<ItemTopBlocose> arrayList) {

		super(act, resource, arrayList);
		activity = act;
		row = resource;
		items = arrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row's root layout parameters from the XML are
			// not applied against the ListView.
			view = inflater.inflate(row, null);
			holder = new ViewHolder();
			holder.tv_No = (TextView) view.findViewById(R.id.tv_No);
			holder.tv_Title = (TextView) view.findViewById(R.id.tv_Title);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_Title_time);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The position indexes the same list that was handed to the superclass, so the row and the
		// adapter's count stay in step.
		ItemTopBlocose objBean = items.get(position);

		if (holder.tv_No != null && objBean.getRowNo() != null) {
			holder.tv_No.setText(objBean.getRowNo());
		}
		if (holder.tv_Title != null && objBean.getEventname() != null) {
			holder.tv_Title.setText(objBean.getEventname());
		}

		if (holder.tv_time != null && objBean.getEventdate() != null) {
			String date = objBean.getEventdate();
			// Passes the raw eventdate string from the JSON to UtilDate, and the result is shown
			// as the row's time text.
			String convertdate = UtilDate.getConvertedDate(date);
			holder.tv_time.setText(convertdate);

		}

		return view;
	}

	public class ViewHolder {
		public TextView tv_No;
		public TextView tv_Title;
		public TextView tv_time;

	}
}
