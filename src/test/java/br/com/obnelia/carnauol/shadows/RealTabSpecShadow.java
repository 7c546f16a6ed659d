package br.com.obnelia.carnauol.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabSpec build its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
