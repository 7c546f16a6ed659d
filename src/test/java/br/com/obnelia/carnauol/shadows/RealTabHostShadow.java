package br.com.obnelia.carnauol.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run: the default shadow only records tab specs and never launches their Intents. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
