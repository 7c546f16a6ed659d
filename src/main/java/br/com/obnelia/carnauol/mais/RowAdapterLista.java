/*
 * Binds each ItemLista row to a title and a Facebook profile picture, reusing row views through a
 * ViewHolder kept in the view's tag. The picture URL is built from the item's user id as the Graph
 * API picture path with type=large and handed to the shared ImageLoader, which loads it into the
 * row's ImageView.
 */
package br.com.obnelia.carnauol.mais;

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

public class RowAdapterLista extends ArrayAdapter<ItemLista>
{
	private Activity activity;
	private List<ItemLista> items;
	private int row;	
	public ImageLoader imageLoader;
	
	public RowAdapterLista(Activity act, int resource, List<ItemLista> arrayList,ImageLoader imageLoader)
	{
		super(act, resource, arrayList);
		activity = act;
		row = resource;
		items = arrayList;
		this.imageLoader = imageLoader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		ViewHolder holder;	

		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);			

			holder = new ViewHolder();
			holder.tv_Title = (TextView) view.findViewById(R.id.tv_Title);	
			holder.image= (ImageView) view.findViewById(R.id.imgViewThumb);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();

		// Out-of-range positions return the view unbound; position 5 on a five-item list gives 6 >
		// 5.
		if ((items == null) || ((position + 1) > items.size()))
			return view;

		ItemLista objBean = items.get(position);

		if ((holder.tv_Title != null) && (objBean.getName()!= null))
			holder.tv_Title.setText(objBean.getName());

		// A missing ImageView or user id skips the picture, so a recycled row keeps whatever image
		// it showed last.
		if ((holder.image != null) && (objBean.getUseid()!= null))
		{
			String imgUrl= "https://graph.facebook.com/"+objBean.getUseid()+"/picture?type=large";
			System.out.println("Final url="+imgUrl);
			imageLoader.DisplayImage(imgUrl, holder.image );
			System.out.println("inside conver view "+ imgUrl);
		}
		System.out.println("inside conver view");
		return view;
	}

	/**
	 * Holds the row's title and picture views, looked up once when the row is inflated.
	 */
	public class ViewHolder
	{		
		public TextView tv_Title;
		public ImageView image;
	}
}
