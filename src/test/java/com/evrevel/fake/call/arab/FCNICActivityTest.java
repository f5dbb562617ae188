/*
 * Tests the sliding incoming screen. Vibration follows the saved "mVibrate" text in any letter
 * case, with a fixed repeating pattern. The contact image follows the three photo choices: none, a
 * contact lookup or a picked photo. Both incoming screens still open when the default ringtone
 * cannot play.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The sliding incoming screen, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FCNICActivityTest
{
	@Before
	public void setUp()
	{
		AppFlow.setUpHost();
	}

	private static Vibrator vibrator(Activity activity)
	{
		return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void vibratesOnlyForTrueInAnyCase()
	{
		// With vibrate unchecked, saved as "false", the screen must not vibrate.
		Activity quiet = AppFlow.click(AppFlow.settings("Omar", "0551234567", false, false, false), R.id.btnCall).get();
		assertFalse(shadowOf(vibrator(quiet)).isVibrating());

		// Any letter case counts: the stored value is changed after Call saves it.
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", true, false, false);
		settings.findViewById(R.id.btnCall).performClick();
		// The click has already committed "true". Overwriting it with "TRUE" before next builds
		// the screen tests the case-insensitive read.
		settings.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, 0).edit().putString("mVibrate", "TRUE").commit();
		Activity ringing = AppFlow.next(settings).get();
		assertTrue(shadowOf(vibrator(ringing)).isVibrating());
		// Starts at once, vibrates 500 ms and pauses 500 ms. A repeat index of 0 loops the whole
		// pattern until it is cancelled.
		assertArrayEquals(new long[] { 0, 500, 500 }, shadowOf(vibrator(ringing)).getPattern());
		assertEquals(0, shadowOf(vibrator(ringing)).getRepeat());
	}

	@Test
	public void photoFollowsTheChoice()
	{
		Activity none = AppFlow.click(AppFlow.settings("Omar", "0551234567", false, false, false), R.id.btnCall).get();
		ImageView image = none.findViewById(R.id.imgContact);
		// With no photo chosen, the image view still has a background set.
		assertNotNull(image.getBackground());
		assertEquals("Omar", ((TextView) none.findViewById(R.id.txtContactName)).getText().toString());
		assertEquals("0551234567", ((TextView) none.findViewById(R.id.txtContactPhone)).getText().toString());

		// With the contact-photo box on, the screen looks up 0551234567 in AppFlow.Contacts, which
		// gives contact 7 and a 5 by 7 PNG. That size shows the image came from the lookup and not
		// from a pick.
		Activity contact = AppFlow.click(AppFlow.settings("Omar", "0551234567", false, false, true), R.id.btnCall).get();
		Bitmap looked = ((BitmapDrawable) ((ImageView) contact.findViewById(R.id.imgContact)).getDrawable()).getBitmap();
		assertEquals(5, looked.getWidth());
		assertEquals(7, looked.getHeight());

		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, false, false);
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AppFlow.pick(settings, R.id.btnChoosePhoto, new Intent().putExtra("data", picked));
		Activity chosen = AppFlow.click(settings, R.id.btnCall).get();
		// A picked photo clears the background and shows the very same Bitmap instance.
		assertNull(((ImageView) chosen.findViewById(R.id.imgContact)).getBackground());
		assertSame(picked, ((BitmapDrawable) ((ImageView) chosen.findViewById(R.id.imgContact)).getDrawable()).getBitmap());
	}

	@Test
	public void bothIncomingScreensOpenWithNoRingtone()
	{
		Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// The default ringtone's data source throws. The vibration and caller-name checks then
		// show that both screens carry on without a ringtone.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone), new IOException("no ringtone"));
		Activity sliding = AppFlow.click(AppFlow.settings("Omar", "0551234567", true, false, false), R.id.btnCall).get();
		assertTrue(shadowOf(vibrator(sliding)).isVibrating());
		Activity buttons = AppFlow.click(AppFlow.settings("Omar", "0551234567", false, false, false), R.id.btnCallOther).get();
		assertEquals("Omar", ((TextView) buttons.findViewById(R.id.callername)).getText().toString());
	}
}
