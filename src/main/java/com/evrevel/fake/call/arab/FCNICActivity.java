/*
 * Rings for the fake incoming call and then hands off to the answered-call screen. onCreate adds
 * window flags so the screen shows over the lock screen and turns on, wires the sliding view to
 * onTrigger, starts the default ringtone and optional vibration, takes a wake lock, and fills in
 * the caller and photo from FCNSharedPrefs. Handle 1 starts FCNAnswerCallActivity, passing on the
 * photo extras when they were read and the voice clip URIs when voice is on; handle 2 only stops
 * the ringing and finishes. onDestroy releases the wake lock.
 */
package com.evrevel.fake.call.arab;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Incoming call screen: rings with the caller's name, number and photo; the sliding view's left
 * tab answers and its right tab declines.
 */

public class FCNICActivity extends Activity implements FCNSlidingView.OnTriggerListener
{
	protected FCNSlidingView sltb;
	private PowerManager.WakeLock wl;

	private TextView mCName, mCNumber;
	private Ringtone ringtone;
	private Activity mContext;

	/**
	 * Intent extras, read only when a chosen photo is not a contact photo. onTrigger forwards them
	 * so that the answer screen can show the same "data" bitmap; otherwise the field stays null.
	 */
	private Bundle bundle;
	private ImageView imgContact;

	/**
	 * Back does nothing, so the screen can be left only through the slider, which always stops the
	 * ring and vibration first.
	 */
	@Override
	public void onBackPressed() 
	{} // Overriding Back Key Function

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags make the window appear and light up over the lock screen; awakeScreen also
		// holds a wake lock.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // Dismiss all keyguards
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.fcnincoming);

		mContext = FCNICActivity.this;

		sltb = findViewById(R.id.sltUnlocker);

		sltb.setLeftTabResources(R.drawable.ic_jog_dial_answer,
				R.drawable.jog_tab_target_green,
				R.drawable.jog_tab_bar_left_answer,
				R.drawable.jog_tab_left_answer);

		sltb.setRightTabResources(R.drawable.ic_jog_dial_decline,
				R.drawable.jog_tab_target_red,
				R.drawable.jog_tab_bar_right_decline,
				R.drawable.jog_tab_right_decline);

		sltb.setOnTriggerListener(this);

		// Ring and vibration keep going until onTrigger stops them, because both repeat and
		// nothing else cancels them.
		playRingTone();
		startVibration();

		awakeScreen();
		
		// Caller Profile Image
		String mCallName = FCNSharedPrefs.getString(this, "mName").toString();
		String mCallNumber = FCNSharedPrefs.getString(this, "mNumber")
				.toString();

		mCName = findViewById(R.id.txtContactName);
		mCNumber = findViewById(R.id.txtContactPhone);

		mCName.setText("" + mCallName);
		mCNumber.setText("" + mCallNumber);

		

		imgContact = findViewById(R.id.imgContact);
		if (FCNSharedPrefs.isContactPhotoSelected)
		{
			if (FCNSharedPrefs.isContactPhoto)
			{
				contactPickedFromLog(getIntent(), mCallNumber);
			}
			else
			{
				bundle = getIntent().getExtras();
				if (bundle != null)
				{
					Bitmap photo 	= bundle.getParcelable("data");	
					imgContact.setImageBitmap(photo);
				}
			}
		}
		else
		{
			imgContact.setBackgroundResource(R.drawable.no_photo);
		}
	}

	@Override
	public void onTrigger(View v, int whichHandle)
	{
		// Per the slider setup, handle 1 is the left (answer) tab and handle 2 the right (decline)
		// tab; other values are ignored.
		switch (whichHandle)
		{
		case 1:
			
				Intent i = new Intent(FCNICActivity.this, FCNAnswerCallActivity.class);
				if (bundle != null)
				{
					i.putExtras(bundle);
				}
				
				// Voice URIs are forwarded only when voice is on, which matches the check the
				// answer screen makes before it reads them.
				if(FCNCallSettingsActivity.isVoice)
				{
					if(getIntent().getStringExtra("browsevoice")!=null)
					{
						i.putExtra("browsevoice", getIntent().getStringExtra("browsevoice"));
					}
					if(getIntent().getStringExtra("recordedvoice")!=null)
					{
						i.putExtra("recordedvoice", getIntent().getStringExtra("recordedvoice"));
					}
				}
				
				// The answer screen is started before this one finishes, and the ring and
				// vibration are stopped in between so they don't carry over into the answered
				// call.
				startActivity(i);
				
				stopRingTone();
				stopVibration();

				finish();

				overridePendingTransition(R.anim.screenfinish,
						R.anim.screenfinish);
		
			break;

		case 2:
			stopRingTone();
			stopVibration();

			finish();

			overridePendingTransition(R.anim.screenfinish, R.anim.screenfinish);
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The wake lock taken in onCreate is let go once the call is answered or declined.
		wl.release();
	}

	@Override
	public void onGrabbedStateChange(View v, int handle) 
	{
	}

	/**
	 * Vibrates when the stored "mVibrate" value equals "true", ignoring case. With the pattern {0,
	 * 500, 500} and repeat index 0 there is no delay, then 500 ms on and 500 ms off, looping until
	 * stopVibration cancels it. Any exception is printed and swallowed, and the call goes on
	 * without vibration.
	 */
	public void startVibration()
	{
		try
		{
			String mVibrate = FCNSharedPrefs.getString(mContext, "mVibrate");
			if (mVibrate.equalsIgnoreCase("true"))
			{
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				long[] patt1 = { 0, 500, 500 };
				v.vibrate(patt1, 0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cancels whether or not vibration was started; any exception is printed and ignored.
	 */
	public void stopVibration()
	{
		try
		{
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.cancel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void playRingTone()
	{
		// Uses the device's default ringtone rather than a tone chosen in the app.
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		// No ringtone is set or it can't be opened: the call still shows, without a ring.
		if (ringtone != null)
			ringtone.play();
	}

	private void stopRingTone()
	{
		// The null check covers the case where no ringtone could be opened in playRingTone.
		if (ringtone != null)
			ringtone.stop();
	}

	private void awakeScreen()
	{
		// A full wake lock on top of the window flags; it is held until onDestroy.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Power Wake");
		wl.acquire();
	}
	
	/**
	 * Finds the first contact that matches the number through PhoneLookup and shows its photo. If
	 * nothing matches or there is no photo, the image view is left unchanged; the cursor is always
	 * closed.
	 */
	private void contactPickedFromLog(Intent data, String number) {
		
		String[] projection = new String[] { ContactsContract.Contacts._ID };
		InputStream input;
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), projection, null, null, null);
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			
			input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),person);
			if (input != null)
			{	
				Bitmap bmImg = BitmapFactory.decodeStream(input); 
				imgContact.setImageBitmap(bmImg);
				try { input.close(); } catch (IOException e) {}
			}
		}
		cursor.close();
	}
	
	
}
