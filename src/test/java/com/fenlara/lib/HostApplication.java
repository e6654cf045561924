package com.fenlara.lib;

import android.app.Application;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test host set-up, not app code: turns off the SDK sandbox flag that Robolectric's package
 * manager can't answer, so that MainActivityGroup's children start.
 */
public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so the flag is off before
		// MainActivityGroup starts its children.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}
}
