package br.com.obnelia.carnauol.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** The real TabActivity: the default shadow's getTabHost() returns a new, detached TabHost. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ChildActivityShadow {
}
