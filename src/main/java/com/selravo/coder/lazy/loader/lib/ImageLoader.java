/*
 * Thin front for lazy image display: the constructor builds one LoaderImageAsThumbnail from the
 * context. DisplayImage passes each url and ImageView to that loader's startLazyLoading, and
 * clearCache is forwarded to the same loader.
 */
package com.selravo.coder.lazy.loader.lib;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader 
{
	Context context;
	LoaderImageAsThumbnail asThumbnail;
	
	public ImageLoader(Context context) {
		this.context=context;
		asThumbnail=new LoaderImageAsThumbnail(context);
	}
	
	/**
	 * <div id="ID">Usage:-</div><br><br>
	 * 	imageLoader=new ImageLoader(getActivity(context)); <br>
		imageLoader.DisplayImage(imageFullURL, imageView);<br>
 	 * 
	 * @param url
	 * @param imageView
	 */
	public void DisplayImage(String url, ImageView imageView)
	{
		asThumbnail.startLazyLoading(url, imageView);
	}
	
	public void clearCache()
	{
		if (asThumbnail!=null) 
			asThumbnail.clearCache();
	}

}
