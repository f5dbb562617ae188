/*
 * Shows the answered fake call: a running stopwatch, the caller's name and number from
 * FCNSharedPrefs, a photo, and, when given, a looping voice clip. onCreate takes a full wake lock,
 * starts the stopwatch and records the start time. The end-call view works out the elapsed time,
 * writes it to the system call log as an incoming call through logIncomingCall, and finishes.
 * onDestroy then stops the player, puts the audio mode back to normal and releases the wake lock,
 * so awakeScreen must have run in onCreate before any destroy.
 */
package com.evrevel.fake.call.arab;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class FCNAnswerCallActivity extends Activity {
	
	private TextView mCName, mCNumber;
	private ImageView imgContact;
	
	/**
	 * Static, so every instance shares it; this class only cancels it, in onDestroy, and only when
	 * it has been set.
	 */
	protected static Timer updateTimer;
	Chronometer myChronometer;
	
	/**
	 * Wall-clock time taken in onCreate right next to the stopwatch start; the end-call handler
	 * subtracts it from stopTime to get the call length.
	 */
	private long startTime;
    private long stopTime;
    
	/**
	 * Player for the looping voice clip; it stays null when voice is off, no clip extra is given,
	 * or the clip can't be created.
	 */
	private MediaPlayer mp;
	
	/**
	 * Set only when a clip is played, so onDestroy restores the audio mode only in that case.
	 */
	private AudioManager mAudioManager;
	
	/**
	 * Full wake lock from awakeScreen, held for the screen's whole life and released in onDestroy.
	 */
	private PowerManager.WakeLock wl;
	
	int t = 0;

	/**
	 * Back does nothing, so the call can end only through the end-call view, which is the path
	 * that writes the call log entry.
	 */
	@Override
	public void onBackPressed() 
	{} //Overriding Back Key Function
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fcnaccept);
		
		myChronometer = findViewById(R.id.chronometer);
		startTime = System.currentTimeMillis();
		myChronometer.start();
		myChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {	
			@Override
			public void onChronometerTick(Chronometer chronometer) {
			}
		});
		
		awakeScreen();
		
		View button = findViewById (R.id.layEndCall); 
		button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				
				stopTime = System.currentTimeMillis();
				// Example: start at 1,000,000 ms and end at 1,083,900 ms give 83,900 ms, which
				// logIncomingCall stores as 83 seconds.
				long elapsedTime = stopTime - startTime;
				
				// logIncomingCall reads the name and number again from FCNSharedPrefs, not from
				// the views shown here.
				logIncomingCall(FCNAnswerCallActivity.this, elapsedTime);
				
				finish(); 
			} 
		});

		// Caller details
		String mCallName = FCNSharedPrefs.getString(this, "mName").toString();
		String mCallNumber = FCNSharedPrefs.getString(this, "mNumber").toString();

		mCName 		= findViewById(R.id.txtContactName);
		mCNumber 	= findViewById(R.id.txtContactPhone);

		mCName.setText("" + mCallName);
		mCNumber.setText("" + mCallNumber);
		
		
		imgContact = findViewById(R.id.imgContact);
		Bundle bundle 		= getIntent().getExtras();
		
		// Photo source: with a photo chosen and isContactPhoto set, the device contact that
		// matches the number; with a photo chosen otherwise, the bitmap under the "data" extra;
		// with none chosen, the placeholder drawable. If there are no extras, the image stays
		// empty.
		if (FCNSharedPrefs.isContactPhotoSelected)
		{
			if (FCNSharedPrefs.isContactPhoto)
			{
				contactPickedFromLog(getIntent(), mCallNumber);
			}
			else
			{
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
		
		// A browsed clip wins over a recorded one, because the second branch runs only when
		// browsevoice is absent. Each branch switches the audio mode and plays a key click before
		// it starts the clip.
		if(FCNCallSettingsActivity.isVoice)
		{
			if(getIntent().getStringExtra("browsevoice")!=null)
			{
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		        mAudioManager.setSpeakerphoneOn(false);
		        mAudioManager.loadSoundEffects();
		        mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		        
		        mp = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("browsevoice")));
		        // The clip loops until onDestroy stops it; a clip that can't be played gives no player
		        // and a silent call.
		        if (mp != null)
		        {
		        mp.setLooping(true);
				mp.start();
		        }
			}
			else if(getIntent().getStringExtra("browsevoice")==null && getIntent().getStringExtra("recordedvoice")!=null)
			{
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		        mAudioManager.setSpeakerphoneOn(false);
		        mAudioManager.loadSoundEffects();
		        mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		        
		        mp = MediaPlayer.create(this, Uri.parse(getIntent().getStringExtra("recordedvoice")));
		        if (mp != null)
		        {
		        mp.setLooping(true);
				mp.start();
		        }
			}
		}
		
	}
	
	/**
	 * Undoes what onCreate set up: it stops and frees the clip and restores the audio mode when it
	 * was changed. wl is never null here, because onCreate always calls awakeScreen.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (updateTimer != null)
			updateTimer.cancel();
		
		if (mp != null)
	    {
			mp.stop();
			mp.release();
			mp = null;
	    }
		
		if (mAudioManager != null)
	    {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager = null;
	    }
		
		wl.release();
	}
	
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void setContactImage(ImageView img)
	{
		Uri myUri = Uri.parse(FCNSharedPrefs.getString(this, "contact_photo"));
		if (myUri != null)
			img.setImageURI(myUri);
		
		img.setVisibility(View.GONE);
	}
	
private void awakeScreen()
    {
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Power Wake"); 
        wl.acquire();
    }

	/**
	 * Looks the number up through PhoneLookup, takes the first matching contact's ID and decodes
	 * that contact's photo into the image view. If no contact matches or the contact has no photo,
	 * the view is left as it was; the cursor is closed in both cases.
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
				// A failed close is ignored because the bitmap has already been decoded.
				try { input.close(); } catch (IOException e) {}
			}
		}
		cursor.close();
	}
    
	/** Creates a new database record for an incoming telephone call.
     * @param context Context of the current activity.
     * @param durationInMillis Length of the call in milliseconds.
     */
    public static void logIncomingCall(Context context, long durationInMillis)
    {
        // DATE is the time of logging, which is the hang-up rather than the call start. DURATION
        // is whole seconds stored as a string, and NEW set to 1 marks the entry as unseen.
        ContentValues values = new ContentValues();
        values.put(android.provider.CallLog.Calls.NUMBER, FCNSharedPrefs.getString(context, "mNumber"));
        values.put(android.provider.CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(android.provider.CallLog.Calls.DURATION, getSecondsFromMillis(durationInMillis));
        values.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
        values.put(android.provider.CallLog.Calls.NEW, 1);
        values.put(android.provider.CallLog.Calls.CACHED_NAME, FCNSharedPrefs.getString(context, "mName"));
        values.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, FCNSharedPrefs.getString(context, "mNumber"));
        
        // Any exception from the insert, such as the one raised when the call-log write permission
        // is missing, is swallowed, so the end-call handler still finishes the screen.
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch(Exception e) {
            e.getMessage();
        }
    }
    
    /**
     * Integer division truncates: 83,900 ms gives "83" and 999 ms gives "0".
     */
    public static String getSecondsFromMillis(long millis)
    {
        return "" + (((int)(millis / 1000)));
    }
}
