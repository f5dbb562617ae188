/*
 * The same answered-call screen as FCNAnswerCallActivity, on its own layout and without a caller
 * photo. It runs a stopwatch, shows the caller from FCNSharedPrefs, loops a voice clip when one is
 * passed, and on end-call logs the elapsed time as an incoming call before it finishes. onCreate
 * takes the wake lock that onDestroy releases, after the player has been stopped and the audio
 * mode restored.
 */
package com.evrevel.fake.call.arab;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import java.util.Timer;

public class FCNAnswerCallActivityOther extends Activity {
	
	private TextView mCName, mCNumber;
	
	/**
	 * Static and shared by every instance; this class only cancels it in onDestroy, and only when
	 * some other code has set it.
	 */
	protected static Timer updateTimer;
	Chronometer myChronometer;
	
	/**
	 * Taken in onCreate together with the stopwatch start; the end-call handler subtracts it from
	 * stopTime.
	 */
	private long startTime;
    private long stopTime;
    
	/**
	 * Remains null unless voice is on, a clip extra is present and the clip could be created.
	 */
	private MediaPlayer mp;
	
	/**
	 * Non-null only after a clip branch ran, which tells onDestroy that the audio mode needs
	 * restoring.
	 */
	private AudioManager mAudioManager;
	
	private PowerManager.WakeLock wl;
	int t=0;

	/**
	 * Back is swallowed, so the only way out is the end-call view, and that path always logs the
	 * call.
	 */
	@Override
	public void onBackPressed() 
	{} //Overriding Back Key Function
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fcnaccept_other);
		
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
				// For example, 45,200 ms between start and end is logged as 45 seconds.
				long elapsedTime = stopTime - startTime;
				
				logIncomingCall(FCNAnswerCallActivityOther.this, elapsedTime);
				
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
		
		// The browsevoice extra takes priority; recordedvoice is used only when there is no
		// browsed clip. Either branch sets the in-call audio mode and plays a click before the
		// loop starts.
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
		        // Looping keeps the clip playing for the whole call, until onDestroy; a clip that
		        // can't be played gives no player and a silent call.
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
	 * Frees what onCreate acquired. The player and audio manager are each checked for null because
	 * voice may not have run. wl is always set, since onCreate calls awakeScreen.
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
	
	/**
	 * A full wake lock keeps the screen lit while the call runs; onDestroy releases it.
	 */
	private void awakeScreen()
    {
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Power Wake"); 
        wl.acquire();
    }

	private void contactPickedFromLog(Intent data, String number) {
		
		String[] projection = new String[] { ContactsContract.Contacts._ID };
		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), projection, null, null, null);
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(0);
			Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			
			ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),person);
		}
		cursor.close();
	}
    
	/** Creates a new database record for an incoming telephone call.
     * @param context Context of the current activity.
     * @param durationInMillis Length of the call in milliseconds.
     */
    public static void logIncomingCall(Context context, long durationInMillis)
    {
        // The timestamp is taken now, at hang-up. The duration goes in as a string of whole
        // seconds, and NEW = 1 flags the entry as unseen.
        ContentValues values = new ContentValues();
        values.put(android.provider.CallLog.Calls.NUMBER, FCNSharedPrefs.getString(context, "mNumber"));
        values.put(android.provider.CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(android.provider.CallLog.Calls.DURATION, getSecondsFromMillis(durationInMillis));
        values.put(android.provider.CallLog.Calls.TYPE, android.provider.CallLog.Calls.INCOMING_TYPE);
        values.put(android.provider.CallLog.Calls.NEW, 1);
        values.put(android.provider.CallLog.Calls.CACHED_NAME, FCNSharedPrefs.getString(context, "mName"));
        values.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, 0);
        values.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, FCNSharedPrefs.getString(context, "mNumber"));
        
        // A failed insert, for instance without permission to write the call log, is caught and
        // dropped, so ending the call still closes the screen.
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch(Exception e) {
            e.getMessage();
        }
    }
    
    /**
     * Truncates toward zero: 1,999 ms becomes "1".
     */
    public static String getSecondsFromMillis(long millis)
    {
        return "" + (((int)(millis / 1000)));
    }
}
