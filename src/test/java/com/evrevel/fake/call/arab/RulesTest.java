/*
 * Checks on Robolectric how call screens show durations, what settings read as when never stored,
 * and, by walking from the settings screen through the incoming call to the answered one, how many
 * media players get made.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the call screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void secondsAreTruncated()
	{
		// Milliseconds are cut, not rounded: 999 reads 0 and 1999 reads 1.
		assertEquals("0", FCNAnswerCallActivity.getSecondsFromMillis(999));
		assertEquals("1", FCNAnswerCallActivity.getSecondsFromMillis(1999));
		// The other answer screen follows the same rule, giving 65 for 65400.
		assertEquals("65", FCNAnswerCallActivityOther.getSecondsFromMillis(65400));
	}

	@Test
	public void missingSettingsReadAsTheirDefaults()
	{
		Context context = RuntimeEnvironment.getApplication();
		// A key never stored gives false, an empty string, or "true" from getStringTrue.
		assertFalse(FCNSharedPrefs.getBoolean(context, "missing"));
		assertEquals("", FCNSharedPrefs.getString(context, "missing"));
		assertEquals("true", FCNSharedPrefs.getStringTrue(context, "missing"));
	}

	@Test
	public void withVoiceOffNoClipPlays()
	{
		AppFlow.setUpHost();
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, false, false);
		AppFlow.pick(settings, R.id.btnChoosePhoto, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		AppFlow.pick(settings, R.id.btnBrowseVoice, new Intent().setData(Uri.parse("content://media/audio/7")));
		Activity incoming = AppFlow.click(settings, R.id.btnCall).get();
		AppFlow.drag(incoming.findViewById(R.id.sltUnlocker), 10, 310);
		Activity answered = AppFlow.next(incoming).get();

		// The photo's extras carry the clip along, but only the ringtone ever got a player.
		assertNotNull(answered.getIntent().getStringExtra("browsevoice"));
		// One player only: the picked clip reached the answered screen as an extra yet never
		// played.
		assertEquals(1, AppFlow.players.size());
		assertTrue(answered instanceof FCNAnswerCallActivity);
	}
}
