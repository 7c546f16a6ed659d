package br.com.obnelia.carnauol.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** The real ActivityGroup: the default shadow's getCurrentActivity() returns a field that is never set. */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends ChildActivityShadow {
}
