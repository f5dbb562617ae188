/*
 * Tests the settings screen as reached from StartActivity. It checks that the screen requests the
 * contacts and call-log permissions and sends the right picker intents. It checks that a call
 * carries the saved caller, the static flags and the picks to the chosen incoming screen. It also
 * checks that a reopened screen shows what the last call saved.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCNCallSettingsActivityTest
{
	@Before
	public void setUp()
	{
		AppFlow.setUpHost();
	}

	@Test
	public void callCarriesTheCallerTheClipAndThePhoto()
	{
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, true, false);
		// Compares the exact array, so both the order and the number of requested permissions
		// matter.
		assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CALL_LOG },
				shadowOf(settings).getLastRequestedPermission().requestedPermissions);

		settings.findViewById(R.id.btnBrowseVoice).performClick();
		Intent browse = shadowOf(settings).getNextStartedActivity();
		assertEquals("audio/*", browse.getType());
		// receiveResult passes the URI back through onActivityResult under the request code of the
		// intent just started.
		shadowOf(settings).receiveResult(browse, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/audio/7")));

		settings.findViewById(R.id.btnChoosePhoto).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals("image/*", pick.getType());
		assertTrue(pick.getBooleanExtra("return-data", false));
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		Activity incoming = AppFlow.click(settings, R.id.btnCall).get();
		assertTrue(incoming instanceof FCNICActivity);
		// Mode 0 is MODE_PRIVATE, the same file that startCall commits to.
		SharedPreferences prefs = settings.getSharedPreferences(StartActivity.SHARED_PREFS_NAME, 0);
		assertEquals("Omar", prefs.getString("mName", null));
		assertEquals("0551234567", prefs.getString("mNumber", null));
		assertEquals("false", prefs.getString("mVibrate", null));
		assertTrue(FCNCallSettingsActivity.isVoice);
		// The contact-photo box is off but a photo was picked, so the photo counts as selected
		// while isContactPhoto stays false.
		assertTrue(FCNSharedPrefs.isContactPhotoSelected);
		assertFalse(FCNSharedPrefs.isContactPhoto);
		assertEquals("content://media/audio/7", incoming.getIntent().getStringExtra("browsevoice"));
		// The picked Bitmap travels as the "data" extra copied from the kept picker extras.
		assertNotNull(incoming.getIntent().getParcelableExtra("data"));
		assertEquals("Omar", ((TextView) incoming.findViewById(R.id.txtContactName)).getText().toString());

		// Uses the same settings instance, so its picks are still held for the second call button.
		assertTrue(AppFlow.click(settings, R.id.btnCallOther).get() instanceof FCNICActivityOther);
	}

	@Test
	public void reopeningShowsWhatWasSaved()
	{
		// With nothing saved yet, the vibrate box reads as checked.
		assertTrue(((CheckBox) AppFlow.settings().findViewById(R.id.chkVibrate)).isChecked());

		// The click alone saves the values, because startCall commits before it starts the screen.
		// The started screen is never built here.
		AppFlow.settings("Layla", "0509876543", false, true, false).findViewById(R.id.btnCallOther).performClick();

		FCNCallSettingsActivity reopened = AppFlow.settings();
		assertEquals("Layla", ((TextView) reopened.findViewById(R.id.edtName)).getText().toString());
		assertEquals("0509876543", ((TextView) reopened.findViewById(R.id.edtNumber)).getText().toString());
		assertFalse(((CheckBox) reopened.findViewById(R.id.chkVibrate)).isChecked());
		// The voice box comes back checked through the static isVoice, not through preferences.
		assertTrue(((CheckBox) reopened.findViewById(R.id.chkVoice)).isChecked());
	}
}
