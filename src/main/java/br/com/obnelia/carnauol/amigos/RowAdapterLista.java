/*
 * Renders friend rows with the friend's name and a Graph profile picture, recycling row views
 * through a ViewHolder kept as the view tag.
 */
package br.com.obnelia.carnauol.amigos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.obnelia.carnauol.R;

import com.selravo.coder.lazy.loader.lib.ImageLoader;

import java.util.List;

public class RowAdapterLista extends ArrayAdapter<ItemLista> {
    private int row;
    private List<ItemLista> items;
    private Activity activity;
    public ImageLoader imageLoader;

    /**
     * Counts the constructor's list directly and reports zero for a null list, so the ListView
     * asks for no rows when there is no data.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public RowAdapterLista(final Activity act, final int resource,
                           final List<ItemLista> arrayList, final ImageLoader imageLoader) {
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
        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder from the tag.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(row, null);
            holder = new ViewHolder();
            holder.tv_Title = (TextView) view.findViewById(R.id.tv_Title);
            holder.image = ((ImageView) view.findViewById(R.id.imgViewThumb));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A position at or past the list size returns the view untouched; for example, position 2
        // of a two-item list.
        if ((items == null) || ((position + 1) > items.size())) {
            return view;
        }

        final ItemLista objBean = items.get(position);

        if ((holder.tv_Title != null) && (objBean.getName() != null)) {

            holder.tv_Title.setText(objBean.getName());
        }

        // The picture URL is the Graph picture path for the friend's userid, with the type
        // parameter given no value.
        if ((holder.image != null) && (objBean.getUseid() != null)) {
            String imgUrl = "https://graph.facebook.com/" + objBean.getUseid()
                    + "/picture?type=";
            System.out.println("Final url=" + imgUrl);
            imageLoader.DisplayImage(imgUrl, holder.image);
        }

        return view;
    }

    public class ViewHolder {
        public TextView tv_Title;
        public ImageView image;
    }

}
