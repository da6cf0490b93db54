/*
 * Checks that the launch intent the package manager reports for the app opens the login screen,
 * with phone and password fields, a login button, clickable register and forgot-password links,
 * and a version label.
 */
package com.lorbelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherIntentOpensTheLoginScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent names its activity only by class name, so the class is loaded by name
		// before Robolectric can build it; the cast is unchecked because forName yields a plain
		// Class<?>.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(LoginActivity.class, activity.getClass());
		assertTrue(activity.findViewById(R.id.edt_phone) instanceof EditText);
		assertTrue(activity.findViewById(R.id.edt_pwd) instanceof EditText);
		assertTrue(activity.findViewById(R.id.btnLogin) instanceof Button);
		assertTrue(activity.findViewById(R.id.tvRegister).hasOnClickListeners());
		assertTrue(activity.findViewById(R.id.tvForget).hasOnClickListeners());
		// The expected label is the version string resource, a space, then "1.6", the same text
		// the about screen is checked for.
		assertEquals(context.getString(R.string.version) + " 1.6",
				((TextView) activity.findViewById(R.id.version)).getText().toString());
	}
}
