/*
 * Renders feed events as rows showing the poster's name, a converted date, the description and a
 * Graph profile picture. Rows are recycled through a ViewHolder stored as the view tag. Pictures
 * load through the ImageLoader the screen passes in.
 */
package br.com.obnelia.carnauol.amigos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;
import br.com.obnelia.carnauol.webservices.UtilDate;

import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.List;

public class RowAdapterFeeds extends ArrayAdapter<ItemFeeds> {
    private int row;
    /**
     * The list given at construction. ArrayAdapter's clear and addAll act on this same list, which
     * is how a reused adapter receives new feed items.
     */
    private List<ItemFeeds> items;
    private Activity activity;
    public ImageLoader imageLoader;

    public RowAdapterFeeds(final Activity act, final int resource,
                           final List<ItemFeeds> arrayList, final ImageLoader imageLoader) {
        super(act, resource, arrayList);
        activity = act;
        row = resource;
        items = arrayList;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A row view is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in the holder.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();
            holder.tv_Name = (TextView) view.findViewById(R.id.tv_Name);
            holder.tv_Date = (TextView) view.findViewById(R.id.tv_Date);
            holder.tvFallowingEventName = (TextView) view
                    .findViewById(R.id.tv_event_fallowing_name);
            holder.image = (ImageView) view.findViewById(R.id.imgViewThumb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A position at or past the list end returns the view unchanged; for example, position 3
        // of a three-item list.
        if ((items == null) || ((position + 1) > items.size())) {
            return view;
        }

        final ItemFeeds objBean = items.get(position);

        if (objBean != null) {
            // The name is blanked when missing so a recycled row drops the previous user's name.
            // It stays blank until that item's Graph lookup finishes and the adapter is notified.
            if (objBean.getUserName() != null) {
                Log.e("user name in RowadapterFeed", "" + objBean.getUserName());
                holder.tv_Name.setText(objBean.getUserName());
            } else {
                holder.tv_Name.setText("");
            }
            if ((holder.tv_Date != null) && (objBean.getDate() != null)) {
                // The raw ts value passes through UtilDate before display.
                String date = UtilDate.getConvertedDate(objBean.getDate());
                holder.tv_Date.setText(date);
            }
            if (objBean.getDesc() != null) {
                holder.tvFallowingEventName.setText(objBean.getDesc());
            }
            if ((holder.image != null) && (objBean.getUserid() != null)) {
                // The picture comes from the Graph picture URL for the event's userid, in the
                // large size.
                final String imgUrl = "https://graph.facebook.com/"
                        + objBean.getUserid() + "/picture?type=large";
                imageLoader.DisplayImage(imgUrl, holder.image);
            }
        }

        return view;
    }

    public class ViewHolder {
        public TextView tv_Name, tv_Date, tvFallowingEventName;
        public ImageView image;
    }
}
