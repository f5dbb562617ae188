/*
 * Rings for the fake incoming call, with Answer and Decline buttons. onCreate shows the window
 * over the lock screen, starts the default ringtone, optional vibration and a wake lock, and fills
 * in the caller's name and number from FCNSharedPrefs. Answer starts FCNAnswerCallActivityOther
 * and forwards the voice clip URIs when voice is on; both buttons stop the ringing and vibration,
 * then finish. The background animation starts when the window gains focus, and onDestroy releases
 * the wake lock.
 */
package com.evrevel.fake.call.arab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Incoming call screen with Answer and Decline buttons, and an animated picture in place of the
 * caller's photo.
 */

public class FCNICActivityOther extends Activity implements FCNSlidingView.OnTriggerListener
{
	private PowerManager.WakeLock wl;

	private TextView mCName, mCNumber;
	private Button start_cl,end_cl;
	private Ringtone ringtone;
	private Activity mContext;

	private Bundle bundle;

	/**
	 * Back is ignored, so the call can only be left through Answer or Decline, both of which stop
	 * the ring and vibration.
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
		// Lets the incoming screen appear and light up over the lock screen, even while the device
		// is locked.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // Dismiss all keyguards
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.fcnincoming_other);

		mContext = FCNICActivityOther.this;

		// Ringing and vibration start right away and stop only through the button handlers.
		playRingTone();
		startVibration();

		awakeScreen();
		
		// Caller details
		String mCallName = FCNSharedPrefs.getString(this, "mName").toString();
		String mCallNumber = FCNSharedPrefs.getString(this, "mNumber")
				.toString();

		mCName = findViewById(R.id.callername);
		mCNumber = findViewById(R.id.callernumber);
		
		start_cl=findViewById(R.id.btnstartcall);
		end_cl=findViewById(R.id.btnendcall);

		mCName.setText("" + mCallName);
		mCNumber.setText("" + mCallNumber);
		
		start_cl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(FCNICActivityOther.this, FCNAnswerCallActivityOther.class);
				if (bundle != null)
				{
					i.putExtras(bundle);
				}
				
				// Clip URIs are forwarded only when voice is on, because the answer screen checks
				// the same flag before it reads them.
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
				
				// The answer screen starts first, then the ring and vibration stop and this screen
				// closes with the screenfinish animation.
				startActivity(i);
				
				stopRingTone();
				stopVibration();

				finish();

				overridePendingTransition(R.anim.screenfinish,
						R.anim.screenfinish);
			}
		});
		
		end_cl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				stopRingTone();
				stopVibration();

				finish();

				overridePendingTransition(R.anim.screenfinish, R.anim.screenfinish);
			}
		});
	}

	/**
	 * The animation starts here rather than in onCreate, because its frames only run once the
	 * window is attached. This runs again on every focus change.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    System.out.println("Focus changed..");
	    ImageView imageView = findViewById(R.id.img_anim);
	    AnimationDrawable yourAnimation = (AnimationDrawable)imageView.getBackground();
	    yourAnimation.start();
	}

	@Override
	public void onTrigger(View v, int whichHandle)
	{
		switch (whichHandle)
		{
		case 1:
			
				Intent i = new Intent(FCNICActivityOther.this, FCNAnswerCallActivity.class);
				if (bundle != null)
				{
					i.putExtras(bundle);
				}
				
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
	 * Vibration runs only if "mVibrate" is "true", ignoring case. The pattern {0, 500, 500}
	 * repeated from index 0 alternates 500 ms on and 500 ms off until stopVibration is called.
	 * Exceptions are printed and swallowed, so the call continues without vibration.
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
	 * Cancelling works whether or not vibration was ever started.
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
		// Rings with the device's default ringtone.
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
		// Null when playRingTone could not open a ringtone.
		if (ringtone != null)
			ringtone.stop();
	}

	private void awakeScreen()
	{
		// Keeps the device awake while ringing; onDestroy releases the lock.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Power Wake");
		wl.acquire();
	}
}
