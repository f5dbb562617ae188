/*
 * Collects a caller's name and number, a vibrate choice, a voice option, an optional voice clip
 * and an optional photo, then launches one of two incoming-call screens with them. onCreate fills
 * the form from FCNSharedPrefs and the static isVoice, routes the five buttons to onClick and
 * requests two runtime permissions. The picker buttons start activities for a result, and
 * onActivityResult keeps what comes back in instance fields. startCall saves name, number and
 * vibrate to the preferences file, sets static flags here and on FCNSharedPrefs, and copies the
 * kept picks onto the call intent. Picks therefore count only if they are made before a call
 * button on the same activity instance.
 */
package com.evrevel.fake.call.arab;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Call settings: the caller, vibrate, voice clip and photo, and the two ways to start the call.
 */
public class FCNCallSettingsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Static, so the value outlives this activity: startCall writes it and a later onCreate reads
	 * it back. Unlike name, number and vibrate it is never written to preferences, so a new
	 * process starts it at false.
	 */
	public static boolean isVoice = false;

	/**
	 * onActivityResult switches on these codes to tell which picker answered, so each must be
	 * distinct.
	 */
	private static final int REQUEST_BROWSE_VOICE = 1;
	private static final int REQUEST_RECORD_VOICE = 2;
	private static final int REQUEST_PHOTO = 3;

	private EditText edtName, edtNumber;
	private CheckBox chkVibrate, chkVoice, chkContactPhoto;

	/**
	 * Content URI strings from the two voice pickers, null until a pick succeeds. Both can be set
	 * at once, and both are forwarded.
	 */
	private String browseVoice, recordedVoice;
	// The picked photo's extras, holding the Bitmap "data" that the call screens show.
	private Bundle photoExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fcncallsettings);

		edtName = findViewById(R.id.edtName);
		edtNumber = findViewById(R.id.edtNumber);
		chkVibrate = findViewById(R.id.chkVibrate);
		chkVoice = findViewById(R.id.chkVoice);
		chkContactPhoto = findViewById(R.id.chkContactPhoto);

		edtName.setText(FCNSharedPrefs.getString(this, "mName"));
		edtNumber.setText(FCNSharedPrefs.getString(this, "mNumber"));
		// An option never set reads as on.
		chkVibrate.setChecked(FCNSharedPrefs.getStringTrue(this, "mVibrate").equalsIgnoreCase("true"));
		// The voice box comes from the static field and not from preferences.
		chkVoice.setChecked(isVoice);

		findViewById(R.id.btnBrowseVoice).setOnClickListener(this);
		findViewById(R.id.btnRecordVoice).setOnClickListener(this);
		findViewById(R.id.btnChoosePhoto).setOnClickListener(this);
		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnCallOther).setOnClickListener(this);

		// The contact's photo and the call log are runtime permissions at target 34.
		requestPermissions(new String[] { Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CALL_LOG }, 0);
	}

	@Override
	public void onClick(View v)
	{
		Intent i;
		// Only the five buttons registered in onCreate reach this method; any other id falls
		// through and does nothing.
		switch (v.getId())
		{
		case R.id.btnBrowseVoice:
			// Any app that serves audio content can answer this request; the chosen item comes
			// back as the result's data URI.
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("audio/*");
			startActivityForResult(i, REQUEST_BROWSE_VOICE);
			break;

		case R.id.btnRecordVoice:
			// The recorder's result also arrives as a data URI, which onActivityResult stores
			// separately from a browsed clip.
			startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORD_VOICE);
			break;

		case R.id.btnChoosePhoto:
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			// A square crop, returned as the Bitmap extra "data".
			i.putExtra("crop", "true");
			i.putExtra("aspectX", 1);
			i.putExtra("aspectY", 1);
			// outputX and outputY ask for 200 pixels on each side of the square crop.
			i.putExtra("outputX", 200);
			i.putExtra("outputY", 200);
			i.putExtra("return-data", true);
			startActivityForResult(i, REQUEST_PHOTO);
			break;

		case R.id.btnCall:
			startCall(FCNICActivity.class);
			break;

		case R.id.btnCallOther:
			startCall(FCNICActivityOther.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps any earlier pick, while a new successful pick of the
		// same kind replaces it.
		if (resultCode != RESULT_OK || data == null)
			return;

		switch (requestCode)
		{
		case REQUEST_BROWSE_VOICE:
			// Kept as a string because it is forwarded as a String extra.
			browseVoice = data.getData().toString();
			break;

		case REQUEST_RECORD_VOICE:
			recordedVoice = data.getData().toString();
			break;

		case REQUEST_PHOTO:
			// The whole extras Bundle is kept, so every extra the picker returned is later copied
			// onto the call intent, not only "data".
			photoExtras = data.getExtras();
			break;
		}
	}

	/**
	 * Saves what the call screens read, then starts the given incoming screen with the photo and
	 * voice extras that were picked.
	 */
	private void startCall(Class<?> screen)
	{
		// commit writes synchronously rather than in the background, so the values are stored
		// before the next screen starts and reads them.
		SharedPreferences.Editor editor = getSharedPreferences(StartActivity.SHARED_PREFS_NAME, MODE_PRIVATE).edit();
		editor.putString("mName", edtName.getText().toString());
		editor.putString("mNumber", edtNumber.getText().toString());
		// Stored as the text "true" or "false"; onCreate compares it ignoring letter case.
		editor.putString("mVibrate", String.valueOf(chkVibrate.isChecked()));
		editor.commit();

		isVoice = chkVoice.isChecked();
		FCNSharedPrefs.isContactPhoto = chkContactPhoto.isChecked();
		// True when either source of a photo exists. For example, with the box unchecked and a
		// photo picked, isContactPhoto is false and isContactPhotoSelected is true.
		FCNSharedPrefs.isContactPhotoSelected = chkContactPhoto.isChecked() || photoExtras != null;

		Intent i = new Intent(this, screen);
		// Each extra is added only when it was picked, so the receiving screen finds the key
		// absent rather than null.
		if (photoExtras != null)
		{
			i.putExtras(photoExtras);
		}
		if (browseVoice != null)
		{
			i.putExtra("browsevoice", browseVoice);
		}
		if (recordedVoice != null)
		{
			i.putExtra("recordedvoice", recordedVoice);
		}
		startActivity(i);
	}
}
