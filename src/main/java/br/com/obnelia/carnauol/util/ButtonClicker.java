/*
 * Groups a view, a tag and a MyButtonClickListener; nothing here calls the listener.
 */
package br.com.obnelia.carnauol.util;

import android.view.View;

public class ButtonClicker {

	View v;
	MyButtonClickListener listener;
	String tag;

	public ButtonClicker(View v, String tag, MyButtonClickListener listener) {
		this.v = v;
		this.listener = listener;
		this.tag = tag;
	}
	
}
