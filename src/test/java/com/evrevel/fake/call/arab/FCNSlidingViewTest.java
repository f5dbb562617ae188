/*
 * Tests FCNSlidingView inside the sliding incoming screen, which setUp opens fresh for each test
 * with vibrate on. A full left-to-right drag answers, and a full right-to-left drag declines.
 * Drags that stop at the middle trigger nothing.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The slide-to-answer view as the sliding incoming screen joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class FCNSlidingViewTest
{
	private ActivityController<Activity> ringing;
	private Activity incoming;
	private View slider;

	@Before
	public void setUp()
	{
		AppFlow.setUpHost();
		ringing = AppFlow.click(AppFlow.settings("Omar", "0551234567", true, false, false), R.id.btnCall);
		incoming = ringing.get();
		slider = incoming.findViewById(R.id.sltUnlocker);
	}

	@Test
	public void leftTabDraggedAcrossAnswers()
	{
		// For a 400 px view, the tab is 100 px wide and the offset is min(300, 380) = 300. That
		// reaches the trigger distance of 400 - 200 = 200, so handle 1 fires and the answer screen
		// opens.
		AppFlow.drag(slider, 10, slider.getWidth() - 10);
		assertEquals(FCNAnswerCallActivity.class.getName(),
				shadowOf(incoming).getNextStartedActivity().getComponent().getClassName());
		assertTrue(incoming.isFinishing());
	}

	@Test
	public void rightTabDraggedAcrossDeclines()
	{
		// The same numbers mirrored give an offset of -300, so handle 2 fires. Declining opens
		// nothing, cancels the vibration and stops the ringtone.
		AppFlow.drag(slider, slider.getWidth() - 10, 10);
		assertNull(shadowOf(incoming).getNextStartedActivity());
		assertTrue(incoming.isFinishing());
		assertTrue(shadowOf((Vibrator) incoming.getSystemService(Context.VIBRATOR_SERVICE)).isCancelled());
		assertFalse(AppFlow.players.get(0).isPlaying());
		// Destroyed before the wake-lock check, since the lock is expected to be released during
		// teardown.
		ringing.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void shortDragTriggersNothing()
	{
		// The first drag reaches only w/2 - 10, always short of w - 2*(w/4). The second starts at
		// the middle, outside both tabs, so ACTION_DOWN grabs nothing and the drag is ignored.
		AppFlow.drag(slider, 10, slider.getWidth() / 2);
		AppFlow.drag(slider, slider.getWidth() / 2, 10);
		assertNull(shadowOf(incoming).getNextStartedActivity());
		assertFalse(incoming.isFinishing());
	}
}
