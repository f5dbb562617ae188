/*
 * Checks that the launcher entry, once set up, hands off to the call settings screen and finishes
 * itself.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	@Test
	public void launcherOpensTheCallSettings()
	{
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Robolectric queues intents instead of launching them; this takes the first one the
		// activity sent.
		Intent sent = shadowOf(start).getNextStartedActivity();
		assertEquals(FCNCallSettingsActivity.class.getName(), sent.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
