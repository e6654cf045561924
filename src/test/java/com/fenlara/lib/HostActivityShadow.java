package com.fenlara.lib;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host set-up, not app code: a hosted child's getParent() is its real parent, as on a device.
 */
@Implements(Activity.class)
public class HostActivityShadow extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		// Returns the mParent field set by the hosting group, not the value the default shadow
		// gives.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
