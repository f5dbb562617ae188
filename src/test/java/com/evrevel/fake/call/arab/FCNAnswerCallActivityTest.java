/*
 * Tests both answered-call screens, reached from settings through an incoming screen and its
 * answer gesture. Each test checks that the answered screen shows the caller, loops the chosen
 * clip, switches audio into call mode and writes one incoming call-log row on hang-up.
 * endCallIsLogged holds the shared end-of-call checks. It hangs up, checks the screen finishes and
 * that exactly one CallLog insert was made, and then destroys the activity to see the clip stop,
 * the audio mode return to normal and the wake lock be released. The last test makes the clip's
 * data source throw and checks that both screens still open.
 */
package com.evrevel.fake.call.arab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/**
 * Both answered-call screens, reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FCNAnswerCallActivityTest
{
	@Before
	public void setUp()
	{
		// Clears the player list and installs the fake contacts provider, so clip() sees only
		// players made in this test.
		AppFlow.setUpHost();
	}

	private static AudioManager audio(Activity activity)
	{
		return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/** The clip's player is the one made after the ringtone's. */
	private static MediaPlayer clip()
	{
		// Relies on players being kept in creation order, with the ringtone first and the clip
		// last. Any player made after the clip would be returned instead.
		return AppFlow.players.get(AppFlow.players.size() - 1);
	}

	/** Talks for 1.5 s of wall-clock time, ends the call, and checks the one call-log row that it leaves. */
	private static void endCallIsLogged(ActivityController<Activity> call) throws InterruptedException
	{
		// With a 1.5 s sleep, the expected DURATION of "1" means the elapsed time is stored as
		// whole seconds with the half second dropped.
		Thread.sleep(1500);
		call.get().findViewById(R.id.layEndCall).performClick();
		assertTrue(call.get().isFinishing());

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(call.get().getContentResolver()).getInsertStatements();
		// Exactly one insert: the call is logged once, and no other content writes happen during
		// the call.
		assertEquals(1, inserts.size());
		assertEquals(CallLog.Calls.CONTENT_URI, inserts.get(0).getUri());
		ContentValues row = inserts.get(0).getContentValues();
		assertEquals("0551234567", row.getAsString(CallLog.Calls.NUMBER));
		assertEquals("Omar", row.getAsString(CallLog.Calls.CACHED_NAME));
		assertEquals("1", row.getAsString(CallLog.Calls.DURATION));
		// An INCOMING_TYPE row with NEW set to 1 marks the call as a new incoming one.
		assertEquals(CallLog.Calls.INCOMING_TYPE, (int) row.getAsInteger(CallLog.Calls.TYPE));
		assertEquals(1, (int) row.getAsInteger(CallLog.Calls.NEW));

		// These checks come after destroy because they test what teardown releases: the clip
		// stops, the mode returns to MODE_NORMAL and the wake lock is dropped.
		call.destroy();
		assertFalse(clip().isPlaying());
		assertEquals(AudioManager.MODE_NORMAL, audio(call.get()).getMode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void answeredCallLoopsTheBrowsedClipAndLogsTheCall() throws InterruptedException
	{
		// The arguments are name, number, vibrate, voice and contact photo, so only voice is
		// checked here.
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, true, false);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AppFlow.pick(settings, R.id.btnChoosePhoto, new Intent().putExtra("data", photo));
		// Both a browsed clip (7) and a recorded clip (8) are picked. The data-source check below
		// expects 7, so on this path a browsed clip wins over a recorded one.
		AppFlow.pick(settings, R.id.btnBrowseVoice, new Intent().setData(Uri.parse("content://media/audio/7")));
		AppFlow.pick(settings, R.id.btnRecordVoice, new Intent().setData(Uri.parse("content://media/audio/8")));
		Activity incoming = AppFlow.click(settings, R.id.btnCall).get();
		// This drag moves the left tab 300 px. FCNSlidingView fires handle 1 once the offset
		// reaches w - 2*(w/4), about half the width, so it answers on any slider up to roughly 600
		// px wide.
		AppFlow.drag(incoming.findViewById(R.id.sltUnlocker), 10, 310);
		ActivityController<Activity> call = AppFlow.next(incoming);

		assertTrue(call.get() instanceof FCNAnswerCallActivity);
		assertEquals("Omar", ((TextView) call.get().findViewById(R.id.txtContactName)).getText().toString());
		assertEquals("0551234567", ((TextView) call.get().findViewById(R.id.txtContactPhone)).getText().toString());
		// The picked Bitmap reaches the answer screen through the "data" extra that startCall
		// copied.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) call.get().findViewById(R.id.imgContact)).getDrawable()).getBitmap());
		assertEquals(DataSource.toDataSource(call.get(), Uri.parse("content://media/audio/7")), shadowOf(clip()).getDataSource());
		assertTrue(clip().isPlaying());
		assertTrue(clip().isLooping());
		assertEquals(AudioManager.MODE_IN_CALL, audio(call.get()).getMode());
		// In-call mode with the speakerphone off; endCallIsLogged later checks that the mode is
		// back to normal.
		assertFalse(audio(call.get()).isSpeakerphoneOn());

		endCallIsLogged(call);
	}

	@Test
	public void otherAnsweredCallLoopsTheRecordedClipAndLogsTheCall() throws InterruptedException
	{
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, true, false);
		// Only a recorded clip is picked here, so the check below expects 8.
		AppFlow.pick(settings, R.id.btnRecordVoice, new Intent().setData(Uri.parse("content://media/audio/8")));
		// The first click opens FCNICActivityOther and the second, on btnstartcall, answers.
		ActivityController<Activity> call = AppFlow.click(AppFlow.click(settings, R.id.btnCallOther).get(), R.id.btnstartcall);

		assertTrue(call.get() instanceof FCNAnswerCallActivityOther);
		assertEquals("Omar", ((TextView) call.get().findViewById(R.id.txtContactName)).getText().toString());
		assertEquals("0551234567", ((TextView) call.get().findViewById(R.id.txtContactPhone)).getText().toString());
		assertEquals(DataSource.toDataSource(call.get(), Uri.parse("content://media/audio/8")), shadowOf(clip()).getDataSource());
		assertTrue(clip().isPlaying());
		assertTrue(clip().isLooping());

		endCallIsLogged(call);
	}

	@Test
	public void clipThatCannotPlayLeavesBothCallScreensSilent()
	{
		// Registers an IOException for clip 9, so setting that data source throws on either
		// screen.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("content://media/audio/9")), new IOException("unsupported"));
		FCNCallSettingsActivity settings = AppFlow.settings("Omar", "0551234567", false, true, false);
		AppFlow.pick(settings, R.id.btnBrowseVoice, new Intent().setData(Uri.parse("content://media/audio/9")));
		Activity incoming = AppFlow.click(settings, R.id.btnCall).get();
		AppFlow.drag(incoming.findViewById(R.id.sltUnlocker), 10, 310);
		// Only checks that the answered screen still comes up with the caller, meaning the failure
		// does not stop it from opening.
		assertEquals("Omar", ((TextView) AppFlow.next(incoming).get().findViewById(R.id.txtContactName)).getText().toString());

		settings = AppFlow.settings("Omar", "0551234567", false, true, false);
		AppFlow.pick(settings, R.id.btnRecordVoice, new Intent().setData(Uri.parse("content://media/audio/9")));
		Activity other = AppFlow.click(AppFlow.click(settings, R.id.btnCallOther).get(), R.id.btnstartcall).get();
		assertEquals("Omar", ((TextView) other.findViewById(R.id.txtContactName)).getText().toString());
		// clip() is the last player made, the one that failed, and it must not be playing.
		assertFalse(clip().isPlaying());
	}
}
