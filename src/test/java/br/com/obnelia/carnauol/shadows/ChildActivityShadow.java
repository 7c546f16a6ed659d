package br.com.obnelia.carnauol.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An activity embedded by a LocalActivityManager has a real parent: getParent() and finish() then run the
 * real code (so finish() reaches the parent's finishFromChild), elsewhere the default shadow's.
 */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = reflector(ActivityReflector.class, realActivity).getParentField();
		return parent != null ? parent : super.getParent();
	}

	@Implementation
	@Override
	protected void finish() {
		if (reflector(ActivityReflector.class, realActivity).getParentField() != null) {
			reflector(ActivityReflector.class, realActivity).finish();
		} else {
			super.finish();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Accessor("mParent")
		Activity getParentField();

		@Direct
		void finish();
	}
}
