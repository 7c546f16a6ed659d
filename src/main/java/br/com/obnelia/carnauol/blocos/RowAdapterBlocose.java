/*
 * Adapter that draws ItemBlocose entries into the given row layout, keeping each row's TextViews
 * in a ViewHolder stored as the view tag so recycled rows skip the lookups. Name and time are
 * rendered as HTML and blank values clear the field. The date shows the item's locale form, and
 * the view is hidden when the raw date is "".
 */
package br.com.obnelia.carnauol.blocos;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;

import java.util.List;

/**
 *  RowAdadpter class which control proper data for the list screen
 *
 */
public class RowAdapterBlocose extends ArrayAdapter<ItemBlocose>{
	 private Activity activity;
	  private int row;
	  /**
	   * The same list handed to super; getView reads from it directly by position.
	   */
	  private List<ItemBlocose> items;

	   public RowAdapterBlocose(Activity act, int row, List<ItemBlocose> items) {
	         super(act, row, items);
	         this.activity = act;
	         this.row = row;
	         this.items = items;
	     }

	     @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	            View view = convertView;
	            ViewHolder holder = null;
	            // Only a new row is inflated and has its views looked up; a recycled row takes its
	            // holder back from the tag.
	            if (view == null) {
	                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                view = inflater.inflate(row, null);
	                holder = new ViewHolder();
	                holder.tvName = (TextView) view.findViewById(R.id.tv_Name);
	                holder.tvTime = (TextView) view.findViewById(R.id.tv_Time);
	                holder.tvDate = (TextView) view.findViewById(R.id.tv_Date);
	                view.setTag(holder);
	            } else {
	                holder = (ViewHolder) view.getTag();
	            }
	            
	            ItemBlocose objBean = items.get(position);
	            // Each holder view is checked for null in case the layout lacks that id, and blank
	            // text clears the field so a recycled row does not keep the previous item's value.
	            if (holder.tvName != null && null != objBean.getName() && objBean.getName().trim().length() > 0) {
	                holder.tvName.setText(Html.fromHtml(objBean.getName()));
	            } else if (holder.tvName != null) {
	                holder.tvName.setText("");
	            }
	            if (holder.tvTime != null && null != objBean.getTime() && objBean.getTime().trim().length() > 0) {
	                holder.tvTime.setText(Html.fromHtml(objBean.getTime()));
	            } else if (holder.tvTime != null) {
	                holder.tvTime.setText("");
	            }
	            
	            
	            // The visible text comes from getLocaleDate, but the decision to show or hide the
	            // view is based on the raw getDate value.
	            if (holder.tvDate != null && null != objBean.getDate()) {
	                holder.tvDate.setText(objBean.getLocaleDate());
	                
	                if ("".equalsIgnoreCase(objBean.getDate())) {
	                	holder.tvDate.setVisibility(View.GONE);
	                }else{
	                	holder.tvDate.setVisibility(View.VISIBLE);
	                }
	            }

	            return view;
	        }

	        /**
	         * Static, so a holder keeps no reference to the adapter.
	         */
	        static class ViewHolder {
	         public TextView tvName;
	         public TextView tvTime;
	         public TextView tvDate;
	        }

}
