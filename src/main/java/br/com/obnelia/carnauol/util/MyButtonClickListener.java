/*
 * A single-method callback that receives a View; ButtonClicker stores one.
 */
package br.com.obnelia.carnauol.util;

import android.view.View;

public interface MyButtonClickListener {

	public void onClick(View v);

}
