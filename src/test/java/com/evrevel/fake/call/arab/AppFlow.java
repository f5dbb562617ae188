package com.evrevel.fake.call.arab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the app from its start as Android would: each activity that a screen sends is built from
 * the intent it sent. Also gives the host what a phone has: a ringer that is on, media that plays
 * and a contacts app.
 */
final class AppFlow
{
	/** Every MediaPlayer made since the last host setup: the ringtone's and the voice clip's. */
	static final List<MediaPlayer> players = new ArrayList<>();

	static void setUpHost()
	{
		// players is static, so it is emptied here; otherwise a test would read players left from
		// an earlier one.
		players.clear();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		// Every source reports 1000 ms and prepares with no delay, so any URI can be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registered under the contacts authority so that the screens' contact lookups reach
		// Contacts below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** StartActivity, then the call settings screen that it opens, past its permission request. */
	static FCNCallSettingsActivity settings()
	{
		FCNCallSettingsActivity settings = (FCNCallSettingsActivity) next(Robolectric.buildActivity(StartActivity.class).setup().get()).get();
		// The permission request arrives as a started intent. Dropping it means the next intent
		// read is the one a click sends.
		shadowOf(settings).getNextStartedActivity();
		return settings;
	}

	/** Types a caller into the settings screen and sets the boxes. */
	static FCNCallSettingsActivity settings(String name, String number, boolean vibrate, boolean voice,
			boolean contactPhoto)
	{
		FCNCallSettingsActivity settings = settings();
		((EditText) settings.findViewById(R.id.edtName)).setText(name);
		((EditText) settings.findViewById(R.id.edtNumber)).setText(number);
		((CheckBox) settings.findViewById(R.id.chkVibrate)).setChecked(vibrate);
		((CheckBox) settings.findViewById(R.id.chkVoice)).setChecked(voice);
		((CheckBox) settings.findViewById(R.id.chkContactPhoto)).setChecked(contactPhoto);
		return settings;
	}

	/** Clicks a picker on the settings screen and hands it what the picker returned. */
	static void pick(Activity settings, int id, Intent result)
	{
		settings.findViewById(id).performClick();
		// The result is paired with the intent the click sent, so it reaches onActivityResult with
		// that picker's request code.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	/** Clicks a control, then builds the activity that the click sent. */
	static ActivityController<Activity> click(Activity from, int id)
	{
		from.findViewById(id).performClick();
		return next(from);
	}

	@SuppressWarnings("unchecked")
	static ActivityController<Activity> next(Activity from)
	{
		Intent sent = shadowOf(from).getNextStartedActivity();
		try
		{
			// The intent must name its class; one with no component fails here.
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(sent.getComponent().getClassName());
			// Focus is given after setup, as a screen on show has it.
			return (ActivityController<Activity>) Robolectric.buildActivity(screen, sent).setup().windowFocusChanged(true);
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A finger down at fromX, moved to toX and lifted there, across the middle of the view. */
	static void drag(View view, float fromX, float toX)
	{
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// A single move, so the view sees one jump from fromX to toX.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The phone's contacts app: one contact, the number 0551234567, with a 5 by 7 photo. */
	static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// Both branches add a one-value row, so callers must ask for exactly one column. Any
			// other URI gets an empty cursor.
			if (uri.getPath().equals("/phone_lookup/0551234567"))
			{
				cursor.addRow(new Object[] { 7L });
			}
			else if (uri.getPath().equals("/contacts/7/photo"))
			{
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// 5 by 7 differs from the 8 by 8 photos the tests pick, so a test can tell which
				// one is shown.
				Bitmap.createBitmap(5, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				cursor.addRow(new Object[] { png.toByteArray() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
