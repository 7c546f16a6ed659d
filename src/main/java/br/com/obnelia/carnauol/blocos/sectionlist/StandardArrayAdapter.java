/*
 * Supplies row views for a list of ItemBlocose entries, showing each item's name and formatted
 * time. A tap on a row launches a child activity inside the hosting tab group. The tag given at
 * construction both picks the target screen and names the child activity passed to
 * startChildActivity, so the activity handed in must be a TabGroupActivity.
 */
package br.com.obnelia.carnauol.blocos.sectionlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.TabGroupActivity;
import br.com.obnelia.carnauol.agenda.BlocoseListSelectionScreenEuVou;
import br.com.obnelia.carnauol.blocos.BlocoseListSelectionScreen;
import br.com.obnelia.carnauol.blocos.ItemBlocose;
import br.com.obnelia.carnauol.webservices.UtilDate;

import java.util.List;

public class StandardArrayAdapter extends ArrayAdapter<ItemBlocose>{
	   
	    private  Activity activity;
	    private final List<ItemBlocose> listItems;
		String tag;
	       
	    public StandardArrayAdapter(Activity activity,int textViewResourceId, List<ItemBlocose> listItems,String tag) {
	        super(activity, textViewResourceId ,listItems);
	        this.activity = activity;
	        this.listItems = listItems;
	        this.tag=tag;
	    }
	   
	    @SuppressLint("InflateParams")
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        // Only a missing row is inflated; a recycled convertView already has this layout and
	        // is reused as is.
	        if (view == null) {
	            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.rowviews_section, null);
	        }
	       
	        final ItemBlocose currentItem = listItems.get(position);
	       
	        if (currentItem != null) {
	            TextView textView = (TextView) view.findViewById(R.id.tv_Name);
	            if (textView != null) {
	                textView.setText(currentItem.getName().toString());                      
	            }
	           
	            TextView textViewDesc = (TextView) view.findViewById(R.id.tv_Time);
	            if (textViewDesc != null) {
	                String time=UtilDate.formatTime(currentItem.getTime());
	                textViewDesc.setText(time);                     
	            }
	        }
	        // The listener is replaced on every call because a recycled view may still carry one
	        // bound to an earlier position; the captured final position picks the item whose id is
	        // sent.
	        view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	Intent childIntent;
	            	// Tags ending in "euvou" open the EuVou detail screen and any other tag opens
	            	// the general one, e.g. "monoblocosescreenneuvou" goes to
	            	// BlocoseListSelectionScreenEuVou.
	            	if(tag.endsWith("euvou")){
	            		childIntent =new Intent(activity, BlocoseListSelectionScreenEuVou.class);
	            	}else{
	            		childIntent =new Intent(activity, BlocoseListSelectionScreen.class);
	            	}
	            	
	        		childIntent.putExtra("id", listItems.get(position).getId());
	        		Log.e("id", listItems.get(position).getId());
	        		
	            	// Throws ClassCastException if the adapter was built with an activity that is
	            	// not a TabGroupActivity.
	            	TabGroupActivity parentActivity = (TabGroupActivity) activity;
	                parentActivity.startChildActivity(tag, childIntent);
	                
	            }
	        });
	        return view;
	    }
	}
