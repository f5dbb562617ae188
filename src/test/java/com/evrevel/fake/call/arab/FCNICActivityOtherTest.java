/*
 * Tests the incoming screen with answer and decline buttons, reached through btnCallOther. It
 * shows the saved caller, runs its animation, and on answer passes the browsed clip on to
 * FCNAnswerCallActivityOther and finishes. On decline it stops the ringtone player, starts
 * nothing, and lets go of its wake lock once destroyed.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The incoming screen with buttons, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FCNICActivityOtherTest
{
	@Before
	public void setUp()
	{
		AppFlow.setUpHost();
	}

	@Test
	public void answerOpensTheOtherAnswerScreenWithTheClip()
	{
		// Vibrate and voice are checked, and the contact-photo box is off.
		FCNCallSettingsActivity settings = AppFlow.settings("Layla", "0509876543", true, true, false);
		AppFlow.pick(settings, R.id.btnBrowseVoice, new Intent().setData(Uri.parse("content://media/audio/7")));
		Activity incoming = AppFlow.click(settings, R.id.btnCallOther).get();
		assertEquals("Layla", ((TextView) incoming.findViewById(R.id.callername)).getText().toString());
		assertEquals("0509876543", ((TextView) incoming.findViewById(R.id.callernumber)).getText().toString());
		// This relies on AppFlow.next having delivered window focus; by then the animation must be
		// running.
		assertTrue(((AnimationDrawable) incoming.findViewById(R.id.img_anim).getBackground()).isRunning());

		Activity answered = AppFlow.click(incoming, R.id.btnstartcall).get();
		assertTrue(answered instanceof FCNAnswerCallActivityOther);
		// The browsevoice extra is forwarded from the incoming intent to the answer screen.
		assertEquals("content://media/audio/7", answered.getIntent().getStringExtra("browsevoice"));
		assertTrue(incoming.isFinishing());
	}

	@Test
	public void declineStopsTheRingAndFinishes()
	{
		ActivityController<Activity> ringing = AppFlow.click(AppFlow.settings("Layla", "0509876543", true, false, false), R.id.btnCallOther);
		Activity incoming = ringing.get();
		// The first player made in this test is the ringtone.
		assertTrue(AppFlow.players.get(0).isPlaying());
		incoming.findViewById(R.id.btnendcall).performClick();
		assertFalse(AppFlow.players.get(0).isPlaying());
		// A null here means declining started no other activity.
		assertNull(shadowOf(incoming).getNextStartedActivity());
		assertTrue(incoming.isFinishing());
		// Destroyed before the wake-lock check, since the lock is expected to be released during
		// teardown.
		ringing.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
